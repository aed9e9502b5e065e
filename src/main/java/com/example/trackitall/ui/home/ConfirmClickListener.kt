package com.example.trackitall.ui.home

import android.app.Dialog
import android.content.DialogInterface
import android.view.View

/**
 * Forwards the dialog button press to handleSaveAction, along with the five values and views fixed when
 * this listener was built.
 */
internal class ConfirmClickListener(
    private val dialog: EditAzbDialog,
    private val value1: String,
    private val value2: String,
    private val value3: String,
    private val value4: String,
    private val value5: String,
    private val anchor: View,
    private val alertDialog: Dialog
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        dialog.handleSaveAction(
            value1,
            value2,
            value3,
            value4,
            value5,
            anchor,
            alertDialog
        )
    }
}
