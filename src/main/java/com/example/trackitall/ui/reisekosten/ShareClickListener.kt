/*
 * Click listener that forwards the email, subject and message fields, plus context, attachment,
 * fragment, dialog and the clicked view, to onShareClick.
 */
package com.example.trackitall.ui.reisekosten

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.EditText

import java.io.File

class ShareClickListener(val emailInput: EditText, val subjectInput: EditText, val messageInput: EditText, val context: Context, val attachment: File, val fragment: ReisekostenFragment, val dialog: AlertDialog) : android.view.View.OnClickListener {
    override fun onClick(v: View?) {
        onShareClick(emailInput, subjectInput, messageInput, context, attachment, fragment, dialog, v)
    }
}
