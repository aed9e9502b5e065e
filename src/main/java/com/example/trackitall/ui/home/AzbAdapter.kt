/*
 * Binds a list of daily work-time entries to expandable cards in a RecyclerView. onBindViewHolder
 * resolves the day type and the start and end times, taking them from the work blocks when needed,
 * and derives a break from hour thresholds in settings_log.txt. It then fills either a per-block
 * table or the standard start/end/break/total fields, both read from the "AppSettings"
 * preferences. Both paths end in ladeDetails, which reads the comment and activity text from app
 * files on the IO dispatcher. The result is written back to the card only if it still shows the
 * same date.
 */
package com.example.trackitall.ui.home

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.example.trackitall.R
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * eintraege is indexed directly by adapter position. context serves for preferences, files, the
 * lifecycle scope used by ladeDetails and creating table rows.
 */
class AzbAdapter(
    private val eintraege: List<AzbEntry>,
    private val context: Context
) : RecyclerView.Adapter<AzbAdapter.AzbViewHolder>() {

    /**
     * Looks up each child view of azb_card_view once per inflated card, so recycled cards reuse
     * the references.
     */
    class AzbViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val datumText: TextView = view.findViewById(R.id.textDatumOben)
        val start: TextView = view.findViewById(R.id.textStart)
        val ende: TextView = view.findViewById(R.id.textEnd)
        val pause: TextView = view.findViewById(R.id.textPause)
        val gesamt: TextView = view.findViewById(R.id.textGesamt)
        val code: TextView = view.findViewById(R.id.textCode)
        val kommentar: TextView = view.findViewById(R.id.textKommentar)
        val info: TextView = view.findViewById(R.id.textInfo)
        val editButton: TextView = view.findViewById(R.id.azbEdit)
        val statusTextView: TextView = view.findViewById(R.id.textStatus)
        val typIcon: TextView = view.findViewById(R.id.textTypIcon)
        /**
         * Emptied and refilled with one header row plus one row per work block in multi-block
         * mode; hidden otherwise.
         */
        val multiBlockTable: TableLayout = view.findViewById(R.id.tableMultiBlock)
        val tableHeader: TableRow = view.findViewById(R.id.tableHeaderRow)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AzbViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.azb_card_view, parent, false)
        return AzbViewHolder(view)
    }

    override fun onBindViewHolder(holder: AzbViewHolder, position: Int) {
        val eintrag = eintraege[position]
        val actualDay = eintrag.date.dayOfWeek
        val typ = eintrag.typ

        // A day stored as "Wochenende" that falls Monday to Friday is shown as "Leer", which the
        // status shows as a red "Fehlender Eintrag" with the warning icon. All other types pass
        // through unchanged.
        val finalTyp = if (typ == "Wochenende" &&
            actualDay != DayOfWeek.SATURDAY &&
            actualDay != DayOfWeek.SUNDAY
        ) {
            Log.w("AzbAdapter", "Typ-Korrektur: ${eintrag.date} war fälschlich als Wochenende markiert.")
            "Leer"
        } else {
            eintrag.typ
        }

        Log.d("AzbAdapter", "\uD83D\uDCA1 Lade Eintrag: ${eintrag.date} – ${eintrag.startTime} bis ${eintrag.endTime}")
        val tableHeader = holder.itemView.findViewById<TableRow>(R.id.tableHeaderRow)
        // Preferences are read on every bind, so a changed setting shows up as soon as a card is
        // rebound.
        val prefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        val manualPauseEnabled = prefs.getBoolean("ManualPauseEnabled", false)

        Log.d("AzbAdapter", "manualPauseEnabled: $manualPauseEnabled – Blöcke: ${eintrag.arbeitsBloecke}")

        // Expansion state lives only in the details view's visibility; the listener flips it and
        // swaps the arrow drawable to match.
        holder.itemView.findViewById<LinearLayout>(R.id.headerLayout).setOnClickListener {
            val details = holder.itemView.findViewById<LinearLayout>(R.id.detailsLayout)
            val arrow = holder.itemView.findViewById<ImageView>(R.id.arrowToggle)
            if (details.visibility == View.VISIBLE) {
                details.visibility = View.GONE
                arrow.setImageResource(android.R.drawable.arrow_down_float)
            } else {
                details.visibility = View.VISIBLE
                arrow.setImageResource(android.R.drawable.arrow_up_float)
            }
        }

        // Fallback-Logik für Start/Endzeit aus Arbeitsblöcken, falls nötig
        var startTimeStr = eintrag.startTime
        var endTimeStr = eintrag.endTime

        // Prüfen ob Start- oder Endzeit leer ist (null, leer, whitespace)
        if (startTimeStr.isNullOrBlank() || endTimeStr.isNullOrBlank()) {
            if (eintrag.arbeitsBloecke.isNotEmpty()) {
                startTimeStr = eintrag.arbeitsBloecke.first().first
                endTimeStr = eintrag.arbeitsBloecke.last().second
                Log.d("AzbAdapter", "\u26A0\uFE0F Fallback-Zeiten aus Blöcken: $startTimeStr – $endTimeStr")
            }
        }

        // **Gesamt-Arbeitszeit berechnen (VOR multiblock!)**
        var gesamtZeit = 0.0
        // An unparsable time leaves gesamtZeit at 0.0, so the rule lookup then finds no break. If
        // the end is earlier than the start, Duration.between is negative and so is the result.
        try {
            if (!startTimeStr.isNullOrBlank() && !endTimeStr.isNullOrBlank()) {
                val start = LocalTime.parse(startTimeStr)
                val ende = LocalTime.parse(endTimeStr)
                gesamtZeit = java.time.Duration.between(start, ende).toMinutes() / 60.0
            }
        } catch (e: Exception) {
            gesamtZeit = 0.0
        }

        val noBreak = prefs.getBoolean("NoBreakDeduction", false)
        // The break is derived from the gross time, so it must be computed before either display
        // path uses it.
        val pauseGezaehlt = if (noBreak) 0.0 else calculateBreakTime(gesamtZeit)

        // **Edit-Button**
        holder.editButton.setOnClickListener {
            val context = holder.itemView.context
            val datum = eintrag.date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
            val dialog = EditAzbDialog(
                context,
                datum,
                finalTyp,
                startTimeStr,
                endTimeStr,
                pauseGezaehlt.toString(),
                datum
            )
            dialog.show()
        }


        // **Multi-Block-Tabelle**
        if (manualPauseEnabled && eintrag.arbeitsBloecke.isNotEmpty()) {
            val weekday = eintrag.date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.GERMAN)
            val formattedDate = eintrag.date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
            holder.datumText.text = "$weekday, $formattedDate"

            // The standard time fields are hidden here, and the standard path below makes them
            // visible again, which a recycled card needs.
            holder.start.visibility = View.GONE
            holder.ende.visibility = View.GONE
            holder.pause.visibility = View.GONE
            holder.gesamt.visibility = View.GONE

            tableHeader.visibility = View.GONE
            holder.multiBlockTable.visibility = View.VISIBLE
            // A recycled card still holds rows from its previous entry, so the table is cleared
            // before rows are added.
            holder.multiBlockTable.removeAllViews()

            // Header-Zeile
            val headerRow = TableRow(context)
            val cellParams = TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            listOf("Beginn", "Ende", "Dauer").forEach { title ->
                val cell = TextView(headerRow.context).apply {
                    layoutParams = cellParams
                    text = title
                    setPadding(8, 6, 8, 6)
                    setTextColor(Color.BLACK)
                    setTypeface(null, Typeface.BOLD)
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                }
                headerRow.addView(cell)
            }
            holder.multiBlockTable.addView(headerRow)

            var summeStunden = 0.0

            // Each block is parsed on its own. A block with an unparsable time is logged and
            // skipped, adding neither a row nor its hours to the sum.
            for ((start, ende) in eintrag.arbeitsBloecke) {
                try {
                    val startTime = LocalTime.parse(start)
                    val endTime = LocalTime.parse(ende)
                    val dauerStd = Duration.between(startTime, endTime).toMinutes() / 60.0
                    summeStunden += dauerStd

                    // Gemeinsame Layout-Parameter für alle Zellen dieser Zeile
                    val blockCellParams = TableRow.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1f
                    )
                    val row = TableRow(context)
                    row.layoutParams = TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT
                    )

                    val startCell = TextView(row.context).apply {
                        layoutParams = blockCellParams

                        text = start
                        setPadding(8, 4, 8, 4)
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                        setTextColor(Color.BLACK)
                    }
                    row.addView(startCell)

                    val endCell = TextView(row.context).apply {
                        layoutParams = blockCellParams
                        text = ende
                        setPadding(8, 4, 8, 4)
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                        setTextColor(Color.BLACK)
                    }
                    row.addView(endCell)

                    val dauerCell = TextView(row.context).apply {
                        layoutParams = blockCellParams
                        // Dauer in Minuten berechnen
                        val dauerMinuten = Duration.between(startTime, endTime).toMinutes().toInt()
                        val stunden = dauerMinuten / 60
                        val minuten = dauerMinuten % 60
                        // Locale.ROOT keeps ASCII digits; 210 minutes gives "3:30".
                        text = String.format(Locale.ROOT, "%d:%02d", stunden, minuten)
                        setPadding(8, 4, 8, 4)
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                        setTextColor(Color.BLACK)
                    }
                    row.addView(dauerCell)

                    holder.multiBlockTable.addView(row)
                } catch (e: Exception) {
                    Log.e("AzbAdapter", "Fehler beim Parsen der Arbeitsblöcke", e)
                }
            }

            // The hour sum is converted back to whole minutes. For example, blocks of 4.0 and 3.5
            // hours give 450 minutes, which becomes "7 Std. 30 Min.".
            val gesamtMinuten = (summeStunden * 60).toInt()
            val formattedStunden = gesamtMinuten / 60
            val formattedMinuten = gesamtMinuten % 60
            val gesamtText = "$formattedStunden Std. $formattedMinuten Min."

            // Block mode derives its status from the raw type rather than finalTyp. A weekday
            // marked "Wochenende" (day values 1–5) becomes "Normal", which falls to the default
            // status branch and shows the block total.
            val status = if (eintraege[position].typ == "Wochenende") {
                if (eintraege[position].date.dayOfWeek.value < 6) "Normal" else "Wochenende"
            } else {
                eintraege[position].typ
            }

            updateStatusTextView(holder.statusTextView, status, gesamtText)
            updateTypeIcon(holder.typIcon, status)

            Log.d("AzbAdapter", "\u2705 Manueller Block: ${eintraege[position].date} – Typ=$status – $gesamtText Std.")
            ladeDetails(holder, formattedDate, eintrag)
            return
        }

        // **Standardanzeige**
        listOf(holder.start, holder.ende, holder.pause, holder.gesamt).forEach { it.visibility = View.VISIBLE }
        holder.multiBlockTable.visibility = View.GONE
        prefs.getBoolean("ShowPauseInReport", true)
        // When this setting is true (the default) and a break applies, the displayed end time is
        // moved earlier by the break.
        val includePause = prefs.getBoolean("UseActualEndTime", true)

        val weekday = eintrag.date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.GERMAN)
        val formattedDate = eintrag.date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        holder.datumText.text = "$weekday, $formattedDate"

        holder.start.text = startTimeStr ?: "-"

        // Formatting uses the default locale, so the decimal separator follows the device; 0.5
        // shows as "0.50 Std" or "0,50 Std".
        holder.pause.text = if (noBreak || pauseGezaehlt <= 0.0) {
            "-"
        } else {
            "%.2f Std".format(pauseGezaehlt)
        }

        // With break deduction off, the raw end is shown. For example, an end of 17:00 with a
        // 0.75-hour break shows 16:15.
        holder.ende.text = when {
            endTimeStr == null -> "-"
            noBreak -> endTimeStr
            includePause -> subtractBreakTime(endTimeStr, pauseGezaehlt)
            else -> endTimeStr
        }

        // Pause nur abziehen, wenn der Pausenabzug aktiv ist
        val gesamtStd = if (!startTimeStr.isNullOrBlank() && !endTimeStr.isNullOrBlank()) {
            val start = LocalTime.parse(startTimeStr)
            val ende = LocalTime.parse(endTimeStr)
            val brutto = Duration.between(start, ende).toMinutes() / 60.0
            val netto = if (noBreak) brutto else brutto - pauseGezaehlt
            formatHoursAndMinutes(netto)
        } else {
            "-"
        }

        holder.gesamt.text = gesamtStd
        holder.code.text = eintrag.code ?: "-"
        holder.kommentar.text = eintrag.kommentar ?: ""
        holder.info.text = eintrag.info ?: ""

        // gesamtStd always carries a unit or is "-", so the status shows it without appending
        // another unit.
        updateStatusTextView(holder.statusTextView, finalTyp, gesamtStd)
        updateTypeIcon(holder.typIcon, finalTyp)

        val typIcon = holder.itemView.findViewById<TextView>(R.id.textTypIcon)
        typIcon.text = when (finalTyp) {
            "Krankheit" -> "\uD83D\uDE91"
            "Urlaub" -> "\uD83C\uDFD6\uFE0F"
            "Feiertag" -> "\uD83C\uDFDB\uFE0F"
            "Wochenende" -> "\uD83C\uDF07"
            "Leer" -> "\u26A0\uFE0F"
            "Überzeit" -> "\u23F1\uFE0F"
            else -> "\u2692\uFE0F"
        }

        // Runs after datumText is set, because the loaders compare against that text before
        // writing.
        ladeDetails(holder, formattedDate, eintrag)
    }

    /** Kommentar und Tätigkeiten des Tages nachladen; ohne Datei bleiben die des Eintrags. */
    private fun ladeDetails(holder: AzbViewHolder, formattedDate: String, eintrag: AzbEntry) {
        // Kommentar nachladen
        (context as? LifecycleOwner)?.lifecycleScope?.launch {
            val kommentararbeit = withContext(Dispatchers.IO) {
                var kommentar = eintrag.kommentar ?: ""
                try {
                    // The file name uses the card's date with dots replaced by dashes, giving the
                    // form details_dd-MM-yyyy.txt. The whole file, trimmed, replaces the entry's
                    // comment.
                    val file = File(context.filesDir, "azb_details/details_${formattedDate.replace(".", "-")}.txt")
                    if (file.exists()) {
                        kommentar = file.readText().trim()
                    }
                } catch (e: Exception) {
                    Log.e("AzbAdapter", "Fehler beim Laden Kommentar", e)
                }
                kommentar
            }
            // The holder may show another day by now.
            if (holder.datumText.text.endsWith(formattedDate)) holder.kommentar.text = kommentararbeit
        }

        // Tätigkeiten nachladen
        (context as? LifecycleOwner)?.lifecycleScope?.launch {
            val taetigkeit = withContext(Dispatchers.IO) {
                var taetigkeit = eintrag.info ?: ""
                try {
                    val file = File(context.filesDir, "azb_details_log.txt")
                    if (file.exists()) {
                        // Only the first line that starts with the date followed by a space or "|"
                        // is used. This prefix test prevents matching a longer token that begins
                        // with the same date.
                        file.readLines().firstOrNull {
                            it.startsWith("$formattedDate ") || it.startsWith("$formattedDate|")
                        }?.let { zeile ->
                            val pattern = Regex("Tätigkeiten:\\s*(.+?)(\\||$)")
                            val match = pattern.find(zeile)
                            taetigkeit = match?.groupValues?.get(1)?.trim() ?: ""
                        }
                    }
                } catch (e: Exception) {
                    Log.e("AzbAdapter", "Fehler beim Laden Tätigkeiten", e)
                }
                taetigkeit
            }

            // The same date check as for the comment keeps a slow read from overwriting a card
            // rebound to another day.
            if (holder.datumText.text.endsWith(formattedDate)) holder.info.text = taetigkeit
        }
    }

    override fun getItemCount(): Int = eintraege.size

    /**
     * The special types show a fixed label and style. All other types show the total, adding "
     * Std." only when the value has no unit yet; a null total shows as empty.
     */
    private fun updateStatusTextView(textView: TextView, typ: String, totalHours: String?) {
        when (typ) {
            "Urlaub" -> setStatusText(textView, "Urlaub", "#444444", Typeface.NORMAL)
            "Feiertag" -> setStatusText(textView, "Feiertag", "#444444", Typeface.NORMAL)
            "Krankheit" -> setStatusText(textView, "Krankheit", "#444444", Typeface.NORMAL)
            "Überzeit" -> setStatusText(textView, "Überzeit", "#444444", Typeface.NORMAL)
            "Wochenende" -> setStatusText(textView, "Wochenende", "#666666", Typeface.ITALIC)
            "Leer" -> setStatusText(textView, "Fehlender Eintrag", "#D32F2F", Typeface.ITALIC)
            else -> {
                // Zeige Gesamtzeit aus totalHours an, außer bei den speziellen Typen oben
                val text = when {
                    totalHours == null -> ""
                    // Values already carrying a unit, and "-" for a day without an end, are shown
                    // as is; all others get " Std." appended.
                    totalHours.contains("Min") || totalHours.endsWith("Std.") || totalHours == "-" -> totalHours // Minuten -> direkt anzeigen
                    else -> "$totalHours Std." // Einheit anhängen
                }
                setStatusText(textView, text, "#444444", Typeface.NORMAL)
            }
        }
    }

    /**
     * parseColor expects a "#RRGGBB"-style string; each caller here passes a literal of that form.
     */
    private fun setStatusText(textView: TextView, text: String, color: String, typeface: Int) {
        textView.text = text
        textView.setTextColor(android.graphics.Color.parseColor(color))
        textView.setTypeface(null, typeface)
    }
    /**
     * The mapping matches the one in onBindViewHolder; unknown types, including "Normal", get the
     * work icon.
     */
    private fun updateTypeIcon(textView: TextView, typ: String) {
        val icon = when (typ) {
            "Urlaub" -> "\uD83C\uDFD6\uFE0F"
            "Feiertag" -> "\uD83C\uDFDB\uFE0F"
            "Krankheit" -> "\uD83D\uDE91"
            "Überzeit" -> "\u23F1\uFE0F"
            "Wochenende" -> "\uD83C\uDF07"
            "Leer" -> "\u26A0\uFE0F"
            else -> "\u2692\uFE0F" // normale Arbeit
        }
        textView.text = icon
    }

    /**
     * The rules are sorted by ascending threshold. The loop keeps the break of the last threshold
     * the work time reaches and stops at the first one it does not. For example, with rules 6=0.5
     * and 9=0.75, 7.5 hours gives 0.5. With no rules or a time below every threshold, the result
     * is 0.0.
     */
    private fun calculateBreakTime(workTime: Double): Double {
        // The settings file is read anew on every call, with no caching between binds.
        val rules = loadPauseRules()
        var breakTime = 0.0
        for ((hours, pause) in rules) {
            if (workTime >= hours) {
                breakTime = pause
            } else break
        }
        return breakTime
    }

    /**
     * Reads the "Pausenregelungen" property as ";"-separated "hours=break" pairs, for example "6
     * Std.=0.5h;9=0.75". Unit words are stripped before parsing. Pairs without "=" or with
     * non-numeric parts are dropped, and a missing file or key gives an empty list.
     */
    private fun loadPauseRules(): List<Pair<Double, Double>> {
        val file = File(context.filesDir, "settings_log.txt")
        if (!file.exists()) return emptyList()

        // Loading through an InputStreamReader with UTF-8 lets the file hold non-Latin-1 text,
        // unlike Properties.load on a raw stream.
        val settings = Properties().apply { InputStreamReader(FileInputStream(file), Charsets.UTF_8).use { load(it) } }
        val pauseString = settings.getProperty("Pausenregelungen") ?: return emptyList()
        return pauseString.split(";").mapNotNull { entry ->
            val parts = entry.split("=", limit = 2).map { it.trim() }
            if (parts.size == 2) {
                val workTime = parts[0].replace("Std.", "").replace("Std", "").replace("h", "").trim().toDoubleOrNull()
                val breakTime = parts[1].replace("h", "").replace("Pause", "").trim().toDoubleOrNull()
                if (workTime != null && breakTime != null) workTime to breakTime else null
            } else null
        }.sortedBy { it.first }
    }

    /**
     * Whole break minutes are subtracted, truncating any fraction, and LocalTime wraps past
     * midnight, so 00:15 minus 0.5 hours gives 23:45. An unparsable end is returned unchanged.
     */
    private fun subtractBreakTime(endTime: String, breakHours: Double): String {
        return try {
            val end = LocalTime.parse(endTime)
            val breakDuration = Duration.ofMinutes((breakHours * 60).toLong())
            val endWithPause = end.minus(breakDuration)
            endWithPause.format(DateTimeFormatter.ofPattern("HH:mm"))
        } catch (e: Exception) {
            endTime
        }
    }

    /**
     * Converts the pause text to a Duration and subtracts it from the end time, returning HH:mm.
     * Any parse failure is printed and the original end is returned.
     */
    private fun calculateEndTimeWithPause(endTime: String, pause: String): String {
        return try {
            val endLocalTime = LocalTime.parse(endTime)
            val pauseDuration = parsePauseDuration(pause)
            val newEndTime = endLocalTime.minus(pauseDuration)
            newEndTime.format(DateTimeFormatter.ofPattern("HH:mm"))
        } catch (e: Exception) {
            e.printStackTrace()
            endTime
        }
    }

    /**
     * The text is split at "h": "1h 30min" gives 1 hour plus 30 minutes, and "2h" gives 2 hours.
     * Text without "h", such as "45min", is read whole as hours, and the resulting
     * NumberFormatException reaches the caller.
     */
    private fun parsePauseDuration(pause: String): Duration {
        val cleaned = pause.replace(" ", "").lowercase()
        val pattern = cleaned.split("h")
        var duration = Duration.ZERO
        if (pattern.isNotEmpty() && pattern[0].isNotEmpty()) {
            duration = duration.plusHours(pattern[0].toLong())
        }
        if (pattern.size > 1 && pattern[1].isNotEmpty()) {
            val minutesPart = pattern[1].replace("min", "").replace("m", "")
            if (minutesPart.isNotEmpty()) {
                duration = duration.plusMinutes(minutesPart.toLong())
            }
        }
        return duration
    }

    /**
     * Hours are truncated to whole minutes, and zero parts are omitted. For example, 7.25 gives "7
     * Std. 15 Min.", 8.0 gives "8 Std." and 0.0 gives "0 Min.".
     */
    private fun formatHoursAndMinutes(hours: Double): String {
        val totalMinutes = (hours * 60).toInt()
        val h = totalMinutes / 60
        val m = totalMinutes % 60
        return when {
            h > 0 && m > 0 -> "$h Std. $m Min."
            h > 0 -> "$h Std."
            else -> "$m Min."
        }
    }
}
