/*
 * Callback that puts a resolved string into the zielOrt edit field, replacing its text.
 */
package com.example.trackitall.ui.home

import android.widget.EditText

internal class ZielOrtTextSetter(private val zielOrtEdit: EditText) : (String) -> Unit {
    override fun invoke(resolved: String) {
        zielOrtEdit.setText(resolved)
    }
}
