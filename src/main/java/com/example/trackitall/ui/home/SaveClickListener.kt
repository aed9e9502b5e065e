/*
 * Forwards a click to the dialog's handleSave, passing the status spinner, the start and end time
 * fields, both location fields, the block container, the dialog view and the alert dialog, plus
 * the clicked view. The views are handed over rather than their text, so nothing is read when the
 * listener is built.
 */
package com.example.trackitall.ui.home

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner

internal class SaveClickListener(
    private val spinner: Spinner,
    private val editStart: EditText,
    private val editEnd: EditText,
    private val editStartOrt: EditText,
    private val editZielOrt: EditText,
    private val dialog: EditAzbDialog,
    private val blockContainer: LinearLayout,
    private val dialogView: View,
    private val alertDialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.handleSave(
            spinner,
            editStart,
            editEnd,
            editStartOrt,
            editZielOrt,
            blockContainer,
            dialogView,
            alertDialog,
            v
        )
    }
}
