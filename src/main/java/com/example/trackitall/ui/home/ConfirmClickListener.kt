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
    private val selectedStatus: String,
    private val startTimeStr: String,
    private val endTimeStr: String,
    private val startOrt: String,
    private val zielOrt: String,
    private val dialogView: View,
    private val alertDialog: Dialog
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        dialog.handleSaveAction(
            selectedStatus,
            startTimeStr,
            endTimeStr,
            startOrt,
            zielOrt,
            dialogView,
            alertDialog
        )
    }
}
