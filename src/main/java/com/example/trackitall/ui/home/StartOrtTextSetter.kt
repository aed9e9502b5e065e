/*
 * Callback that puts a resolved string into the startOrt edit field, replacing its text.
 */
package com.example.trackitall.ui.home

import android.widget.EditText

internal class StartOrtTextSetter(private val startOrtEdit: EditText) : (String) -> Unit {
    override fun invoke(resolved: String) {
        startOrtEdit.setText(resolved)
    }
}
