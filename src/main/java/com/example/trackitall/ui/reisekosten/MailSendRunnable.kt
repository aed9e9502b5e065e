/*
 * Wraps one sendMail call as a Runnable, forwarding the sender, recipient, subject, text,
 * attachment, fragment, context and dialog captured at construction.
 */
package com.example.trackitall.ui.reisekosten

import android.app.AlertDialog
import android.content.Context

import java.io.File

class MailSendRunnable(val sender: MailgunEmailSender, val to: String, val subject: String, val text: String, val attachment: File, val fragment: ReisekostenFragment, val context: Context, val dialog: AlertDialog) : Runnable {
    override fun run() {
        sendMail(sender, to, subject, text, attachment, fragment, context, dialog)
    }
}
