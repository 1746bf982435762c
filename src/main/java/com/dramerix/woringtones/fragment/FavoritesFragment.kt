/*
 * Lists only the tones marked as favorites, and lets broadcasts drive the list. A "SearchTone"
 * broadcast passes its "query" extra to the adapter's filter, and the receiver given to
 * ToneAdapter.listenForGrants calls adapter.resumePending. Both receivers are registered in
 * onActivityCreated and unregistered from the activity in onDestroy. Pausing stops any tone
 * MusicPlayer is playing.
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

/**
 * Lists tones whose title is marked true in the "iRingTones" preferences. The list is built anew
 * each time the view is created.
 */
class FavoritesFragment : Fragment() {
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: ToneAdapter
    /**
     * The same list object is cleared and refilled, then handed to the adapter.
     */
    var favorites: ArrayList<ToneModel> = arrayListOf()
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the overload that takes flags is used, and the receiver is registered as
            // exported. Older versions use the two-argument form.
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
        val models = ToneRepository.all
        // A fixed snapshot. Favorites toggled later in the player do not appear until this
        // fragment's view is created again.
        favorites.clear()
        models.forEach { model ->
            val title = model.title
            // Each model's title is looked up as a boolean key, and a missing key counts as false.
            // If only "Bell" is stored as true among three tones, favorites holds just Bell.
            val sharedPreferences =
                context!!.getSharedPreferences("iRingTones", Context.MODE_PRIVATE)
            val isFavorite = sharedPreferences.getBoolean(title, false)
            if (isFavorite) {
                favorites.add(model)
            }
        }
        adapter = ToneAdapter(context!!, favorites, arrayListOf())
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        ToneAdapter.listenForGrants(activity!!, permissionReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both unregister calls need the receivers registered in onActivityCreated.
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
        // Only a tone that is currently playing is stopped, and a paused tone is left as it is.
        if (MusicPlayer.playing) {
            MusicPlayer.stop()
        }
    }

    val searchReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without a "query" extra filters with an empty string.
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
