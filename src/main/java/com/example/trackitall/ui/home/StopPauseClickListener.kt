/*
 * Routes a click to HomeFragment.onStopPause, passing the clock, runtime and time views, the state
 * preferences, the start button, the pause icon and the end-pause button given at construction.
 * The listener itself keeps no state.
 */
package com.example.trackitall.ui.home

import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextClock
import android.widget.TextView

class StopPauseClickListener(
    @JvmField val fragment: HomeFragment,
    @JvmField val textClock: TextClock,
    @JvmField val laufzeitView: TextView,
    @JvmField val statePrefs: SharedPreferences,
    @JvmField val textUhr: TextView,
    @JvmField val startArbeitszeitButton: Button,
    @JvmField val pauseToggleIcon: ImageView,
    @JvmField val pauseBeendenButton: Button
) : View.OnClickListener {

    /**
     * Forwards the click with every captured view and the preferences. The argument order must
     * match the parameter list of HomeFragment.onStopPause.
     */
    override fun onClick(view: View) {
        fragment.onStopPause(textClock, laufzeitView, statePrefs, textUhr, startArbeitszeitButton, pauseToggleIcon, pauseBeendenButton)
    }
}
