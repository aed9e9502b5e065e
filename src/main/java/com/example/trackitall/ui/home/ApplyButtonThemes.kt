/*
 * Applies the shared button theme to the cancel and save buttons of a dialog view; a button
 * missing from that layout is skipped.
 */
package com.example.trackitall.ui.home

import android.view.View
import android.widget.Button

import com.example.trackitall.R
import com.example.trackitall.ui.util.applyTheme

internal class ApplyButtonThemes(private val dialogView: View) : () -> Unit {
    override fun invoke() {
        dialogView.findViewById<Button>(R.id.buttonCancel)?.applyTheme()
        dialogView.findViewById<Button>(R.id.buttonSave)?.applyTheme()
    }
}
