package com.example.trackitall.ui.home

import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextClock
import android.widget.TextView

class HomeFragmentExternalSyntheticLambda13(
    @JvmField val fragment: HomeFragment,
    @JvmField val clock: TextClock,
    @JvmField val label: TextView,
    @JvmField val preferences: SharedPreferences,
    @JvmField val secondLabel: TextView,
    @JvmField val button: Button,
    @JvmField val image: ImageView,
    @JvmField val secondButton: Button
) : View.OnClickListener {

    /**
     * Forwards the click with every captured view and the preferences. The argument order must
     * match the parameter list of HomeFragment.onStopPause.
     */
    override fun onClick(view: View) {
        fragment.onStopPause(clock, label, preferences, secondLabel, button, image, secondButton)
    }
}
