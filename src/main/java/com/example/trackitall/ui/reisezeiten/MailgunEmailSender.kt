/*
 * Sends a work-time report PDF as a multipart form POST to the Mailgun EU messages endpoint, using
 * HTTP Basic credentials built from the API key. sendEmail first reads stored defaults through
 * loadSettings and fills in any missing recipient, subject or body. It then checks that a
 * recipient and the PDF file exist. Finally it posts the request synchronously and returns whether
 * the server reported success.
 */
package com.example.trackitall.ui.reisezeiten

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

class MailgunEmailSender(
    private val context: Context,
    private val apiKey: String,
    private val domain: String
) {
    private val client = OkHttpClient()

    /**
     * Every failure returns false instead of throwing: no recipient, a missing PDF, a non-success
     * response or any exception from the call. execute() blocks the calling thread until the
     * response arrives.
     */
    fun sendEmail(
        toEmail: String?,
        subject: String?,
        body: String?,
        pdfFilePath: String
    ): Boolean {
        val url = "https://api.eu.mailgun.net/v3/$domain/messages"

        val settings = loadSettings()
        val lastName = settings["Name"] ?: "Nachname"
        val defaultRecipient = settings["Standard-Empfänger-Email"] ?: ""
        val defaultBody = settings["Standard-Email-Text"] ?: "Hier ist Ihr Arbeitszeitbericht."

        // A null or empty argument falls back to the stored setting. With toEmail = "" and no
        // stored recipient, the result is empty and the check below rejects it.
        val recipientEmail = if (!toEmail.isNullOrEmpty()) toEmail else defaultRecipient
        val emailBody = if (!body.isNullOrEmpty()) body else defaultBody
        // The month name is the current month in the device locale, not taken from the report
        // data.
        val monthName = SimpleDateFormat("MMMM", Locale.getDefault()).format(Date())
        // With no Name setting and a German locale in March, the default subject is
        // "Arbeitszeitbericht März Nachname".
        val emailSubject = if (!subject.isNullOrEmpty()) subject else "Arbeitszeitbericht $monthName $lastName"

        if (recipientEmail.isEmpty()) {
            Log.e("MailgunEmailSender", "Kein Empfänger angegeben! Abbruch.")
            return false
        }

        // The sender address always uses the same configured domain that the endpoint URL uses.
        val fromValue = "<arbeitszeitbericht@$domain>"
        Log.d("MailgunEmailSender", "Using from address: $fromValue")

        val pdfFile = File(pdfFilePath)
        if (!pdfFile.exists()) {
            Log.e("MailgunEmailSender", "PDF-Datei existiert nicht: $pdfFilePath")
            return false
        }

        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("from", fromValue)
            .addFormDataPart("to", recipientEmail)
            .addFormDataPart("subject", emailSubject)
            .addFormDataPart("text", emailBody)
            .addFormDataPart(
                "attachment",
                pdfFile.name,
                pdfFile.asRequestBody("application/pdf".toMediaType())
            )
            .build()

        val request = Request.Builder()
            .url(url)
            .header("Authorization", Credentials.basic("api", apiKey))
            .post(multipartBody)
            .build()

        return try {
            // use closes the response on both branches. The body is read before the success check
            // so that the error log can include it.
            client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (response.isSuccessful) {
                    Log.d("MailgunEmailSender", "E-Mail erfolgreich gesendet an: $recipientEmail")
                    true
                } else {
                    Log.e("MailgunEmailSender", "Fehler beim Senden der E-Mail: ${response.message}. Body: $responseBody")
                    false
                }
            }
        } catch (e: Exception) {
            Log.e("MailgunEmailSender", "Exception beim Senden der E-Mail: ${e.message}")
            e.printStackTrace()
            false
        }
    }

    /**
     * Reads the file as SettingsFragment saves it (java.util.Properties in UTF-8).
     */
    private fun loadSettings(): Map<String, String> {
        // A missing file gives an empty map, so every setting falls back to its default in
        // sendEmail. Values are trimmed; keys are not.
        val file = File(context.filesDir, "settings_log.txt")
        return if (file.exists()) {
            java.util.Properties().apply { file.reader(Charsets.UTF_8).use { load(it) } }
                .let { p -> p.stringPropertyNames().associateWith { p.getProperty(it).trim() } }
        } else emptyMap()
    }
}
