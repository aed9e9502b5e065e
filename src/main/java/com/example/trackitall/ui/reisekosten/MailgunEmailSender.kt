/*
 * Sends a report email with one PDF attachment through the Mailgun messages API and returns
 * whether it succeeded. sendEmail fills a missing recipient, body and subject from settings via
 * loadSettings. It returns false early if no recipient remains or the PDF is absent, then posts a
 * multipart form with Basic authentication on a blocking OkHttp call.
 */
package com.example.trackitall.ui.reisekosten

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
    /**
     * A single client per sender instance, reused by every sendEmail call.
     */
    private val client = OkHttpClient()

    fun sendEmail(
        toEmail: String?,
        subject: String?,
        body: String?,
        pdfFilePath: String
    ): Boolean {
        val mailgunUrl = "https://api.eu.mailgun.net/v3/$domain/messages"
        val settings = loadSettings()

        // Hole Werte aus den Einstellungen oder nutze Fallbacks
        val lastName = settings["Name"] ?: "Nachname"
        // A key present with an empty value yields an empty string rather than the fallback; for
        // example, a blank saved body leaves finalBody empty when body is null too.
        val defaultRecipient = settings["Standard-Empfänger-Email"] ?: ""
        val defaultBody = settings["Standard-Email-Text"] ?: "Hier ist Ihr Arbeitszeitbericht."

        // Falls nicht übergeben, holen wir aus Settings
        val finalRecipient = if (toEmail.isNullOrEmpty()) defaultRecipient else toEmail
        val finalBody = if (body.isNullOrEmpty()) defaultBody else body

        // Subject generieren, falls nicht gesetzt
        val monthName = SimpleDateFormat("MMMM", Locale.getDefault()).format(Date())
        val finalSubject = if (subject.isNullOrEmpty()) {
            "Arbeitszeitbericht $monthName $lastName"
        } else {
            subject
        }

        // Prüfe, ob ein Empfänger vorhanden ist
        if (finalRecipient.isEmpty()) {
            Log.e("MailgunEmailSender", "Kein Empfänger angegeben! Abbruch.")
            return false
        }

        // *** WICHTIG: Feste Absenderadresse verwenden ***
        val fromAddress = "<arbeitszeitbericht@$domain>"
        Log.d("MailgunEmailSender", "Using from address: $fromAddress") // Debugging-Ausgabe

        val pdfFile = File(pdfFilePath)
        if (!pdfFile.exists()) {
            Log.e("MailgunEmailSender", "PDF-Datei existiert nicht: $pdfFilePath")
            return false
        }

        // **Verwende den originalen Dateinamen**
        val originalFileName = pdfFile.name

        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("from", fromAddress)
            .addFormDataPart("to", finalRecipient)
            .addFormDataPart("subject", finalSubject)
            .addFormDataPart("text", finalBody)
            .addFormDataPart(
                "attachment",
                originalFileName, // Hier den originalen Namen übergeben
                pdfFile.asRequestBody("application/pdf".toMediaType())
            )
            .build()

        // Basic authentication uses the literal user name api with apiKey as the password.
        val request = Request.Builder()
            .url(mailgunUrl)
            .header("Authorization", Credentials.basic("api", apiKey))
            .post(requestBody)
            .build()

        return try {
            // execute blocks until the response arrives, so callers must run this off the Android
            // main thread; use closes the response once the body has been read.
            client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (response.isSuccessful) {
                    Log.d("MailgunEmailSender", "E-Mail erfolgreich gesendet an: $finalRecipient")
                    true
                } else {
                    Log.e("MailgunEmailSender", "Fehler beim Senden der E-Mail: ${response.message}. Body: $responseBody")
                    false
                }
            }
        } catch (e: Exception) {
            // Network and I/O failures, including reading the PDF while the request is written,
            // become false instead of propagating.
            Log.e("MailgunEmailSender", "Exception beim Senden der E-Mail: ${e.message}")
            e.printStackTrace()
            false
        }
    }

    /**
     * Reads the file as SettingsFragment saves it (java.util.Properties in UTF-8). A missing file
     * yields an empty map so every fallback applies.
     */
    private fun loadSettings(): Map<String, String> {
        val settingsFile = File(context.filesDir, "settings_log.txt")
        return if (settingsFile.exists()) {
            // Values are trimmed but keys are not, so a key with stray spaces will not match the
            // lookups in sendEmail.
            java.util.Properties().apply { settingsFile.reader(Charsets.UTF_8).use { load(it) } }
                .let { p -> p.stringPropertyNames().associateWith { p.getProperty(it).trim() } }
        } else {
            emptyMap()
        }
    }
}
