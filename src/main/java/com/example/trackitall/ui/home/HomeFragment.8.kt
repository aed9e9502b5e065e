package com.example.trackitall.ui.home

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale

class HomeFragment : Fragment() {

    fun updateDate(isWorking: Boolean) {
        val locale = Locale.getDefault()
        val now = Date()
        val weekdayFormat = SimpleDateFormat("EEEE", locale)
        val dateFormat    = SimpleDateFormat("dd.MM.yyyy", locale)
        val timeFormat    = SimpleDateFormat("HH:mm", locale)

        // Forces the weekday's first letter to uppercase for locales that give lowercase names.
        val weekday = weekdayFormat.format(now).replaceFirstChar { it.uppercase() }
        val dateStr = dateFormat.format(now)

        val textView = binding.textViewDatum

        // Pausenstatus prüfen
        val prefs = requireContext().getSharedPreferences("AppState", Context.MODE_PRIVATE)
        val pauseStart = prefs.getLong("PauseStartTimeMillis", -1L)

        // A running pause (stored start above 0, default -1) takes precedence over isWorking.
        if (pauseStart > 0) {
            val pauseTimeStr = timeFormat.format(Date(pauseStart))
            val pauseText = "⏸ Pause läuft seit: $pauseTimeStr Uhr • Arbeitszeit pausiert"
            textView.text = pauseText
            textView.isSelected = true
        } else if (isWorking) {
            val laufText = "⏺️ Arbeitszeiterfassung am $weekday, den $dateStr läuft..."
            textView.text = laufText
            textView.isSelected = true
        } else {
            textView.text = "Heute ist $weekday, der $dateStr"
            textView.isSelected = false
        }
    }



    /**
     * Returns null if the source is missing or copying fails.
     */
    private fun copyPdfToCacheForViewer(pdfPath: String): String? {
        val originalFile = File(pdfPath)
        if (!originalFile.exists()) {
            Log.e("WebView", "PDF existiert nicht: $pdfPath")
            return null
        }

        // The fixed name means each call overwrites the previous copy.
        val cacheFile = File(requireContext().cacheDir, "cached_viewer.pdf")

        return try {
            FileInputStream(originalFile).use { input ->
                FileOutputStream(cacheFile).use { output ->
                    input.copyTo(output)
                }
            }
            Log.d("WebView", "PDF erfolgreich für Viewer kopiert: ${cacheFile.absolutePath}")
            cacheFile.absolutePath
        } catch (e: IOException) {
            Log.e("WebView", "Fehler beim Kopieren der PDF für Viewer", e)
            null
        }
    }

    private fun updateVacationDaysIfNewYear() {
        val logFile = File(context?.filesDir, "settings_log.txt")
        if (!logFile.exists()) {
            Log.e("HomeFragment", "⚠️ settings_log.txt nicht gefunden – Urlaubstageprüfung übersprungen")
            return
        }

        try {
            val lines = logFile.readLines(Charsets.UTF_8)
            val updatedLines = mutableListOf<String>()

            var lastYear: Int? = null
            var urlaubstageAktuell: Int? = null

            for (line in lines) {
                when {
                    // If a key repeats, the last line wins. A non-numeric value becomes null.
                    line.startsWith("lastUpdatedYear=") -> lastYear = line.substringAfter("=").toIntOrNull()
                    line.startsWith("Urlaubstage pro Jahr=") -> urlaubstageAktuell = line.substringAfter("=").toIntOrNull()
                }
            }

            val currentYear = Calendar.getInstance().get(Calendar.YEAR)

            // First run only stores the year and adds no days. The year line goes before the first
            // non-comment line, or at the end if every line is a comment or the file is empty.
            if (lastYear == null) {
                // 🔧 Initialisierung beim allerersten App-Start: KEINE Urlaubstage erhöhen!
                // Der Jahreswert wird vor der ersten Zeile eingefügt, die kein Kommentar ist.
                var added = false
                for (line in lines) {
                    if (!added && !line.startsWith("#")) {
                        updatedLines.add("lastUpdatedYear=$currentYear")
                        added = true
                    }
                    updatedLines.add(line)
                }
                if (!added) {
                    updatedLines.add("lastUpdatedYear=$currentYear")
                }

                // outputStream() truncates the file, so the whole rewritten list must be written
                // back.
                BufferedWriter(OutputStreamWriter(logFile.outputStream(), Charsets.UTF_8)).use { writer ->
                    updatedLines.forEach {
                        writer.write(it)
                        writer.newLine()
                    }
                }

                Log.i("HomeFragment", "🆕 Initialer Jahreswert gesetzt: $currentYear – keine Urlaubstage erhöht")
                return
            }

            // Only a strictly later year adds days. The same year or an earlier clock year leaves
            // the file untouched, and a gap of several years adds the yearly allowance once.
            if (currentYear > lastYear) {
                // 📅 Neues Jahr: Urlaubstage aufaddieren
                for (line in lines) {
                    when {
                        line.startsWith("lastUpdatedYear=") -> updatedLines.add("lastUpdatedYear=$currentYear")
                        line.startsWith("davon verbleibend=") -> {
                            val aktuellerWert = line.substringAfter("=").toIntOrNull() ?: 0
                            // Remaining plus the yearly allowance, e.g. 5 + 30 = 35. An
                            // unparseable remaining value counts as 0, and a missing allowance
                            // adds 0.
                            val neuerWert = aktuellerWert + (urlaubstageAktuell ?: 0)
                            updatedLines.add("davon verbleibend=$neuerWert")
                        }
                        else -> updatedLines.add(line)
                    }
                }

                BufferedWriter(OutputStreamWriter(logFile.outputStream(), Charsets.UTF_8)).use { writer ->
                    updatedLines.forEach {
                        writer.write(it)
                        writer.newLine()
                    }
                }

                Log.i("HomeFragment", "✅ Urlaubstage für neues Jahr ($currentYear) aktualisiert")
            }
        } catch (e: Exception) {
            Log.e("HomeFragment", "❌ Fehler beim Aktualisieren der Urlaubstage", e)
        }
    }



    private fun disableWithCountdown(button: Button, seconds: Int, originalText: String) {
        button.isEnabled = false
        button.alpha = 0.5f

        var remaining = seconds
        val handler = Handler(Looper.getMainLooper())
        val runnable = object : Runnable {
            override fun run() {
                // With seconds = 3 the button shows (3), (2), (1) about one second apart, then is
                // restored. Zero or negative seconds re-enable it on the first run.
                if (remaining > 0) {
                    button.text = "$originalText ($remaining)"
                    remaining--
                    handler.postDelayed(this, 1000)
                } else {
                    button.text = originalText
                    button.isEnabled = true
                    button.alpha = 1.0f
                }
            }
        }
        handler.post(runnable)
    }

    private fun hasInternetConnection(): Boolean {
        val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            Log.e("InternetCheck", "❌ Kein aktives Netzwerk erkannt.")
            return false
        }

        // 🌐 Jetzt gezielt auf echten Internetzugang prüfen
        return try {
            val url = java.net.URL("https://clients3.google.com/generate_204")
            val connection = url.openConnection() as java.net.HttpURLConnection
            // Connect and read each wait up to 1.5 s, so the call can block for about 3 s.
            connection.connectTimeout = 1500
            connection.readTimeout = 1500
            connection.connect()
            // Only an HTTP 204 counts as online. Any other code or any exception yields false.
            val success = connection.responseCode == 204
            connection.disconnect()
            Log.d("InternetCheck", "🌐 Internetstatus: $success")
            success
        } catch (e: Exception) {
            Log.e("InternetCheck", "❌ Fehler beim Internet-Test", e)
            false
        }
    }

    private fun isWorkdayRunningToday(): Boolean {
        val azbFile = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")
        if (!azbFile.exists()) return false

        val lines = azbFile.readLines()
        var startCount = 0
        var stopCount = 0

        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))

        for (line in lines) {
            if (line.startsWith("Start") && line.contains(today)) startCount++
            if (line.startsWith("Stop") && line.contains(today)) stopCount++
        }

        // Running while today has more Start lines than Stop lines, e.g. 2 starts and 1 stop means
        // running.
        return startCount > stopCount
    }

    fun isWorkdayFinishedToday(): Boolean {
        val dateFormatter = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        val currentDate = dateFormatter.format(Date())

        val logFile = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")
        if (!logFile.exists()) return false

        // Only lines with a semicolon after Start or Stop are counted here.
        val lines = logFile.readLines().filter { it.contains(currentDate) && (it.startsWith("Start;") || it.startsWith("Stop;")) }
        val hasStart = lines.any { it.startsWith("Start;") }
        val hasStop = lines.any { it.startsWith("Stop;") }

        // True once today has at least one Start and one Stop, whatever their counts.
        return hasStart && hasStop
    }



    fun showAzbCards(entries: List<AzbEntry>) {
        // Every call builds a new adapter from the given list.
        binding.recyclerViewAzb.adapter = AzbAdapter(entries, requireContext())
        binding.recyclerViewAzb.layoutManager = LinearLayoutManager(requireContext())
    }



}
