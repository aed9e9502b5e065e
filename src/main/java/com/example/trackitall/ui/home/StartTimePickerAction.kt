/*
 * Wraps a no-argument callback that opens the dialog's time picker for the start-time field,
 * passing along its row and block container.
 */
package com.example.trackitall.ui.home

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

internal class StartTimePickerAction(
    private val dialog: EditAzbDialog,
    private val editStart: EditText,
    private val row: View,
    private val blockContainer: LinearLayout
) : () -> Unit {
    override fun invoke() {
        dialog.showTimePicker(editStart, row, blockContainer)
    }
}
