package com.example.trackitall.ui.home

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner

/**
 * Passes the views themselves rather than their text, so handleSave reads the field contents at
 * click time, not at construction.
 */
internal class SaveClickListener(
    private val spinner: Spinner,
    private val edit1: EditText,
    private val edit2: EditText,
    private val edit3: EditText,
    private val edit4: EditText,
    private val dialog: EditAzbDialog,
    private val layout: LinearLayout,
    private val anchor: View,
    private val alertDialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.handleSave(
            spinner,
            edit1,
            edit2,
            edit3,
            edit4,
            layout,
            anchor,
            alertDialog,
            v
        )
    }
}
