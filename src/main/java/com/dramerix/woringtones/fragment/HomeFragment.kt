/*
 * Shows the full ToneRepository.all list in a RecyclerView. It registers a "SearchTone" receiver
 * that passes its "query" extra to the adapter's filter, and a receiver through
 * ToneAdapter.listenForGrants that calls adapter.resumePending. Both are registered in
 * onActivityCreated and unregistered from the activity in onDestroy, so that order is required.
 * Pausing stops any tone MusicPlayer is playing.
 */
package com.dramerix.woringtones.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dramerix.woringtones.R
import adapters.ToneAdapter
import app.player.MusicPlayer
import repository.ToneRepository
import app.tone.ToneModel

class HomeFragment : Fragment() {
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: ToneAdapter
    var tones: ArrayList<ToneModel> = arrayListOf()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        recyclerView = view.findViewById(R.id.recyclerView)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // From API 26 the receiver is registered with the RECEIVER_EXPORTED flag; earlier versions
        // use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity!!.registerReceiver(
                searchReceiver,
                IntentFilter("SearchTone"),
                Context.RECEIVER_EXPORTED
            )
        } else {
            activity!!.registerReceiver(
                searchReceiver, IntentFilter("SearchTone")
            )
        }
        tones = ToneRepository.all
        // Unlike the layout manager, which uses the fragment's context, the adapter is given the
        // host activity.
        adapter = ToneAdapter(activity!!, tones, arrayListOf())
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        ToneAdapter.listenForGrants(activity!!, permissionReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        activity!!.unregisterReceiver(searchReceiver)
        activity!!.unregisterReceiver(permissionReceiver)
    }

    override fun onStop() {
        super.onStop()
        Log.e("tag", "stop")
    }

    override fun onPause() {
        super.onPause()
        Log.e("tag", "pause")
        // A paused tone is not stopped here, only one that MusicPlayer reports as playing.
        if (MusicPlayer.playing) {
            MusicPlayer.stop()
        }
    }

    val searchReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing query becomes an empty string before it reaches the filter.
            val searchQuery = intent.getStringExtra("query") ?: ""
            adapter.filter(searchQuery)
        }
    }

    val permissionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            adapter.resumePending()
        }
    }
}
