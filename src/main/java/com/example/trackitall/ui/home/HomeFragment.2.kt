package com.example.trackitall.ui.home

import android.content.SharedPreferences
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextClock
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.trackitall.R
import java.io.File
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HomeFragment : Fragment() {

    // 🔹 Konstanten
    private val PAUSEN_LOG_KEEP_DAYS = 90 // log-Aufbewarung in Tage

    // 🔹 UI/Status-Variablen
    private var pauseStartTimeMillis: Long? = null

    // Top-Card Zustand
    private var isWorking = false
    private var pauseTicker: Handler? = null

    // 🔹 Hilfsfunktion: erzeugt reaktives Laufzeit-Textfeld
    private fun createLaufzeitView(): TextView {
        val view = TextView(requireContext()).apply {
            id = View.generateViewId()
            textSize = 18f
            setTextColor(resources.getColor(R.color.primaryTextOnLight, null))
        }
        return view
    }

    // 🔹 Timer für reaktive Anzeige starten
    private fun startPauseTimer(view: TextView) {
        // Each call replaces the handler reference. The stop methods cancel pending runs only
        // through the current one.
        pauseTicker = Handler(Looper.getMainLooper())
        val runnable = object : Runnable {
            override fun run() {
                pauseStartTimeMillis?.let { start ->
                    val diff = System.currentTimeMillis() - start
                    // Example: a diff of 5,400,000 ms shows 1 h 30 min. Seconds are dropped, so
                    // the text can lag by up to 30 s.
                    val hours = diff / (1000 * 60 * 60)
                    val minutes = (diff / (1000 * 60)) % 60
                    view.text = getString(R.string.pause_runtime, hours.toInt(), minutes.toInt())
                    // Reschedules only while a pause start is set. Once it is cleared, the next
                    // run posts nothing and the ticker stops.
                    pauseTicker?.postDelayed(this, 30_000)//es wird idR alle 30 sec geprueft
                }
            }
        }
        pauseTicker?.post(runnable)
    }

    // 🔹 UI-Layout für Pause aktivieren
    private fun applyPauseLayout(
        textClock: TextClock,
        textUhr: TextView,
        startArbeitszeitButton: Button,
        pauseToggleIcon: ImageView,
        pauseBeendenButton: Button,
        laufzeitView: TextView
    ) {
        textClock.visibility = View.GONE
        textUhr.visibility = View.GONE
        startArbeitszeitButton.visibility = View.GONE
        pauseToggleIcon.visibility = View.GONE
        pauseBeendenButton.visibility = View.VISIBLE
        (textClock.parent as ViewGroup).addView(laufzeitView)
    }

    // 🔹 Pause wiederherstellen (z. B. nach Neustart)
    private fun restorePause(
        marqueeText: TextView,
        pauseBeendenButton: Button,
        textClock: TextClock,
        textUhr: TextView,
        startArbeitszeitButton: Button,
        pauseToggleIcon: ImageView,
        statePrefs: SharedPreferences,
        pauseStart: Long
    ) {
        // Uses the saved start, so the runtime keeps counting from the original moment. Nothing is
        // logged here, so restoring adds no second Start line.
        pauseStartTimeMillis = pauseStart

        val laufzeitView = createLaufzeitView()
        applyPauseLayout(
            textClock,
            textUhr,
            startArbeitszeitButton,
            pauseToggleIcon,
            pauseBeendenButton,
            laufzeitView
        )

        val startTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(pauseStart))
        marqueeText.text = getString(R.string.pause_laeuft_seit, startTime)

        startPauseTimer(laufzeitView)

        pauseBeendenButton.setOnClickListener {
            onRestorePauseClick(
                textClock,
                laufzeitView,
                statePrefs,
                textUhr,
                startArbeitszeitButton,
                pauseToggleIcon,
                pauseBeendenButton
            )
        }
    }

    // 🔹 Wiederhergestellte Pause beenden
    private fun onRestorePauseClick(
        textClock: TextClock,
        laufzeitView: TextView,
        statePrefs: SharedPreferences,
        textUhr: TextView,
        startArbeitszeitButton: Button,
        pauseToggleIcon: ImageView,
        pauseBeendenButton: Button
    ) {
        // Cancelled first so no pending run writes to the view that is removed next.
        pauseTicker?.removeCallbacksAndMessages(null)

        // neues TextView entfernen
        (textClock.parent as ViewGroup).removeView(laufzeitView)

        pauseStartTimeMillis = null
        logPauseEvent("Stop", System.currentTimeMillis())
        statePrefs.edit().remove("PauseStartTimeMillis").apply()

        // ursprünglicher Zustand
        textClock.visibility = View.VISIBLE
        textUhr.visibility = View.VISIBLE
        startArbeitszeitButton.visibility = View.VISIBLE
        pauseToggleIcon.visibility = View.VISIBLE
        pauseBeendenButton.visibility = View.GONE

        updateDate(isWorking)
        disableWithCountdown(
            startArbeitszeitButton,
            3,
            getString(com.example.trackitall.R.string.arbeitszeit_beenden)
        )
    }

    // 🔹 📌 Pause Start-Handler

    private fun onStartPause(
        statePrefs: SharedPreferences,
        marqueeText: TextView,
        pauseBeendenButton: Button,
        textClock: TextClock,
        textUhr: TextView,
        startArbeitszeitButton: Button,
        pauseToggleIcon: ImageView
    ) {
        val now = System.currentTimeMillis()
        pauseStartTimeMillis = now
        logPauseEvent("Start", now)
        // This key must match the one removed when the pause stops, or the pause would be restored
        // on the next start.
        statePrefs.edit().putLong("PauseStartTimeMillis", now).apply()

        val laufzeitView = createLaufzeitView()
        applyPauseLayout(
            textClock,
            textUhr,
            startArbeitszeitButton,
            pauseToggleIcon,
            pauseBeendenButton,
            laufzeitView
        )

        val startTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(now))
        marqueeText.text = getString(R.string.pause_laeuft_seit, startTime)

        startPauseTimer(laufzeitView)

        pauseBeendenButton.setOnClickListener {
            onStopPause(
                textClock,
                laufzeitView,
                statePrefs,
                textUhr,
                startArbeitszeitButton,
                pauseToggleIcon,
                pauseBeendenButton
            )
        }
    }

    // 🔹 Pause stoppen (neu gestartet)
    private fun onStopPause(
        textClock: TextClock,
        laufzeitView: TextView,
        statePrefs: SharedPreferences,
        textUhr: TextView,
        startArbeitszeitButton: Button,
        pauseToggleIcon: ImageView,
        pauseBeendenButton: Button
    ) {
        pauseTicker?.removeCallbacksAndMessages(null)
        (textClock.parent as ViewGroup).removeView(laufzeitView)

        pauseStartTimeMillis = null
        statePrefs.edit().remove("PauseStartTimeMillis").apply()
        logPauseEvent("Stop", System.currentTimeMillis())

        textClock.visibility = View.VISIBLE
        textUhr.visibility = View.VISIBLE
        startArbeitszeitButton.visibility = View.VISIBLE
        pauseToggleIcon.visibility = View.VISIBLE
        pauseBeendenButton.visibility = View.GONE

        updateDate(isWorking)
        disableWithCountdown(
            startArbeitszeitButton,
            3,
            getString(com.example.trackitall.R.string.arbeitszeit_beenden)
        )
    }

    // 🔹 📌 Logging innerhalb der pausen_log.txt

    private fun logPauseEvent(eventType: String, millis: Long) {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val datum = dateFormat.format(Date(millis))
        val uhrzeit = timeFormat.format(Date(millis))
        val logEntry = "$datum; $eventType; $uhrzeit"
        val logFile = File(requireContext().filesDir, "pausen_log.txt")
        val existingLines =
            if (logFile.exists()) logFile.readLines().toMutableList() else mutableListOf()
        val aufbewarungsZeitraumInTage = Calendar.getInstance()
        aufbewarungsZeitraumInTage.add(Calendar.DAY_OF_YEAR, -PAUSEN_LOG_KEEP_DAYS)
        val grenzDatum = aufbewarungsZeitraumInTage.time

        // The cutoff keeps the current time of day, but a parsed date is midnight, so an entry
        // dated exactly 90 days back is dropped. Lines whose date cannot be parsed are kept.
        val updatedLines = existingLines.filter { line ->
            try {
                val eintragsDatum =
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(line.split(";")[0].trim())
                eintragsDatum != null && !eintragsDatum.before(grenzDatum)
            } catch (e: Exception) {
                true
            }
        }.toMutableList()
        updatedLines.add(logEntry)
        // The whole file is rewritten on every event, so old entries are pruned each time a pause
        // starts or stops.
        logFile.writeText(updatedLines.joinToString("\n"))
    }

    private fun generateArbeitsBloeckeForDate(date: LocalDate): List<Pair<String, String>> {
        val logDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val logFile = File(logDir, "azb_log.txt")

        val pausenFile = File(requireContext().filesDir, "pausen_log.txt")

        if (!logFile.exists()) {
            Log.w("generateArbeitsBloeckeForDate", "azb_log.txt nicht gefunden!")
            return emptyList()
        }

        if (!pausenFile.exists()) {
            Log.w("generateArbeitsBloeckeForDate", "pausen_log.txt nicht gefunden!")
            return emptyList()
        }

        val inputFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
        val dateString = date.format(inputFormatter)
        val isoDateStr = date.toString()

        val azbLines = logFile.readLines()
        val pausenLines = pausenFile.readLines()

        // Only the first Start and the first Stop line of the day are used; later ones are
        // ignored.
        val arbeitsStart = azbLines.firstOrNull { it.startsWith("Start; $dateString") }
            ?.split(";")?.getOrNull(2)?.trim()

        val arbeitsStopp = azbLines.firstOrNull { it.startsWith("Stop; $dateString") }
            ?.split(";")?.getOrNull(2)?.trim()

        if (arbeitsStart.isNullOrBlank() || arbeitsStopp.isNullOrBlank()) {
            Log.d(
                "generateArbeitsBloeckeForDate",
                "Keine gültigen Start/Stop-Zeiten für $dateString gefunden."
            )
            return emptyList()
        }

        val startTime = LocalTime.parse(arbeitsStart)
        val stoppTime = LocalTime.parse(arbeitsStopp)

        // Pause lines are matched by the ISO prefix yyyy-MM-dd written by logPauseEvent, while the
        // azb lines use dd.MM.yyyy. Only lines with exactly three fields are kept, mapped to
        // (event type, HH:mm).
        val pausen = pausenLines
            .filter { it.startsWith(isoDateStr) }
            .mapNotNull {
                val parts = it.split(";").map { p -> p.trim() }
                if (parts.size == 3) parts[1] to parts[2] else null
            }

        // Only logged; processing continues, and with no complete pause the result is a single
        // block from start to stop.
        if (pausen.size<2)
        {
            //nur eine pause oder weniger
            Log.d("generateArbeitsBloeckeForDate","Weniger als eine vollständige Pause erkannt.")
        }

        val bloecke: MutableList<Pair<String, String>> = mutableListOf()
        var currentStart = startTime

        val maxIndex = pausen.size - 1
        //2-er schritte und nur wenn pausen->size gross genug (die div 2 in der suche)
        for (i in 0..maxIndex step 2) {
            // With an odd number of pause entries the last one has no partner, so a pause that is
            // still running adds no break and the final block runs on to the work stop time.
            if (i + 1 >= pausen.size) break // Sicherstellen, dass mindestens 2 Pausen existieren

            val pauseStart = LocalTime.parse(pausen[i].second)
            val pauseEnde = LocalTime.parse(pausen[i + 1].second)

            bloecke.add(currentStart.toString() to pauseStart.toString())
            currentStart = pauseEnde
        }

        bloecke.add(currentStart.toString() to stoppTime.toString())

        Log.d("generateArbeitsBloeckeForDate", "Arbeitsblöcke für $dateString: $bloecke")
        return bloecke
    }

    // 🔹 📌 Lade Einstellungen
    private suspend fun loadSettingsAsync(): Map<String, String> {
        // Reads the settings on the IO dispatcher so the caller's thread is not blocked by storage
        // access.
        return withContext(Dispatchers.IO) {
            loadSettings()
        }
    }

    // 🔹 📌 Top Card Helper
    private fun updateTopCardState() {
        if (isWorkdayFinishedToday()) {
            binding.topCard.isEnabled = false
            // A greyed card at 60 % opacity marks the finished day.
            binding.topCard.alpha = 0.6f
            // An empty listener makes taps do nothing while the workday is finished.
            binding.Button.setOnClickListener { }
            binding.iconPauseToggle.isEnabled = false
            binding.textAbgeschlossenHinweis.visibility = View.VISIBLE
            binding.textAbgeschlossenHinweis.isSelected = true
        } else {
            binding.topCard.isEnabled = true
            binding.topCard.alpha = 1f
            binding.Button.isEnabled = true
            binding.iconPauseToggle.isEnabled = true
            binding.textAbgeschlossenHinweis.visibility = View.GONE
        }
    }
}
