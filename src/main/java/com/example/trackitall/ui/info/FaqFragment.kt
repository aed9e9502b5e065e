/*
 * Shows an FAQ page in a WebView, preferring a copy stored in app files that is refreshed from the
 * network. updateAndDisplay downloads the page on an IO coroutine and compares its SHA-256 hex
 * digest with the stored one. When they differ it rewrites the page and digest files, then
 * switches to the main thread to show the stored file. A download or processing failure, a
 * main-frame load error or an SSL error falls back to the stored file or the bundled asset copy.
 */
package com.example.trackitall.ui.info

import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.example.trackitall.R

import java.io.File
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.text.Charsets

class FaqFragment : Fragment() {


    /**
     * The same name is used for the bundled asset and for the copy in filesDir.
     */
    private val onlineUrl = "https://docs-host.example/faq_plain.html"
    private val localFilename = "faq_plain.html"
    /**
     * Holds the hex digest of the last stored page, compared as exact text with a freshly computed
     * digest.
     */
    private val hashFilename = "faq_hash.txt"
    private val TAG = "FaqFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_faq, container, false)
        val webView = view.findViewById<WebView>(R.id.webViewFaq)

        webView.settings.javaScriptEnabled = false
        webView.settings.allowFileAccess = true
        webView.settings.allowContentAccess = true
        webView.settings.defaultTextEncodingName = "utf-8"

        // WebView nicht fokussierbar machen
        webView.isFocusable = false
        webView.isFocusableInTouchMode = false
        webView.clearFocus()

        // Only main-frame errors trigger the fallback, so a failed image or stylesheet does not
        // replace the page.
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) {
                    Log.w("FaqFragment", "Fehler beim Laden \u2013 lade aus assets.")
                    loadFromAssets(webView)
                }
            }

            // Cancelling refuses to proceed despite the certificate problem, and the bundled copy
            // is shown instead.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                Log.e("FaqFragment", "SSL-Fehler \u2013 lade aus assets. Fehler: ${error.primaryError}")
                handler.cancel()
                loadFromAssets(webView)
            }
        }

        // Starts the asynchronous refresh, so the view is returned before any content is loaded.
        updateAndDisplay(webView)

        return view
    }

    private fun loadFromAssets(webView: WebView) {
        Log.i(TAG, "Lade FAQ aus assets.")
        val inputStream = requireContext().assets.open(localFilename)
        val htmlContent = inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }

        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null)

        // WebView nicht fokussierbar machen
        webView.isFocusable = false
        webView.isFocusableInTouchMode = false
        webView.clearFocus()
    }

    /**
     * readText decodes as UTF-8 by default, and any read failure falls back to the bundled asset.
     */
    private fun loadFromFile(webView: WebView, file: File) {
        try {
            val htmlContent = file.readText()
            Log.i(TAG, "Lade FAQ aus lokalem Speicher mit ${htmlContent.length} Zeichen.")
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null)
        } catch (e: Exception) {
            Log.e(TAG, "Fehler beim Lesen lokaler Datei: ${e.message}")
            loadFromAssets(webView)
        }
    }

    private fun updateAndDisplay(webView: WebView) {
        val localFile = File(requireContext().filesDir, localFilename)
        val localHashFile = File(requireContext().filesDir, hashFilename)

        // The coroutine is bound to the view lifecycle, so it is cancelled when the view is
        // destroyed rather than touching a WebView that no longer exists.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // 1. Online-Inhalt laden
                val onlineContent = URL(onlineUrl).readText()
                val onlineHash = onlineContent.toSHA256()
                Log.d(TAG, "Online-Version geladen (SHA256): $onlineHash")

                // 2. Lokalen Hash vergleichen
                val localHash = if (localHashFile.exists()) localHashFile.readText() else ""
                Log.d(TAG, "Lokale Version (SHA256): $localHash")

                // 3. Bei Änderung: Aktualisieren
                if (onlineHash != localHash) {
                    // With no digest file the empty string never matches a 64-character digest, so
                    // the first successful download is always stored. The page is written before
                    // its digest, so a failed digest write leaves a mismatch that causes a rewrite
                    // next time.
                    Log.i(TAG, "Neue Version erkannt \u2013 aktualisiere lokale HTML-Datei.")
                    localFile.writeText(onlineContent)
                    localHashFile.writeText(onlineHash)
                } else {
                    Log.i(TAG, "Keine \u00c4nderung erkannt \u2013 verwende bestehende lokale Datei.")
                }

                // 4. UI-Anzeige im Hauptthread – immer die lokale Datei verwenden
                withContext(Dispatchers.Main) {
                    // The digests can match while the page file is missing, for example if only
                    // that file was removed, so its existence is checked before reading.
                    if (localFile.exists()) {
                        Log.d(TAG, "Lokale Datei existiert, Gr\u00f6\u00dfe: ${localFile.length()}")
                        loadFromFile(webView, localFile)
                    } else {
                        // Fallback auf integrierten Inhalt aus assets/
                        Log.w(TAG, "Lokale Datei existiert NICHT \u2013 Fallback auf assets.")
                        loadFromAssets(webView)
                    }
                }

            } catch (e: Exception) {
                // This covers network, URL and file-write failures, and a previously stored page
                // is preferred over the asset.
                Log.e(TAG, "Fehler beim Herunterladen oder Verarbeiten: ${e.message}")
                withContext(Dispatchers.Main) {
                    // im Fehlerfall zuerst versuchen, lokale Datei zu laden – sonst Fallback auf assets
                    if (localFile.exists()) {
                        loadFromFile(webView, localFile)
                    } else {
                        loadFromAssets(webView)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Stelle sicher, dass die WebView-Komponente keinen Fokus erhält
        // wenn das Fragment wieder aktiv wird
        view?.findViewById<WebView>(R.id.webViewFaq)?.clearFocus()
    }

    /**
     * Encodes the text as UTF-8, hashes it to 32 bytes and prints each byte as two lowercase hex
     * digits, giving 64 characters. A byte of -1 becomes "ff" and 10 becomes "0a".
     */
    private fun String.toSHA256(): String {
        val bytes = this.toByteArray(Charsets.UTF_8)
        val digest = java.security.MessageDigest.getInstance("SHA-256").digest(bytes)
        return digest.joinToString("") { "%02x".format(it) }
    }
}
