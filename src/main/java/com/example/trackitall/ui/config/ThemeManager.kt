/*
 * Loads the app's color theme on a background thread. It tries the remote JSON over HTTPS first,
 * then the copy cached in app storage, then the AppTheme defaults. A download that parses replaces
 * currentTheme and overwrites the cache. Two seconds later the main thread sets isLoaded and runs
 * the callback, so callers should wait for that before reading currentTheme.
 */
package com.example.trackitall.ui.config

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.Log
import com.google.gson.Gson
import java.io.File
import java.net.URL
import javax.net.ssl.SSLHandshakeException

object ThemeManager {

    private const val TAG = "ThemeManager"
    private const val CONFIG_URL_HTTPS = "https://themes.example/app/app_config.json"
    private const val CONFIG_URL_HTTP = "http://themes.example/app/app_config.json"
    private const val CACHE_FILE = "theme_cache.json"

    /**
     * Starts as the defaults so colors can be read before a load finishes. loadTheme replaces it
     * from its worker thread.
     */
    var currentTheme: AppTheme = AppTheme()

    fun loadTheme(context: Context, onComplete: (() -> Unit)? = null) {
        Thread {
            val json = try {
                // The inner catch handles only a failed TLS handshake. Any other network or I/O
                // error falls to the outer catch. Both give null, which leads to the cache path.
                try {
                    URL(CONFIG_URL_HTTPS).readText().also {
                        Log.i(TAG, "Theme über HTTPS geladen.")
                    }
                } catch (e: SSLHandshakeException) {
                    Log.w(TAG, "HTTPS fehlgeschlagen: ${e.message}")
                    null
                }
            } catch (e: Exception) {
                Log.e(TAG, "Fehler beim Laden des Themes: ${e.message}")
                null
            }

            if (json != null) {
                try {
                    // If parsing throws here, the cache write below is skipped, so the old cache
                    // file and the previous theme both stay as they were.
                    currentTheme = Gson().fromJson(json, AppTheme::class.java)
                    val file = File(context.filesDir, CACHE_FILE)
                    file.writeText(json)
                    Log.i(TAG, "Theme geladen: $currentTheme")
                } catch (e: Exception) {
                    Log.e(TAG, "Fehler beim Parsen des Themes: ${e.message}")
                }
            } else {
                // Versuch aus Cache zu laden
                val cache = File(context.filesDir, CACHE_FILE)
                if (cache.exists()) {
                    val cachedJson = cache.readText()
                    // A cache that does not parse (e.g. a write cut short) gives the default theme.
                    currentTheme = runCatching { Gson().fromJson(cachedJson, AppTheme::class.java) }.getOrNull() ?: AppTheme()
                    Log.i(TAG, "Theme aus Cache verwendet: $currentTheme")
                } else {
                    Log.w(TAG, "Kein Cache – Standard-Theme wird verwendet.")
                    currentTheme = AppTheme() // Fallback
                }
            }

            // Warte 2 Sekunden bevor Callback aufgerufen wird
            Handler(context.mainLooper).postDelayed({
                isLoaded = true
                onComplete?.invoke()
            }, 2000) // 2 Sekunden verzögern
        }.start()
    }


    var isLoaded: Boolean = false

    /**
     * Turns a color string into a color int. A string Color.parseColor rejects, such as "#12",
     * gives black instead of throwing.
     */
    fun getColor(hex: String): Int {
        return try {
            Color.parseColor(hex)
        } catch (e: Exception) {
            Log.e(TAG, "Ungültige Farbe: $hex – fallback auf Schwarz.")
            Color.BLACK
        }
    }
}
