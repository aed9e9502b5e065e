/*
 * Sends a PDF file as an email attachment through the Mailgun HTTP API, using values from a
 * settings file in app storage when the caller leaves recipient, subject or body empty. sendEmail
 * first reads the settings through loadSettings and picks each fallback. It returns false early if
 * there is no recipient or the PDF file is missing. Otherwise it posts a multipart form with basic
 * auth on the shared OkHttpClient and returns true only for a successful HTTP status; execute()
 * blocks the calling thread.
 */
package com.example.trackitall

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
    private val context: Context, // Übergabe des Contexts für Dateizugriff
    private val apiKey: String,
    private val domain: String
) {
    /**
     * One client per sender instance, reused across sendEmail calls.
     */
    private val client = OkHttpClient()

    fun sendEmail(
        toEmail: String?,
        subject: String?,
        body: String?,
        pdfFilePath: String
    ): Boolean {
        val url = "https://api.eu.mailgun.net/v3/$domain/messages"

        // Settings aus Datei laden
        val settings = loadSettings()
        val lastName = settings["Name"] ?: "Nachname" // Nachname aus Einstellungen
        val defaultRecipient = settings["Standard-Empfänger-Email"] ?: ""
        val defaultBody = settings["Standard-Email-Text"] ?: "Hier ist Ihr Arbeitszeitbericht."
        // The month name follows the device locale, so with the setting Name=Müller in March on a
        // German device the subject becomes "Arbeitszeitbericht März Müller".
        val currentMonth = SimpleDateFormat("MMMM", Locale.getDefault()).format(Date()) // Aktueller Monat
        val defaultSubject = "Arbeitszeitbericht $currentMonth $lastName" // Default-Subject

        // Fallback für Empfänger, Betreff und Text
        val recipientEmail = if (!toEmail.isNullOrEmpty()) toEmail else defaultRecipient
        // isNullOrEmpty treats "" like null, so an empty argument also falls back to the setting,
        // but whitespace-only text is kept as given.
        val emailBody = if (!body.isNullOrEmpty()) body else defaultBody
        val emailSubject = if (!subject.isNullOrEmpty()) subject else defaultSubject

        // Überprüfen, ob ein Empfänger gesetzt ist
        if (recipientEmail.isEmpty()) {
            Log.e("MailgunEmailSender", "Kein Empfänger angegeben! Abbruch.")
            return false
        }

        val fromAddress = "<arbeitszeitbericht@$domain>"
        Log.d("MailgunEmailSender", "Using from address: $fromAddress")

        val pdfFile = File(pdfFilePath)
        // Checked before the request is built, so a missing file returns false instead of failing
        // while the body is written.
        if (!pdfFile.exists()) {
            Log.e("MailgunEmailSender", "PDF-Datei existiert nicht: $pdfFilePath")
            return false
        }

        val fileName = pdfFile.name

        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("from", fromAddress)
            .addFormDataPart("to", recipientEmail)
            .addFormDataPart("subject", emailSubject)
            .addFormDataPart("text", emailBody)
            .addFormDataPart(
                "attachment", fileName,
                pdfFile.asRequestBody("application/pdf".toMediaType())
            )
            .build()

        val request = Request.Builder()
            .url(url)
            .header("Authorization", Credentials.basic("api", apiKey))
            .post(requestBody)
            .build()

        try {
            // use closes the response on both return paths.
            client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()

                // isSuccessful means a 2xx status; any other status returns false and logs the
                // response body.
                return if (response.isSuccessful) {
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
            return false
        }
    }

    // Methode zum Laden der Einstellungen aus der Datei
    private fun loadSettings(): Map<String, String> {
        val fileName = "settings_log.txt"
        val file = File(context.filesDir, fileName)

        // A missing file gives an empty map, so every default in sendEmail applies.
        return if (file.exists()) {
            // Read as SettingsFragment saves it: java.util.Properties in UTF-8.
            java.util.Properties().apply { file.reader(Charsets.UTF_8).use { load(it) } }
                .let { p -> p.stringPropertyNames().associateWith { p.getProperty(it).trim() } }
        } else {
            emptyMap()
        }
    }
}
