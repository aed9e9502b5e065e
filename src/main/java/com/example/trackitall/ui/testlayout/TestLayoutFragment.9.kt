package com.example.trackitall.ui.testlayout

import android.content.Context
import android.os.Environment
import android.util.Log
import androidx.fragment.app.Fragment
import com.itextpdf.kernel.geom.Rectangle
import com.itextpdf.kernel.pdf.canvas.PdfCanvas
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

class TestLayoutFragment : Fragment() {

    private fun drawBorders(
        canvas: PdfCanvas,
        rect: com.itextpdf.kernel.geom.Rectangle,
        borders: org.json.JSONObject
    ) {
        // Saving and restoring the state keeps the line width changes out of later drawing.
        canvas.saveState()

        // Jede Seite zeichnet ihre Linie auf dem übergebenen Rechteck
        val sides = listOf(
            "top" to { r: Rectangle -> canvas.moveTo(r.left.toDouble(), r.top.toDouble()).lineTo(r.right.toDouble(), r.top.toDouble()) },
            "bottom" to { r: Rectangle -> canvas.moveTo(r.left.toDouble(), r.bottom.toDouble()).lineTo(r.right.toDouble(), r.bottom.toDouble()) },
            "left" to { r: Rectangle -> canvas.moveTo(r.left.toDouble(), r.bottom.toDouble()).lineTo(r.left.toDouble(), r.top.toDouble()) },
            "right" to { r: Rectangle -> canvas.moveTo(r.right.toDouble(), r.bottom.toDouble()).lineTo(r.right.toDouble(), r.top.toDouble()) }
        )

        for ((side, drawStroke) in sides) {
            // getJSONObject throws if a side is missing, so all four keys are required.
            val b = borders.getJSONObject(side)
            val visible = b.getBoolean("visible")
            if (visible) {
                val w = b.getDouble("width").toFloat()
                canvas.setLineWidth(w)
                drawStroke(rect)
                // Each side is stroked on its own so that its width applies only to that side.
                canvas.stroke()
            }
        }
        canvas.restoreState()
    }

    fun getWeekdayShort(dateStr: String): String {
        // Input that does not parse returns "?" instead of throwing.
        return try {
            val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMAN)
            val localDate = java.time.LocalDate.parse(dateStr, formatter)
            localDate.dayOfWeek.getDisplayName(java.time.format.TextStyle.SHORT, Locale.GERMAN)
        } catch (_: Exception) {
            "?"
        }
    }


    private fun generateArbeitsBloeckeForDate(date: LocalDate): List<Pair<String, String>> {
        val azbFile = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")
        val pausenFile = File(requireContext().filesDir, "pausen_log.txt")


        // Both files must exist. Without the pause log even a day with no pauses yields no blocks.
        if (!azbFile.exists()) {
            Log.w("generateArbeitsBloeckeForDate", "azb_log.txt nicht gefunden!")
            return emptyList()
        }
        if (!pausenFile.exists()) {
            Log.w("generateArbeitsBloeckeForDate", "pausen_log.txt nicht gefunden!")
            return emptyList()
        }

        val datumStr = date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        val datumIso = date.toString()
        val azbLines = azbFile.readLines()
        val pausenLines = pausenFile.readLines()

        // Start/Stop für den Tag aus azb_log.txt holen (Format: "Start; dd.MM.yyyy; HH:mm")
        val start = azbLines.firstOrNull { it.startsWith("Start; $datumStr") }
            ?.split(";")?.getOrNull(2)?.trim()
        val stop = azbLines.firstOrNull { it.startsWith("Stop; $datumStr") }
            ?.split(";")?.getOrNull(2)?.trim()
        if (start.isNullOrBlank() || stop.isNullOrBlank()) {
            Log.d("generateArbeitsBloeckeForDate", "Keine gültigen Start/Stop-Zeiten für $datumStr gefunden.")
            return emptyList()
        }

        // LocalTime.parse throws on malformed times, and this method does not catch that.
        val startTime = LocalTime.parse(start)
        val stopTime = LocalTime.parse(stop)

        // Pausen für den Tag aus pausen_log.txt filtern (Format: "yyyy-MM-dd; <Art>; HH:mm")
        val pausenPunkte = pausenLines.filter { it.startsWith(datumIso) }
            .mapNotNull {
                val parts = it.split(";").map { p -> p.trim() }
                if (parts.size == 3) Pair(parts[1], parts[2]) else null
            }

        // Warnung, wenn keine vollständige Pause vorliegt (Blöcke werden nur für vollständige Pausen berechnet!)
        if (pausenPunkte.size < 2) {
            Log.d("generateArbeitsBloeckeForDate", "Weniger als eine vollständige Pause erkannt.")
        }

        val arbeitsBloecke = mutableListOf<Pair<String, String>>()
        var currentStart = startTime

        if (pausenPunkte.isNotEmpty()) {
            // Es gibt mindestens eine Pause. Immer nur vollständige Paare berechnen!
            for (i in 0..pausenPunkte.lastIndex step 2) {
                if (i + 1 < pausenPunkte.size) {
                    val pauseStart = LocalTime.parse(pausenPunkte[i].second)
                    val pauseStop = LocalTime.parse(pausenPunkte[i + 1].second)
                    arbeitsBloecke.add(Pair(currentStart.toString(), pauseStart.toString()))
                    currentStart = pauseStop
                } else {
                    // Ungerade Anzahl Pausen, letztes Pausenpaar ignorieren
                    break
                }
            }
            arbeitsBloecke.add(Pair(currentStart.toString(), stopTime.toString()))
        } else {
            // Keine Pausen am Tag → ein durchgehender Block von Start bis Stop
            arbeitsBloecke.add(Pair(currentStart.toString(), stopTime.toString()))
        }

        Log.d("generateArbeitsBloeckeForDate", "Arbeitsblöcke für $datumStr: $arbeitsBloecke")
        return arbeitsBloecke
    }

    // Erzeugt eine temporäre Kopie der PDF im App-Cache für den Viewer
    private fun copyPdfToCacheForViewer(context: Context, pdfPath: String): String? {
        return try {
            val src = File(pdfPath)
            // The fixed name means each call overwrites the previous copy. The method returns null
            // if copying fails.
            val dst = File(context.cacheDir, "pdfview_temp.pdf")
            src.copyTo(dst, overwrite = true)
            dst.absolutePath
        } catch (e: Exception) {
            logToTextView("❌ Fehler beim Kopieren der PDF: ${e.message}")
            null
        }
    }

    fun formatHoursMinutes(hours: Double): String {
        val h = hours.toInt()
        // E.g. 7.5 gives "7:30".
        val m = ((hours - h) * 60).roundToInt()
        return String.format("%d:%02d", h, m)
    }

    fun loadPauseRules(context: Context): List<Pair<Double, Double>> {
        val logFile = File(context.filesDir, "settings_log.txt")
        if (!logFile.exists()) return emptyList()
        val lines = logFile.readLines()
        val pauseLine = lines.firstOrNull { it.startsWith("Pausenregelungen=") } ?: return emptyList()
        val raw = pauseLine.removePrefix("Pausenregelungen=")
        return raw.split(";").mapNotNull {
            // Only the first "=" splits an entry, so the pause part may not contain another "=".
            // Entries with a non-numeric side are dropped.
            val split = it.split("=", limit = 2).map { it.trim() }
            if (split.size == 2) {
                // "Std." und "Std" und "h" vor dem Konvertieren entfernen
                val minTime = split[0]
                    .replace("Std.", "")
                    .replace("Std", "")
                    .replace("h", "")
                    .trim()
                    .toDoubleOrNull()
                val pause = split[1]
                    .replace("h", "")
                    .replace("Pause", "")
                    .trim()
                    .toDoubleOrNull()
                if (minTime == null || pause == null) null else minTime to pause
            } else null
        }.sortedBy { it.first }
    }

    fun calculateTotalWorkTime(
        arbeitsBloecke: List<Pair<String, String>>,
        startTime: String?,
        endTime: String?,
        manualPauseEnabled: Boolean,
        noBreakDeduction: Boolean,
        pauseRules: List<Pair<Double, Double>>
    ): Double {
        // Manual mode sums the blocks and applies no pause rules. Blocks that fail to parse add
        // nothing. With no blocks it falls through to start and end.
        if (manualPauseEnabled && arbeitsBloecke.isNotEmpty()) {
            return arbeitsBloecke.fold(0.0) { acc, (start, stop) ->
                try {
                    val s = java.time.LocalTime.parse(start)
                    val e = java.time.LocalTime.parse(stop)
                    acc + java.time.Duration.between(s, e).toMinutes().toDouble() / 60.0
                } catch (_: Exception) { acc }
            }
        }
        if (!startTime.isNullOrBlank() && !endTime.isNullOrBlank()) {
            try {
                val start = LocalTime.parse(startTime)
                val stop = LocalTime.parse(endTime)
                // Minutes are truncated, so seconds are lost. An end before the start yields a
                // negative duration.
                val workedHours = Duration.between(start, stop).toMinutes().toDouble() / 60.0
                if (noBreakDeduction) return workedHours
                // Rules must be sorted by ascending threshold: each rule that is reached replaces
                // the previous value, so the last reached one wins and deductions never add up.
                // E.g. rules (6.0, 0.5) and (9.0, 0.75) with 9.5 h worked deduct 0.75.
                val pauseMinutes = pauseRules.fold(0.0) { acc, (minH, abzug) ->
                    if (workedHours >= minH) abzug else acc
                }
                return maxOf(0.0, workedHours - pauseMinutes)
            } catch (e: Exception) {
                Log.e("AZB", "Fehler bei Zeitberechnung: $startTime-$endTime : ${e.message}")
                return 0.0
            }
        }
        return 0.0
    }

    fun calculateSollstunden(context: Context, year: Int, month: Int): Double {
        // Lade Einstellungen
        val settings = loadSettings(context)
        val beschaeftigungsgrad = settings["Beschäftigungsgrad in %"]?.toDoubleOrNull() ?: 100.0
        val wochenstunden = settings["Wochenstunden laut Arbeitsvertrag"]?.toDoubleOrNull() ?: 40.0
        // Berechnung Arbeitstag mit Rundung auf Viertelstunde (15 Min)
        val stundenArbeitstag = (wochenstunden / 5.0 * 4.0).let { Math.round(it) / 4.0 }
        // Lade Feiertage (Date-String im Format dd.MM.yyyy)
        val feiertagsFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")
        val dateFormat = java.text.SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN)
        val monthYear = java.text.SimpleDateFormat("MM.yyyy", Locale.GERMAN).apply {
            String.format(Locale.GERMANY, "%02d.%d", month, year)
        }
        val feiertage = mutableSetOf<String>()
        val feiertagsLines = if (feiertagsFile.exists()) feiertagsFile.readLines().filter { it.isNotBlank() } else listOf()
        feiertagsLines.forEach {
            val parts = it.split("; ")
            // Only lines with exactly four "; "-separated fields count. The date must be in
            // dd.MM.yyyy to match the formatted calendar days.
            if (parts.size == 4 && parts[0] == "Feiertag") {
                val dateStr = parts[1]
                feiertage.add(dateStr)
            }
        }
        // Alle Tage des Monats bestimmen
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month - 1)
        // Day 1 is set before asking for the month length, so today's day of the month cannot roll
        // the date into the following month.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        var arbeitstage = 0
        for (day in 1..daysInMonth) {
            calendar.set(Calendar.DAY_OF_MONTH, day)
            val dateStr = dateFormat.format(calendar.time)
            val weekday = calendar.get(Calendar.DAY_OF_WEEK)
            val istWochenende = (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY)
            if (!istWochenende && !feiertage.contains(dateStr)) {
                arbeitstage++
            }
        }
        // E.g. 21 workdays × 7.75 h × 80 % = 130.2 h.
        val sollstundenMonat = arbeitstage * stundenArbeitstag * (beschaeftigungsgrad / 100.0)
        // Sollstunden auf zwei Nachkommastellen gerundet zurückgeben
        return Math.round(sollstundenMonat * 100.0) / 100.0
    }
}
