/*
 * Shows a privacy notice in a WebView, preferring a downloaded copy cached in app storage and
 * falling back to a bundled asset. onCreateView sets up the WebView with a client that switches to
 * the asset on main-frame load errors or SSL errors, then starts updateAndDisplay. That coroutine
 * downloads the page off the main thread, hashes it with SHA-256, and rewrites the cached HTML and
 * hash files only when the hash differs from the stored one. It then displays the cached file if
 * it exists, otherwise the asset, and a failed download leads to the same choice.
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
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PrivacyFragment : Fragment() {

    private val onlineUrl = "https://privacy-host.example/datenschutz_plain.html"
    private val localFilename = "datenschutz_plain.html"
    /**
     * Stores the hex digest of the last saved download, which is compared with each new download's
     * digest.
     */
    private val hashFilename = "datenschutz_hash.txt"
    private val tag="PrivacyFragment"
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_privacy, container, false)
        val webView = root.findViewById<WebView>(R.id.webViewPrivacy)

        // Pages are rendered without running any script.
        webView.settings.javaScriptEnabled = false
        webView.settings.allowFileAccess = true
        webView.settings.allowContentAccess = true
        webView.settings.defaultTextEncodingName = "utf-8"

        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only main-frame failures trigger the fallback, so a missing image or stylesheet
                // inside the page does not replace the whole document.
                if (request.isForMainFrame) {
                    Log.w(tag, "Fehler beim Laden – lade aus assets.")
                    loadFromAssets(webView)
                }
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                Log.e(tag, "SSL-Fehler – lade aus assets. Fehler: ${error.primaryError}")
                // Cancelling rejects the connection with the bad certificate, so nothing from it
                // is shown before the asset loads.
                handler.cancel()
                loadFromAssets(webView)
            }
        }

        updateAndDisplay(webView)

        return root
    }

    private fun loadFromAssets(webView: WebView) {
        Log.i(tag, "Lade Datenschutz-Hinweis aus assets.")
        webView.loadUrl("file:///android_asset/datenschutz_plain.html")
    }

    private fun loadFromFile(webView: WebView, file: File) {
        try {
            val html = file.readText()
            Log.i(tag, "Lade Datenschutz-Hinweis aus lokalem Speicher mit ${html.length} Zeichen.")
            // With a null base URL the HTML is shown as inline data, so relative links inside it
            // have no page address to resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        } catch (e: Exception) {
            Log.e(tag, "Fehler beim Lesen lokaler Datei: ${e.message}")
            loadFromAssets(webView)
        }
    }

    private fun updateAndDisplay(webView: WebView) {
        val context = requireContext() // Zugriff auf Context
        val localFile = File(context.filesDir, localFilename)
        val hashFile = File(context.filesDir, hashFilename)

        // The scope is tied to the view's lifecycle, so the download is cancelled when the view is
        // destroyed; network and file work stays on the IO dispatcher.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val url = URL(onlineUrl)
                val onlineContent = url.readText()
                val onlineHash = onlineContent.toSHA256()

                Log.d(tag, "Online-Version geladen (SHA256): $onlineHash")

                val localHash = if (hashFile.exists()) hashFile.readText() else ""
                Log.d(tag, "Lokale Version (SHA256): $localHash")

                // Lokale Kopie nur bei geändertem Hash überschreiben
                if (onlineHash != localHash) {
                    Log.i(tag, "Neue Version erkannt – aktualisiere lokale HTML-Datei.")
                    // The HTML is written before its hash, so if the hash write fails, the next
                    // run still sees a mismatch and rewrites both files.
                    localFile.writeText(onlineContent)
                    hashFile.writeText(onlineHash)
                } else {
                    Log.i(tag, "Keine Änderung erkannt – verwende bestehende lokale Datei.")
                }

                // WebView calls must run on the main thread, which is why this block switches
                // dispatchers.
                withContext(Dispatchers.Main) {
                    if (localFile.exists()) {
                        Log.d(tag, "Lokale Datei existiert, Größe: ${localFile.length()}")
                        loadFromFile(webView, localFile)
                    } else {
                        Log.w(tag, "Lokale Datei existiert NICHT – Fallback auf assets.")
                        loadFromAssets(webView)
                    }
                }
            } catch (e: Exception) {
                Log.e(tag, "Fehler beim Herunterladen oder Verarbeiten: ${e.message}")
                withContext(Dispatchers.Main) {
                    if (localFile.exists()) {
                        loadFromFile(webView, localFile)
                    } else {
                        loadFromAssets(webView)
                    }
                }
            }
        }
    }

    /**
     * Kotlin's toByteArray uses UTF-8, and each of the 32 digest bytes becomes two lowercase hex
     * digits, giving 64 characters; for example, byte 0x0A becomes "0a".
     */
    private fun String.toSHA256(): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(this.toByteArray())
        return hash.joinToString("") { "%02x".format(it) }
    }
}
