/*
 * Runs a once-per-second countdown on a button through a Handler. Each run either shows and lowers
 * the shared counter and posts itself again, or restores the button's original text, opacity and
 * enabled state.
 */
package com.example.trackitall.ui.home

import android.os.Handler
import android.widget.Button

import com.example.trackitall.R

import kotlin.jvm.internal.Ref

// Counts down on the button once per second and re-enables it when the countdown ends.
class ButtonCountdownRunnable internal constructor(
    @JvmField internal val remaining: Ref.IntRef,
    @JvmField internal val fragment: HomeFragment,
    @JvmField internal val button: Button,
    @JvmField internal val handler: Handler,
    @JvmField internal val originalText: String
) : Runnable {

    override fun run() {
        // Shows the count before decrementing it. A start value of 3 displays 3, 2, 1 and restores
        // the button about 3 seconds after the first run.
        if (remaining.element > 0) {
            val countdownText = fragment.getString(R.string.arbeitszeit_beenden_countdown, remaining.element)
            button.text = countdownText
            // remaining is a shared Ref.IntRef, so the next posted run reads the lowered value and
            // the holder of the same ref sees it too.
            remaining.element--
            handler.postDelayed(this, 1000L)
        } else {
            // Text, opacity and enabled state are restored only here. Disabling is left to the
            // caller.
            button.text = originalText
            button.alpha = 1.0f
            button.isEnabled = true
        }
    }
}
