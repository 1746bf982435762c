/*
 * Inflates the fragment_player layout and returns it as the fragment's view.
 */
package com.dramerix.woringtones.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dramerix.woringtones.R

class PlayerFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_player, container, false)
        // The looked-up TextView is not kept or changed.
        view.findViewById<TextView>(R.id.text_home)
        return view
    }
}
