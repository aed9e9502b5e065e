/*
 * Builds a month's travel-expense table from work-time log files, lets the user correct single
 * days and turns the result into a PDF that can be previewed, signed and mailed. onViewCreated
 * first copies and re-sorts the logs and installs the place database. setupCalendar then merges
 * logged Start/Stop pairs with per-day overrides, markTravelPurposes assigns arrival, overnight
 * and departure days with full or half allowances, and fetchAllCountries looks up each entry's
 * country before the month's entries reach TravelTableAdapter. Corrections go to
 * reisekosten_override.txt keyed by date, and every rebuild lets these overrides win over logged
 * days. Country lookups are started one entry per call of fetchAllCountriesProcessNext, each on
 * its own thread, with a shared index and a loading dialog that stays up until the index passes
 * the last entry.
 */
package com.example.trackitall.ui.reisekosten

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Geocoder
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.trackitall.R
import com.example.trackitall.ui.util.applyTheme
import com.github.gcacace.signaturepad.views.SignaturePad
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.time.LocalDate
import java.time.Month
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import java.util.Properties
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the screen state between rebuilds: the selected month, the entries on display and the
 * adapter, which setupCalendar replaces on every rebuild rather than updating. Most methods call
 * requireContext(), so they may only run while the fragment is attached.
 */
class ReisekostenFragment : Fragment() {

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException,
     * as for the other lateinit fields.
     */
    internal lateinit var travelTableRecyclerView: RecyclerView
    private lateinit var monthButton1: Button
    private lateinit var monthButton2: Button
    private lateinit var monthButton3: Button
    private lateinit var submitButton: Button
    /**
     * Set only by setupTableWithWorkDays, which runs once the country lookups for a month have
     * finished; showEmailDialog reads it, so the submit button relies on at least one finished
     * rebuild.
     */
    internal lateinit var travelTableAdapter: TravelTableAdapter

    /**
     * Starts at the current month and changes only through the month buttons; the save in
     * showEditEntryDialog rebuilds this month.
     */
    private var selectedMonth: YearMonth = YearMonth.now()
    /**
     * Only the days of the selected month, without the seven buffer days on each side that
     * setupCalendar uses for classification.
     */
    var displayedTravelEntries: List<TravelEntry> = emptyList()
    /**
     * Kept so hideLoadingDialog can reach the dialog from the end of the lookup chain.
     */
    private var loadingDialog: AlertDialog? = null

    private fun showLoadingDialog() {
        // Returns early while a dialog is showing, so a second call during a running lookup chain
        // does not stack a second dialog over the first.
        if (loadingDialog?.isShowing == true) return

        val builder = AlertDialog.Builder(requireContext())
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_loading, null)
        builder.setView(dialogView)
        // Not cancelable, so only hideLoadingDialog closes it; the back key cannot dismiss it
        // while lookups run.
        builder.setCancelable(false)
        loadingDialog = builder.create()
        // Transparent window background, so only the inflated loading layout is visible.
        loadingDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        loadingDialog?.show()
    }

    /**
     * Does nothing if no dialog was ever created; the reference stays, and a later
     * showLoadingDialog builds a new one because isShowing is false after dismiss.
     */
    internal fun hideLoadingDialog() {
        loadingDialog?.dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reisekosten, container, false)
    }

    /**
     * Turns the pre-sorted azb_log.txt into one TravelEntry per working day: each adjacent
     * Start/Stop pair gives a day whose from and to come from the location logs, with purpose
     * "Normal", an empty country and the full allowance. Pairs of vacation, sickness, holiday or
     * overtime type and pairs that fail to parse are left out.
     */
    private fun getWorkDaysFromLogs(): List<TravelEntry> {
        val workDays = mutableListOf<TravelEntry>()

        Log.d("DEBUG_WORKDAYS", "Starte Verarbeitung der Arbeitszeit-Logs...")

        // azb_log.txt and azb_geolog.txt are in the app's external documents folder, the location
        // log in internal storage.
        val azbLogFile = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")
        val locationLogFile = requireContext().filesDir.resolve("arbeitszeit_location_log.txt")
        val geoLogFile = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_geolog.txt")

        // Without azb_log.txt there are no days at all, even if the location logs exist.
        if (!azbLogFile.exists()) {
            return emptyList()
        }

        // Other lines are dropped before pairing, so the indices below count only Start and Stop
        // lines.
        val azbLines = azbLogFile.readLines().filter { it.startsWith("Start") || it.startsWith("Stop") }
        // Places of edited days come first, then those the home screen logs as "…; Location: <Ort>".
        val locationLines = listOf(locationLogFile, geoLogFile).filter { it.exists() }
            .flatMap { it.readLines() }.map { it.replace("; Location: ", "; Normal; ") }

        // Read once per call rather than once per entry.
        val vollerSpesensatz = getVollerSpesensatzFromSettings()

        // Each Start directly followed by a Stop is a pair. The file is sorted into Start/Stop
        // pairs in onViewCreated before the first call; single lines stay between the pairs.
        for (i in azbLines.indices) {
            // The loop steps one line at a time, not two, so a Stop is also tried as a start and
            // rejected by the check below. Trace: for Start A, Stop A, Start B, Stop B the indices
            // 0 and 2 give pairs, 1 is rejected and 3 has no following line.
            val startLine = azbLines.getOrNull(i) ?: continue
            val stopLine = azbLines.getOrNull(i + 1) ?: continue

            if (!startLine.startsWith("Start") || !stopLine.startsWith("Stop")) {
                Log.d("DEBUG_WORKDAYS", "⚠️ Ungültiges Paar übersprungen: $startLine + $stopLine")
                continue
            }

            try {
                val startParts = startLine.split(";")
                val stopParts = stopLine.split(";")

                // Field 1 holds the date and field 3 the event type; a line with fewer than four
                // ';' fields throws here and the pair is skipped by the catch below.
                val dateStr = startParts[1].trim()
                val startEventType = startParts[3].trim().lowercase()
                val stopEventType = stopParts[3].trim().lowercase()

                // The comparison is on the trimmed, lowercased type, so "Urlaub" and " URLAUB "
                // both skip the day; a special type on either half is enough.
                if (startEventType in listOf("urlaub", "krankheit", "feiertag", "überzeit") ||
                    stopEventType in listOf("urlaub", "krankheit", "feiertag", "überzeit")) {
                    Log.d("DEBUG_WORKDAYS", "Übersprungen wegen Sonderfall: $dateStr -> Start: $startEventType, Stop: $stopEventType")
                    continue
                }

                // A plain substring test on the whole line, and the first hit wins; since
                // locationLines lists arbeitszeit_location_log.txt lines before azb_geolog.txt
                // lines, the former win for the same date.
                val startLocationLine = locationLines.firstOrNull { it.contains(dateStr) && it.contains("Start") }
                val stopLocationLine = locationLines.firstOrNull { it.contains(dateStr) && it.contains("Stop") }

                // An empty string means no location line was found for the date; "Unbekannt" means
                // a line was found but had no fifth field.
                val startLocation = getLocationFromLogEntry(startLocationLine)
                val stopLocation = getLocationFromLogEntry(stopLocationLine)

                // The date is parsed only after the location search, with pattern dd.MM.yyyy; a
                // malformed date throws DateTimeParseException and drops the pair.
                val date = LocalDate.parse(dateStr, DateTimeFormatter.ofPattern("dd.MM.yyyy"))

                // country stays empty here; fetchCountryForEntry fills it later during
                // setupCalendar.
                val newEntry = TravelEntry(
                    date = date,
                    purpose = "Normal",
                    from = startLocation,
                    to = stopLocation,
                    country = "",
                    rate = vollerSpesensatz
                )

                Log.d("DEBUG_WORKDAYS", "✅ Hinzugefügt: $dateStr von $startLocation nach $stopLocation")

                workDays.add(newEntry)

            } catch (e: Exception) {
                Log.e("DEBUG_WORKDAYS", "❗Fehler beim Verarbeiten: $startLine + $stopLine", e)
            }
        }

        // Returned in the order of WorkDaysDateComparator.
        return workDays.sortedWith(WorkDaysDateComparator())
    }

    /**
     * Rewrites azb_log.txt so each Start is directly followed by the Stop it belongs to, which
     * getWorkDaysFromLogs relies on when pairing adjacent lines. A Stop pairs with the most recent
     * pending Start; every other line is kept as a single line with its own date, and the whole
     * list is sorted with AzbLogPairDateComparator before being written back.
     */
    private fun sortAzbLogWithPairs(context: Context) {
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")

        if (!file.exists()) {
            Log.e("AZB_SORT", "azb_log.txt nicht gefunden!")
            return
        }

        val lines = file.readLines()
        val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")

        val startStopPairs = mutableListOf<Triple<LocalDate, String, String>>()
        val specialLines = mutableListOf<Pair<LocalDate, String>>()

        var currentStart: String? = null

        for (line in lines) {
            when {
                // A Start line is checked first, so a line starting with "Start" never reaches the
                // other branches.
                line.startsWith("Start") -> {
                    // A Start that gets no Stop before the next Start is kept as a single line.
                    currentStart?.let { runCatching { specialLines.add(LocalDate.parse(it.split(";")[1].trim(), formatter) to it) } }
                    currentStart = line
                }
                // A Stop pairs only when a Start is pending, and the pair takes the Start's date:
                // a Start on 31.03.2024 followed by a Stop dated 01.04.2024 is filed under 31
                // March. A Stop without a pending Start falls through to the last branch.
                line.startsWith("Stop") && currentStart != null -> {
                    try {
                        val startParts = currentStart.split(";")
                        val date = LocalDate.parse(startParts[1].trim(), formatter)
                        startStopPairs.add(Triple(date, currentStart, line))
                        currentStart = null
                    } catch (e: Exception) {
                        // On failure the pending Start is dropped and this Stop is not added, so
                        // neither line appears in the rewritten file.
                        Log.e("AZB_SORT", "Fehler beim Verarbeiten von Start/Stop: $currentStart | $line", e)
                        currentStart = null
                    }
                }
                else -> {
                    try {
                        val parts = line.split(";")
                        val date = LocalDate.parse(parts[1].trim(), formatter)
                        specialLines.add(date to line)
                    } catch (e: Exception) {
                        Log.e("AZB_SORT", "Fehler beim Verarbeiten von Spezialzeile: $line", e)
                        // A line without a parseable date is kept under LocalDate.MIN, the
                        // earliest representable date; blank lines are dropped here.
                        if (line.isNotBlank()) specialLines.add(LocalDate.MIN to line)
                    }
                }
            }
        }

        // A Start still pending at the end of the file is kept as a single line.
        if (currentStart != null) {
            try {
                val parts = currentStart.split(";")
                val date = LocalDate.parse(parts[1].trim(), formatter)
                specialLines.add(date to currentStart)
                Log.d("AZB_SORT", "Einzelner Start-Eintrag behalten: $currentStart")
            } catch (e: Exception) {
                Log.e("AZB_SORT", "Fehler beim Verarbeiten von Einzelstart: $currentStart", e)
            }
        }

        val combined = mutableListOf<Pair<LocalDate, String>>()

        // Each pair contributes both lines under the Start's date, Start first.
        for ((date, start, stop) in startStopPairs) {
            combined.add(date to start)
            combined.add(date to stop)
        }

        combined.addAll(specialLines)

        // sortedWith is a stable sort, so lines the comparator treats as equal keep the order
        // built here: each Start before its Stop, and pairs before the single lines of the same
        // day.
        val sortedLines = combined.sortedWith(AzbLogPairDateComparator()).map { it.second }

        // Each line is written with a trailing newline, including the last one.
        file.writeText(sortedLines.joinToString("") { "$it\n" })

        Log.d("AZB_SORT", "azb_log.txt erfolgreich mit allen Einträgen nach Datum sortiert!")
    }

    /**
     * Rewrites arbeitszeit_location_log.txt grouped by date in ascending order, and within each
     * date Start lines first, then Stop lines, then all others. Lines holding a Stop followed by a
     * Start are split in two first.
     */
    private fun sortArbeitszeitLogWithPairs(context: Context) {
        val file = File(context.filesDir, "arbeitszeit_location_log.txt")

        if (!file.exists()) {
            Log.e("ARBEITSZEIT_SORT", "arbeitszeit_location_log.txt nicht gefunden!")
            return
        }

        // Schritt 1: Lese alle Zeilen
        val rawLines = file.readLines()

        // Schritt 2: Trenne alle „Stop … Start …“-Sonderfälle auf
        val lines = mutableListOf<String>()
        for (line in rawLines) {
            // Triggers when a line contains both words and the first "Start" comes after the first
            // "Stop"; the split point is the first "Start" after that "Stop". Example: "Stop;
            // 01.03.2024; … Start; 02.03.2024; …" becomes two trimmed lines, one per event.
            if (line.contains("Stop") && line.contains("Start") && line.indexOf("Start") > line.indexOf("Stop")) {
                // Sonderfall: Stop und Start hintereinander → aufsplitten
                val splitIndex = line.indexOf("Start", line.indexOf("Stop") + 1)
                val firstPart = line.substring(0, splitIndex).trim()
                val secondPart = line.substring(splitIndex).trim()
                lines.add(firstPart)
                lines.add(secondPart)
            } else {
                lines.add(line)
            }
        }

        val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
        val grouped = mutableMapOf<LocalDate, MutableList<String>>()

        for (line in lines) {
            try {
                // Field 1, trimmed, must parse as dd.MM.yyyy; a line with fewer than two fields,
                // or with another date format, is not written back, the latter with a log entry.
                val parts = line.split(";").map { it.trim() }
                if (parts.size >= 2) {
                    val date = LocalDate.parse(parts[1], formatter)
                    grouped.getOrPut(date) { mutableListOf() }.add(line)
                }
            } catch (e: Exception) {
                Log.e("ARBEITSZEIT_SORT", "Fehler beim Verarbeiten der Zeile: $line", e)
            }
        }

        // Ascending dates; inside a date the three filters keep the file order of each group.
        val sortedDates = grouped.keys.sorted()
        val sortedLines = mutableListOf<String>()

        for (date in sortedDates) {
            val entries = grouped[date] ?: continue
            val startLines = entries.filter { it.startsWith("Start") }
            val stopLines = entries.filter { it.startsWith("Stop") }
            val others = entries.filter { !it.startsWith("Start") && !it.startsWith("Stop") }

            sortedLines.addAll(startLines)
            sortedLines.addAll(stopLines)
            sortedLines.addAll(others)
        }

        // Joined with "\n" and, unlike azb_log.txt, without a trailing newline.
        file.writeText(sortedLines.joinToString("\n"))
        Log.d("ARBEITSZEIT_SORT", "arbeitszeit_location_log.txt erfolgreich sortiert!")
    }

    /**
     * Returns field 4 of a ';'-separated log line, trimmed. Example: "Start; 01.03.2024; 07:00;
     * Normal; Bern" gives "Bern"; null gives "" and a line with fewer than five fields gives
     * "Unbekannt".
     */
    private fun getLocationFromLogEntry(logEntry: String?): String {
        if (logEntry == null) return ""
        return logEntry.split(";").getOrNull(4)?.trim() ?: "Unbekannt"
    }

    private fun shortenLocation(name: String, maxLength: Int = 10): String {
        return if (name.length > maxLength) {
            name.take(maxLength.coerceAtLeast(3) - 3) + "..."
        } else {
            name
        }
    }

    /**
     * Assigns purposes and allowances to a list of consecutive days in four passes, so adjacent
     * indices must be adjacent dates, as setupCalendar provides. Days found in overrides are
     * skipped by each check that changes a day. The returned list is new, but its TravelEntry
     * objects are the caller's and are changed in place.
     */
    internal fun markTravelPurposes(
        entries: List<TravelEntry>,
        overrides: Map<LocalDate, TravelEntry>
    ): List<TravelEntry> {
        val result = entries.sortedWith(TravelEntryDateComparator()).toMutableList()

        // 1. Passe 1: Standardwerte setzen
        for (entry in result) {
            // Pass 1: every logged day ("Normal") without override becomes "Übernachtung", and a
            // zero rate is then replaced by the full allowance. An overridden day keeps "Normal".
            val hasOverride = overrides.containsKey(entry.date)
            if (entry.purpose == "Normal" && !hasOverride) {
                entry.purpose = "Übernachtung"
                if (entry.rate == 0.0) entry.rate = getVollerSpesensatzFromSettings()
            }
        }

        // Read once for the passes below; a missing settings file gives 0.0 and empty place names.
        val half = getHalberSpesensatzFromSettings()
        val home = getHeimatortFromSettings()
        val hotel = getUebernachtungsortFromSettings()

        // 2. Dienstperioden bestimmen
        val betriebszeitIndices = result.mapIndexedNotNull { i, e ->
            if (e.rate > 0.0) i else null
        }

        // A service period is a run of adjacent indices with a positive rate. Example: rates 0,
        // 30, 30, 0, 30 give indices 1, 2, 4 and periods [1, 2] and [4]. The periods are fixed
        // here, before the gap pass changes any rate.
        val dienstperioden = mutableListOf<MutableList<Int>>()
        var aktPeriode = mutableListOf<Int>()
        for (i in betriebszeitIndices.indices) {
            // The first index always opens a period; a gap in the indices closes the current one.
            if (i == 0 || betriebszeitIndices[i] == betriebszeitIndices[i - 1] + 1) {
                aktPeriode.add(betriebszeitIndices[i])
            } else {
                if (aktPeriode.isNotEmpty()) dienstperioden.add(aktPeriode)
                aktPeriode = mutableListOf(betriebszeitIndices[i])
            }
        }
        // Closes the last period, which the loop leaves open.
        if (aktPeriode.isNotEmpty()) dienstperioden.add(aktPeriode)

        // 👉 Betriebsbedingte Übernachtungen innerhalb von Dienstperioden
        for (i in 1 until result.size - 1) {
            // Covers indices 1 to size-2, because the first and last day lack a neighbour on one
            // side; those two keep whatever flag they had.
            val prev = result[i - 1]
            val current = result[i]
            val next = result[i + 1]

            val currentHasOverride = overrides.containsKey(current.date)
            val prevHasOverride = overrides.containsKey(prev.date)
            val nextHasOverride = overrides.containsKey(next.date)

            // A blank, unpaid day between two paid days. Example: Friday and Sunday paid, Saturday
            // empty: Saturday becomes "Übernachtung" at the default overnight place with the half
            // allowance and gets isBetriebsbedingteUebernachtung set.
            val isBetweenDienstDays = prev.rate > 0.0 &&
                    next.rate > 0.0 &&
                    current.rate == 0.0 &&
                    current.purpose.isBlank()

            // An override on the day itself or on either neighbour blocks the change.
            val shouldBeOverriddenFreely =
                !currentHasOverride && !prevHasOverride && !nextHasOverride

            // Since the filled day now has the half rate, the pause checks below see it as paid
            // when half is above zero: for periods [5] and [7] with day 6 filled, period [7] gets
            // no Anreise and period [5] no Abreise.
            if (isBetweenDienstDays && shouldBeOverriddenFreely) {
                current.purpose = "Übernachtung"
                current.rate = half
                current.from = hotel
                current.to = hotel
                current.isBetriebsbedingteUebernachtung = true
            } else {
                // Every other inner day gets the flag cleared, so flags from an earlier run on the
                // same objects do not survive.
                current.isBetriebsbedingteUebernachtung = false
            }
        }

        // 3. Anreise-Erkennung
        for (period in dienstperioden) {
            val firstIdx = period.first()
            val dayBefore = result.getOrNull(firstIdx - 1)
            val twoDaysBefore = result.getOrNull(firstIdx - 2)
            val isFirstDayManuallyOverridden = overrides.containsKey(result[firstIdx].date)

            // A pause before means the two days before the period both have rate 0, a missing day
            // counting as 0. Example: a period starting at index 1 has index 0 as dayBefore and no
            // twoDaysBefore.
            val hadPauseBefore = (dayBefore?.rate ?: 0.0) == 0.0 && (twoDaysBefore?.rate ?: 0.0) == 0.0

            // When the period starts at index 0 there is no day before it, dayBefore is null, and no
            // Anreise is set.
            if (hadPauseBefore && dayBefore?.purpose?.isBlank() == true && !overrides.containsKey(dayBefore.date) && !isFirstDayManuallyOverridden) {
                // The arrival goes on the blank, non-overridden day before the period, travelling
                // from the home town to the default overnight place with the half allowance.
                dayBefore.purpose = "Anreise"
                dayBefore.rate = half
                dayBefore.from = home
                dayBefore.to = hotel
            }
        }

        // 4. Abreise-Erkennung
        for (period in dienstperioden) {
            val lastIdx = period.last()
            // A pause after means the next two days are unpaid; with only one day left that day
            // alone decides, and a period ending on the last day always counts as followed by a
            // pause.
            val hadPauseAfter = when {
                lastIdx + 2 < result.size -> result[lastIdx + 1].rate == 0.0 && result[lastIdx + 2].rate == 0.0
                lastIdx + 1 < result.size -> result[lastIdx + 1].rate == 0.0
                else -> true
            }

            val isLastDayOverridden = overrides.containsKey(result[lastIdx].date)

            // Unlike the arrival, the departure replaces the last paid day itself: its purpose
            // becomes "Abreise", its rate half and its destination the home town, while from
            // stays. A one-day period can thus get an arrival the day before and become a
            // departure itself.
            if (hadPauseAfter && !isLastDayOverridden) {
                val lastDay = result[lastIdx]
                lastDay.purpose = "Abreise"
                lastDay.rate = half
                lastDay.to = home
            }
        }

        return result
    }

    /**
     * Overwrites azb_log_copy.txt in internal storage with the current azb_log.txt; a missing
     * source or failed copy is only logged.
     */
    private fun copyAzbLogToInternal() {
        val sourceFile = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")
        val targetFile = File(requireContext().filesDir, "azb_log_copy.txt")

        if (sourceFile.exists()) {
            try {
                sourceFile.copyTo(targetFile, overwrite = true)
                Log.d("CopyAZB", "azb_log.txt erfolgreich kopiert nach: ${targetFile.absolutePath}")
            } catch (e: Exception) {
                Log.e("CopyAZB", "Fehler beim Kopieren der Datei", e)
            }
        } else {
            Log.w("CopyAZB", "azb_log.txt existiert nicht zum Kopieren!")
        }
    }

    private fun saveTravelEntryToFile(entry: TravelEntry) {
        val file = File(requireContext().filesDir, "arbeitszeit_location_log.txt")
        if (!file.exists()) return

        val lines = file.readLines().toMutableList()
        val formattedDate = entry.date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))

        val startIndex = lines.indexOfFirst { it.contains("; $formattedDate;") && it.startsWith("Start") }
        val stopIndex = lines.indexOfFirst { it.contains("; $formattedDate;") && it.startsWith("Stop") }

        if (startIndex != -1) {
            val startParts = lines[startIndex].split(";").toMutableList()
            startParts[4] = entry.from
            lines[startIndex] = startParts.joinToString(";")
        }
        if (stopIndex != -1) {
            val stopParts = lines[stopIndex].split(";").toMutableList()
            stopParts[4] = entry.to
            lines[stopIndex] = stopParts.joinToString(";")
        }
        file.writeText(lines.joinToString("\n"))
    }

    private fun setupTableWithWorkDays(workDays: List<TravelEntry>) {
        // toMutableList copies the list, not the entries, so the adapter works on the same
        // TravelEntry objects as displayedTravelEntries.
        travelTableAdapter = TravelTableAdapter(workDays.toMutableList(), this)

        travelTableRecyclerView.adapter = travelTableAdapter
    }

    /**
     * Loads the whole properties file in UTF-8 on every call and returns the trimmed "Heimatort"
     * value, or "" when the file or key is missing.
     */
    private fun getHeimatortFromSettings(): String {
        val settingsFile = File(requireContext().filesDir, "settings_log.txt")
        if (!settingsFile.exists()) return ""
        return Properties().apply { settingsFile.reader(Charsets.UTF_8).use { load(it) } }.getProperty("Heimatort")?.trim() ?: ""
    }

    /**
     * Same for "StandardUebernachtungsort", the place markTravelPurposes uses for overnight stays
     * and as arrival destination.
     */
    private fun getUebernachtungsortFromSettings(): String {
        val settingsFile = File(requireContext().filesDir, "settings_log.txt")
        if (!settingsFile.exists()) return ""
        return Properties().apply { settingsFile.reader(Charsets.UTF_8).use { load(it) } }.getProperty("StandardUebernachtungsort")?.trim() ?: ""
    }

    /**
     * Copies the bundled asset to the app's database path only if no file exists there yet; an
     * existing file is never replaced. It must run before the first lookup: openOrCreateDatabase
     * would otherwise create an empty file at that path, and this check would then skip the copy.
     */
    fun copyDatabaseIfNeeded(context: Context, dbName: String) {
        val dbFile = File(context.getDatabasePath(dbName).path)
        if (!dbFile.exists()) {
            dbFile.parentFile?.mkdirs()
            context.assets.open(dbName).use { inputStream ->
                FileOutputStream(dbFile).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
        }
    }

    private fun getCountryCodeFromDatabase(locationName: String): String {
        if (locationName.isBlank()) return ""
        val db = requireContext().openOrCreateDatabase("ortsdaten.db", Context.MODE_PRIVATE, null)
        val cursor: Cursor = db.rawQuery(
            "SELECT land FROM orte WHERE ort = ? COLLATE NOCASE LIMIT 1",
            arrayOf(locationName)
        )

        var code = ""
        if (cursor.moveToFirst()) {
            val rawCountry = cursor.getString(0)
            code = when (rawCountry.lowercase(Locale.getDefault())) {
                "deutschland" -> "DE"
                "germany" -> "DE"
                "österreich" -> "AT"
                "austria" -> "AT"
                "schweiz" -> "CH"
                "switzerland" -> "CH"
                else -> ""
            }
        }

        cursor.close()
        db.close()
        return code
    }

    /**
     * Takes focus away from the focused view, so any focus-loss handling in the table runs before
     * showEmailDialog reads the adapter's entries.
     */
    private fun saveCurrentFocusChanges() {
        val view = requireActivity().currentFocus
        view?.clearFocus()
    }

    /**
     * Order matters: the logs are copied and sorted before setupCalendar reads them, and the
     * database is copied before the first country lookup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The copy is taken before sortAzbLogWithPairs rewrites azb_log.txt, so it holds the file
        // as it was before sorting.
        copyAzbLogToInternal()
        sortAzbLogWithPairs(requireContext())
        sortArbeitszeitLogWithPairs(requireContext())

        copyDatabaseIfNeeded(requireContext(), "ortsdaten.db")

        monthButton1 = view.findViewById(R.id.monthButton1)
        monthButton2 = view.findViewById(R.id.monthButton2)
        monthButton3 = view.findViewById(R.id.monthButton3)
        submitButton = view.findViewById(R.id.submitButton)
        travelTableRecyclerView = view.findViewById(R.id.travelTableRecyclerView)
        travelTableRecyclerView.layoutManager =
            LinearLayoutManager(requireContext())
        // setupMonthButtons must run first, because the click handlers and
        // getButtonForSelectedMonth read the month back from the button text.
        setupMonthButtons()
        setupCalendar(selectedMonth)

        // Each month button parses its own label, updates selectedMonth, rebuilds the table and
        // highlights itself.
        monthButton1.setOnClickListener {
            selectedMonth = getMonthFromButton(monthButton1)
            setupCalendar(selectedMonth)
            updateButtonColors(monthButton1)
        }

        monthButton2.setOnClickListener {
            selectedMonth = getMonthFromButton(monthButton2)
            setupCalendar(selectedMonth)
            updateButtonColors(monthButton2)
        }

        monthButton3.setOnClickListener {
            selectedMonth = getMonthFromButton(monthButton3)
            setupCalendar(selectedMonth)
            updateButtonColors(monthButton3)
        }

        submitButton.setOnClickListener {
            saveCurrentFocusChanges()
            showEmailDialog()
        }

        view.findViewById<Button>(R.id.submitButton).applyTheme()

        // The list of earlier reports is built once per view creation and shows at most three
        // files.
        val container = view.findViewById<LinearLayout>(R.id.previousReportsContainer)
        val abrechnungen = getLastThreeAbrechnungen(requireContext())

        container.removeAllViews()

        for (file in abrechnungen) {
            val button = Button(requireContext()).apply {
                text = "📄 ${file.name}"
                textSize = 14f
                // Padding here and margins below are in pixels, not dp.
                setPadding(30, 20, 30, 20)

                applyTheme()

                setOnClickListener {
                    openPdf(requireContext(), file)
                }
            }

            val layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(0, 10, 0, 10)

            container.addView(button, layoutParams)
        }
    }

    /**
     * Copies the PDF to one fixed file in the cache directory, overwriting the previous copy, and
     * returns its absolute path, or null if the source is missing or the copy fails.
     */
    internal fun copyPdfToCacheForViewer(context: Context, pdfFilePath: String): String? {
        val sourceFile = File(pdfFilePath)
        if (!sourceFile.exists()) {
            Log.e("WebView", "PDF existiert nicht: $pdfFilePath")
            return null
        }

        val cacheFile = File(context.cacheDir, "cached_viewer.pdf")

        try {
            sourceFile.inputStream().use { input ->
                cacheFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            Log.d("WebView", "PDF erfolgreich für Viewer kopiert: ${cacheFile.absolutePath}")
            return cacheFile.absolutePath
        } catch (e: Exception) {
            Log.e("WebView", "Fehler beim Kopieren der PDF für Viewer", e)
            return null
        }
    }

    /**
     * Generates the PDF from the table's current entries, records arrival and departure days, and
     * opens a dialog with recipient, subject and message prefilled from the settings plus a
     * preview of the PDF. Send, sign and open actions are attached to the dialog's buttons.
     */
    private fun showEmailDialog() {
        val context = requireContext()
        val layoutInflater = LayoutInflater.from(context)
        val dialogView = layoutInflater.inflate(R.layout.dialog_email, null)

        val fieldsContainer = dialogView.findViewById<LinearLayout>(R.id.emailFieldsContainer)
        val toggleHeader = dialogView.findViewById<View>(R.id.emailToggleHeader)
        val toggleIcon = dialogView.findViewById<ImageView>(R.id.emailToggleIcon)
        val pdfWebView = dialogView.findViewById<WebView>(R.id.pdfWebView)

        // The mail fields and the preview take turns: showing one hides the other, and the icon
        // switches between the down and up arrow.
        toggleHeader.setOnClickListener {
            val isVisible = fieldsContainer.visibility == View.VISIBLE

            fieldsContainer.visibility = if (isVisible) View.GONE else View.VISIBLE
            pdfWebView.visibility = if (isVisible) View.VISIBLE else View.GONE

            toggleIcon?.setImageResource(
                if (isVisible) android.R.drawable.arrow_down_float
                else android.R.drawable.arrow_up_float
            )
        }

        val emailEditText = dialogView.findViewById<EditText>(R.id.emailEditText)
        val subjectEditText = dialogView.findViewById<EditText>(R.id.subjectEditText)
        val messageEditText = dialogView.findViewById<EditText>(R.id.messageEditText)
        val attachmentTextView = dialogView.findViewById<TextView>(R.id.attachmentTextView)
        val openPdfButton = dialogView.findViewById<Button>(R.id.buttonOpenPdf)
        val sendButton = dialogView.findViewById<Button>(R.id.buttonSend)
        val cancelButton = dialogView.findViewById<Button>(R.id.buttonCancel)
        val signButton = dialogView.findViewById<Button>(R.id.buttonSign)

        val travelEntries = travelTableAdapter.getCurrentEntries()

        // A new PDF is generated on every opening of the dialog, from the entries the adapter
        // holds at that moment.
        val pdfFile = ReisekostenPdfGenerator.generate(context, travelEntries)
        // Written while the dialog opens, whether or not the mail is sent later.
        saveReisezeitenLog(travelEntries)
        attachmentTextView.text = "Anhang: ${pdfFile.name}"

        // The subject defaults to the file name without ".pdf".
        val defaultSubject = pdfFile.name.removeSuffix(".pdf")

        val settingsFile = File(context.filesDir, "settings_log.txt")
        val props = Properties()
        if (settingsFile.exists()) {
            // Read as a properties file in UTF-8 so keys and values with umlauts survive.
            settingsFile.inputStream().use { input ->
                props.load(InputStreamReader(input, Charsets.UTF_8))
            }
        }

        // A missing key or settings file leaves the field empty.
        val defaultRecipient = props.getProperty("Standard-Empfänger-Email", "")
        val defaultMessage = props.getProperty("Standard-Email-Text", "")

        emailEditText.setText(defaultRecipient)
        subjectEditText.setText(defaultSubject)
        messageEditText.setText(defaultMessage)

        pdfWebView.settings.javaScriptEnabled = true
        pdfWebView.settings.allowFileAccess = true

        val cachedPdfPath = copyPdfToCacheForViewer(requireContext(), pdfFile.absolutePath)

        if (cachedPdfPath != null) {
            pdfWebView.settings.apply {
                javaScriptEnabled = true
                allowFileAccess = true
                allowContentAccess = true
                domStorageEnabled = true
                allowFileAccessFromFileURLs = true
                allowUniversalAccessFromFileURLs = true
            }

            // The viewer page is loaded from the app's pdfjs assets and gets the cached copy's
            // path as its file parameter.
            val url = "file:///android_asset/pdfjs/web/viewer.html?file=file://${cachedPdfPath}"
            Log.d("WebViewPfad", "Lade PDF-Viewer mit: $url")
            pdfWebView.loadUrl(url)
        } else {
            Toast.makeText(requireContext(), "PDF-Vorschau konnte nicht geladen werden", Toast.LENGTH_SHORT).show()
        }
         Log.d("WebViewPfad", "Lade PDF unter Pfad: ${pdfFile.absolutePath}")

        // Not cancelable: only the cancel button and the objects given the dialog below can close
        // it.
        val dialog = android.app.AlertDialog.Builder(context)
            .setView(dialogView)
            .setCancelable(false)
            .create()

        val pdfUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.provider",
            pdfFile
        )
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(pdfUri, "application/pdf")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Builds a content URI through the FileProvider authority "<package>.provider" and lets
        // the user choose a viewer; read permission goes with the intent.
        openPdfButton.setOnClickListener {
            val context = requireContext()
            val pdfUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.provider",
                pdfFile
            )
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(pdfUri, "application/pdf")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            try {
                startActivity(Intent.createChooser(intent, "PDF öffnen mit..."))
            } catch (e: Exception) {
                Toast.makeText(context, "Keine App gefunden, um PDF zu öffnen", Toast.LENGTH_SHORT).show()
            }
        }

        // ShareClickListener gets the three inputs rather than their text, so the values can be
        // read when the button is pressed.
        sendButton.setOnClickListener(ShareClickListener(emailEditText, subjectEditText, messageEditText, context, pdfFile, this, dialog))

        cancelButton.setOnClickListener {
            dialog.dismiss()
        }

        // showSignatureDialog takes a (File) -> Unit, so SignatureFileHandler is invoked with the
        // saved PNG after the signature dialog closes.
        signButton.setOnClickListener {
            // PDF mit Unterschrift neu erzeugen und Vorschau aktualisieren
            showSignatureDialog(SignatureFileHandler(context, this, pdfWebView, attachmentTextView))
        }

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setDimAmount(0.5f) // Optional: halbtransparenter Hintergrund

        dialog.show()

        val displayMetrics = resources.displayMetrics
        val dialogWindow = dialog.window
        dialogWindow?.attributes = dialog.window?.attributes?.apply {
            // Set after show(): 90 % of the screen width, e.g. 972 px on a screen 1080 px wide.
            width = (displayMetrics.widthPixels * 0.9).toInt()
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * Shows a non-cancelable signature pad. Save with an empty pad only shows a toast; otherwise
     * the signature is written as a PNG with transparent background to a new, timestamped file in
     * the cache directory, the dialog closes and the callback receives the file.
     */
    private fun showSignatureDialog(onSignatureSaved: (File) -> Unit) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_signature, null)
        val signaturePad = dialogView.findViewById<SignaturePad>(R.id.signaturePad)
        val btnSave = dialogView.findViewById<Button>(R.id.btnSave)
        val btnClear = dialogView.findViewById<Button>(R.id.btnClear)

        val dialog = android.app.AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .setCancelable(false)
            .create()

        btnClear.setOnClickListener { signaturePad.clear() }
        btnSave.setOnClickListener {
            if (signaturePad.isEmpty) {
                Toast.makeText(requireContext(), "Bitte unterschreiben", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val bitmap = signaturePad.transparentSignatureBitmap
            val file = File(requireContext().cacheDir, "unterschrift_${System.currentTimeMillis()}.png")

            // PNG is lossless, so the quality value 100 has no effect on the output.
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }

            // Dismissed before the callback, so the callback runs with the pad already closed.
            dialog.dismiss()
            onSignatureSaved(file)
        }

        dialog.show()
    }

    /**
     * Labels the buttons with the current month and the two before it, and highlights the first,
     * which matches the initial selectedMonth.
     */
    private fun setupMonthButtons() {
        val currentMonth = YearMonth.now()
        val previousMonth = currentMonth.minusMonths(1)
        val twoMonthsAgo = currentMonth.minusMonths(2)

        monthButton1.text = formatMonthButtonText(currentMonth)
        monthButton2.text = formatMonthButtonText(previousMonth)
        monthButton3.text = formatMonthButtonText(twoMonthsAgo)

        updateButtonColors(monthButton1)
    }

    /**
     * Full German month name, a newline and the year, e.g. "März\n2024"; getMonthFromButton
     * depends on this exact shape.
     */
    private fun formatMonthButtonText(yearMonth: YearMonth): String {
        val monthName = yearMonth.month.getDisplayName(TextStyle.FULL, Locale.GERMANY)
        val year = yearMonth.year
        return "$monthName\n$year"
    }

    /**
     * Resets all three buttons first, so exactly one is highlighted afterwards.
     */
    private fun updateButtonColors(selectedButton: Button) {
        val defaultColor = ContextCompat.getColor(requireContext(), R.color.purple_500)
        val selectedColor = ContextCompat.getColor(requireContext(), R.color.green)

        monthButton1.setBackgroundColor(defaultColor)
        monthButton2.setBackgroundColor(defaultColor)
        monthButton3.setBackgroundColor(defaultColor)

        selectedButton.setBackgroundColor(selectedColor)
    }

    /**
     * Reverses formatMonthButtonText: "Dezember\n2023" gives 2023-12. A label without exactly one
     * line break gives the current month, an unknown month name gives January, and a year that is
     * not a number throws NumberFormatException.
     */
    private fun getMonthFromButton(button: Button): YearMonth {
        val parts = button.text.toString().split("\n")
        if (parts.size != 2) {
            Log.e("ReisekostenFragment", "Unerwartetes Format des Monats-Buttons: ${button.text}")
            return YearMonth.now()
        }

        val monthName = parts[0].trim()
        val yearString = parts[1].trim()

        val month = getMonthFromName(monthName) ?: Month.JANUARY
        val year = yearString.toInt()

        return YearMonth.of(year, month)
    }

    /**
     * Lowercased with the German locale, so "März" and "MÄRZ" both give March.
     */
    private fun getMonthFromName(monthName: String): Month? {
        return when (monthName.lowercase(Locale.GERMANY)) {
            "januar" -> Month.JANUARY
            "februar" -> Month.FEBRUARY
            "märz" -> Month.MARCH
            "april" -> Month.APRIL
            "mai" -> Month.MAY
            "juni" -> Month.JUNE
            "juli" -> Month.JULY
            "august" -> Month.AUGUST
            "september" -> Month.SEPTEMBER
            "oktober" -> Month.OCTOBER
            "november" -> Month.NOVEMBER
            "dezember" -> Month.DECEMBER
            else -> null
        }
    }

    /**
     * Accepts a comma as decimal separator: "28,50" gives 28.5. A missing file, key or unparseable
     * value gives 0.0.
     */
    private fun getVollerSpesensatzFromSettings(): Double {
        val settingsFile = File(requireContext().filesDir, "settings_log.txt")
        if (!settingsFile.exists()) return 0.0

        return Properties().apply { settingsFile.reader(Charsets.UTF_8).use { load(it) } }.getProperty("VollerSpesensatz")?.replace(",", ".")
            ?.toDoubleOrNull() ?: 0.0
    }

    /**
     * Sets entry.country from the place database, then calls onComplete exactly once on every
     * path, errors included. The query is synchronous, so the caller here runs it on a worker
     * thread. Only "Anreise" and "Übernachtung" (using from) and "Abreise" (using to) are looked
     * up; any other purpose clears the country.
     */
    internal fun fetchCountryForEntry(entry: TravelEntry, onComplete: () -> Unit) {
        // A non-blank country, such as one typed in the edit dialog and stored as override, is
        // never replaced.
        if (entry.country.isNotBlank()) {
            Log.d("fetchCountry", "⛔ Land bereits gesetzt (${entry.country}) → nicht überschreiben")
            onComplete()
            return
        }

        val location = when (entry.purpose) {
            "Anreise" -> entry.from
            "Übernachtung" -> entry.from
            "Abreise" -> entry.to
            else -> {
                Log.d("fetchCountry", "❌ Kein gültiger Zweck: ${entry.purpose} → übersprungen")
                entry.country = ""
                onComplete()
                return
            }
        }

        if (location.isBlank()) {
            Log.d("fetchCountry", "❌ Ort leer → ${entry.date} (${entry.purpose})")
            entry.country = ""
            onComplete()
            return
        }

        Log.d("fetchCountry", "🔎 Suche Land für Ort: \"$location\" (${entry.purpose})")

        try {
            val db = requireContext().openOrCreateDatabase(
                "ortsdaten.db",
                Context.MODE_PRIVATE,
                null
            )

            // When several places share the name, compared case-insensitively, CH is preferred
            // over AT and AT over DE; at most one row is read.
            val cursor = db.rawQuery(
                """
            SELECT country_code 
            FROM places 
            WHERE name = ? COLLATE NOCASE
            ORDER BY 
                CASE country_code 
                    WHEN 'CH' THEN 1
                    WHEN 'AT' THEN 2
                    WHEN 'DE' THEN 3
                    ELSE 4
                END 
            LIMIT 1
            """.trimIndent(),
                arrayOf(location)
            )

            if (cursor.moveToFirst()) {
                val countryCode = cursor.getString(0)
                Log.d("fetchCountry", "✅ Treffer: $location → $countryCode")
                // Only AT, CH and DE are accepted, upper-cased; any other code leaves the country
                // empty.
                entry.country = when (countryCode.uppercase(Locale.getDefault())) {
                    "AT", "CH", "DE" -> countryCode.uppercase(Locale.getDefault())
                    else -> {
                        Log.d("fetchCountry", "⚠️ Unbekanntes Kürzel: $countryCode → ignoriert")
                        ""
                    }
                }
            } else {
                Log.d("fetchCountry", "❌ Kein Treffer für: $location")
                entry.country = ""
            }

            cursor.close()
            db.close()
        } catch (e: Exception) {
            // Any database error clears the country; onComplete still runs below.
            Log.e("fetchCountry", "❗Fehler bei DB-Abfrage: $location", e)
            entry.country = ""
        }

        onComplete()
    }

    /**
     * Starts the lookup chain with a fresh index at 0. If the fragment is not attached, nothing
     * runs and onFinished is never called. The loading dialog is posted to the UI thread, so it
     * may appear after the first lookup has begun.
     */
    internal fun fetchAllCountries(entries: List<TravelEntry>, onFinished: () -> Unit) {
        if (!isAdded) return
        activity?.runOnUiThread {
            showLoadingDialog()
        }
        fetchAllCountriesProcessNext(this, Ref.IntRef(), entries, onFinished)
    }

    /**
     * Rebuilds the table for one month. Logged days and overrides are read synchronously, then the
     * coroutine builds one entry per day from seven days before to seven days after the month, so
     * arrival and departure detection can see days across the month border. Only after every
     * country is looked up are the entries trimmed to the month and shown.
     */
    private fun setupCalendar(yearMonth: YearMonth) {
        Log.d("DEBUG", "⚙️ Jahresmonat: $yearMonth")

        // For March 2024 this spans 23 February to 7 April, 45 days.
        val daysInMonth = getDaysWithBuffer(yearMonth, 7)
        val workDays = getWorkDaysFromLogs()
        val workDayDates = workDays.map { it.date }
        val fullDayRate = getVollerSpesensatzFromSettings()
        val overrides = loadOverrides()

        lifecycleScope.launch {
            // Für jeden Tag: manueller Eintrag, erfasster Arbeitstag oder leerer Tag
            val entries = daysInMonth.map { day ->
                val workDay = workDays.firstOrNull { it.date == day }
                when {
                    // An override wins over a logged day, which wins over an empty day; a logged
                    // day starts as "Normal" with an empty country and the full allowance.
                    overrides.containsKey(day) -> overrides.getValue(day)
                    day in workDayDates && workDay != null ->
                        TravelEntry(day, "Normal", "", workDay.from, workDay.to, fullDayRate)
                    else -> TravelEntry(day, "", "", "", "", 0.0)
                }
            }

            val markedEntries = markTravelPurposes(entries, overrides)

            // fetchAllCountriesProcessNext runs this callback on the UI thread, so filtering and
            // replacing the adapter happen there.
            fetchAllCountries(markedEntries) {
                displayedTravelEntries = markedEntries.filter { YearMonth.from(it.date) == yearMonth }
                setupTableWithWorkDays(displayedTravelEntries)
            }
        }
    }

    /**
     * Both ends are included, so the list holds the month's length plus twice bufferDays.
     */
    private fun getDaysWithBuffer(yearMonth: YearMonth, bufferDays: Int): List<LocalDate> {
        val start = yearMonth.atDay(1).minusDays(bufferDays.toLong())
        val end = yearMonth.atEndOfMonth().plusDays(bufferDays.toLong())
        val days = mutableListOf<LocalDate>()

        var current = start
        while (!current.isAfter(end)) {
            days.add(current)
            current = current.plusDays(1)
        }
        return days
    }

    /**
     * Like the full rate: "HalberSpesensatz" with comma decimals, 0.0 when missing or unparseable.
     */
    private fun getHalberSpesensatzFromSettings(): Double {
        val settingsFile = File(requireContext().filesDir, "settings_log.txt")

        if (!settingsFile.exists()) return 0.0
        return Properties().apply { settingsFile.reader(Charsets.UTF_8).use { load(it) } }.getProperty("HalberSpesensatz")?.replace(",", ".")
            ?.toDoubleOrNull() ?: 0.0
    }

    /**
     * Runs on the IO dispatcher and takes the fifth field of the first location log line
     * containing the date and the event type. A value of the form "lat,lon" is reverse-geocoded to
     * the locality of the first address; any other value is returned as it is. A missing file,
     * unparseable coordinates, no address or any exception give "Unbekannt".
     */
    internal suspend fun getLocationForDate(date: LocalDate, eventType: String): String {
        return withContext(Dispatchers.IO) {
            val unknownTxt = "Unbekannt"
            try {
                val logFile = File(requireContext().filesDir, "arbeitszeit_location_log.txt")
                val logEntries = logFile.readLines()
                val dateStr = date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))

                val locationLine = logEntries.firstOrNull {
                    it.contains(dateStr) && it.contains(eventType)
                }

                val locationString = locationLine?.split(";")?.getOrNull(4)?.trim()

                if (locationString != null && locationString.contains(",")) {
                    val coords = locationString.split(",")
                    // Example: "47.37,8.54" gives latitude 47.37 and longitude 8.54; a field like
                    // "Bern, Stadt" fails to parse and gives "Unbekannt".
                    val lat = coords[0].toDoubleOrNull() ?: return@withContext unknownTxt
                    val lon = coords[1].toDoubleOrNull() ?: return@withContext unknownTxt

                    val geocoder = Geocoder(requireContext(), Locale.getDefault())
                    val addresses = geocoder.getFromLocation(lat, lon, 1)

                    return@withContext addresses?.firstOrNull()?.locality ?: unknownTxt
                } else {
                    return@withContext locationString ?: unknownTxt
                }
            } catch (e: Exception) {
                Log.e("Geocoder", "Fehler bei Geocoder: ${e.message}")
                return@withContext unknownTxt
            }
        }
    }

    private fun getDaysInMonth(yearMonth: YearMonth): List<LocalDate> {
        val startOfMonth = yearMonth.atDay(1)
        val endOfMonth = yearMonth.atEndOfMonth()
        val days = mutableListOf<LocalDate>()
        var currentDate = startOfMonth
        while (!currentDate.isAfter(endOfMonth)) {
            days.add(currentDate)
            currentDate = currentDate.plusDays(1)
        }
        return days
    }

    private fun showSummary() {
        generateTravelPdfAndSend()
    }

    private fun generateTravelPdfAndSend() {
        val context = requireContext()

        val travelEntries = travelTableAdapter.getCurrentEntries()
        val pdfFile = ReisekostenPdfGenerator.generate(context, travelEntries)

        val apiKey = "YOUR_MAILGUN_API_KEY"
        val domain = "mail.example"
        val emailSender = MailgunEmailSender(context, apiKey, domain)

        Thread {
            val success = emailSender.sendEmail(
                toEmail = "",
                subject = "Reisekostenabrechnung",
                body = "Im Anhang befindet sich die Reisekostenabrechnung.",
                pdfFilePath = pdfFile.absolutePath
            )
            requireActivity().runOnUiThread {
                val message = if (success) "E-Mail erfolgreich gesendet!" else "Fehler beim Senden der E-Mail."
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }.start()
    }

    /**
     * Looks in the app's external files root, not its documents subfolder, for files named
     * Reisekosten_*.pdf and returns at most three in LastModifiedDescendingComparator order. A
     * missing directory or failed listing gives an empty list.
     */
    fun getLastThreeAbrechnungen(context: Context): List<File> {
        val documentsDir = context.getExternalFilesDir(null) ?: return emptyList()

        // Newest file first.
        val abrechnungen = documentsDir.listFiles { _, name ->
            name.startsWith("Reisekosten_") && name.endsWith(".pdf")
        } ?: return emptyList()

        return abrechnungen.sortedWith(LastModifiedDescendingComparator()).take(3)
    }

    /**
     * The file must lie under a path configured for the "<package>.provider" FileProvider,
     * otherwise getUriForFile throws IllegalArgumentException. If no app can show PDFs, a toast is
     * shown instead.
     */
    fun openPdf(context: Context, file: File) {
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.provider",
            file
        )

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/pdf")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        try {
            context.startActivity(Intent.createChooser(intent, "PDF öffnen mit..."))
        } catch (e: Exception) {
            Toast.makeText(context, "Keine App gefunden, um PDF zu öffnen", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Edits one day in a full-width dialog without title. Save copies the inputs into the entry,
     * stores it as override and rebuilds the selected month; delete stores an empty override for
     * the date and recreates the activity.
     */
    fun showEditEntryDialog(entry: TravelEntry, onSave: () -> Unit) {
        val editDialog = Dialog(requireContext())
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        editDialog.setContentView(R.layout.dialog_edit_entry)
        editDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val dateText = editDialog.findViewById<TextView>(R.id.editDateText)
        val purposeSpinner = editDialog.findViewById<Spinner>(R.id.editPurposeSpinner)
        val fromText = editDialog.findViewById<EditText>(R.id.editFromText)
        val toText = editDialog.findViewById<EditText>(R.id.editToText)
        val countryText = editDialog.findViewById<EditText>(R.id.editCountryText)
        val rateText = editDialog.findViewById<EditText>(R.id.editRateText)
        val rateCurrencyText = editDialog.findViewById<TextView>(R.id.rateCurrencyText)
        // The currency shown next to the rate, EUR when unset.
        val currency = getWaehrungFromSettings()
        rateCurrencyText.text = currency

        val cancelButton = editDialog.findViewById<Button>(R.id.cancelButton)
        val saveButton = editDialog.findViewById<Button>(R.id.saveButton)

        dateText.text = entry.date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        fromText.setText(entry.from)
        toText.setText(entry.to)
        countryText.setText(entry.country)
        // The rate is shown as Double.toString, e.g. 28.5 or 0.0.
        rateText.setText(entry.rate.toString())

        // Index 0 is the empty purpose; these strings must match the ones markTravelPurposes and
        // fetchCountryForEntry compare against.
        val purposeOptions = listOf("", "Anreise", "Abreise", "Übernachtung", "Normal")
        val purposeAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item, purposeOptions)
        purposeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_bold)
        purposeSpinner.adapter = purposeAdapter
        purposeSpinner.setSelection(purposeOptions.indexOf(entry.purpose))

        cancelButton.setOnClickListener {
            editDialog.dismiss()
        }

        val deleteButton = editDialog.findViewById<Button>(R.id.deleteEntryButton)
        val formattedDate = entry.date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        deleteButton.text = "Einträge für den $formattedDate löschen"

        deleteButton.setOnClickListener {
            val date = entry.date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
            val overrideFile = File(requireContext().filesDir, "reisekosten_override.txt")
            // Lines the TravelOverrideMatcher for the date accepts are removed before the new line
            // is added.
            val lines = (if (overrideFile.exists()) overrideFile.readLines() else emptyList())
                .filterNot(TravelOverrideMatcher(date))
                .toMutableList()

            // Six fields with empty purpose, country and places and rate 0.0; loadOverrides turns
            // it into an empty day that setupCalendar shows in place of any logged day, and
            // markTravelPurposes assigns it no purpose or rate because it is overridden.
            lines.add("$date;;;;;0.0")
            overrideFile.writeText(lines.joinToString("\n"))

            Toast.makeText(requireContext(), "Eintrag für $date dauerhaft ausgeblendet.", Toast.LENGTH_SHORT).show()

            editDialog.dismiss()
            // Recreating the activity rebuilds the fragment's view, so onViewCreated reads the
            // files again.
            requireActivity().recreate()
        }

        // The entry is changed in place before saving; a rate that does not parse is stored as
        // 0.0.
        saveButton.setOnClickListener {
            entry.from = fromText.text.toString()
            entry.to = toText.text.toString()
            entry.country = countryText.text.toString()
            entry.rate = rateText.text.toString().toDoubleOrNull() ?: 0.0
            entry.purpose = purposeOptions[purposeSpinner.selectedItemPosition]

            saveTravelOverride(entry)

            // The rebuild reads the saved override back from the file, so the table shows the
            // stored values rather than the edited object.
            setupCalendar(selectedMonth)
            // Re-highlights the button whose label matches selectedMonth.
            updateButtonColors(getButtonForSelectedMonth())

            editDialog.dismiss()
        }

        editDialog.show()

        // Set after show() to the full screen width in pixels.
        editDialog.window?.setLayout(
            resources.displayMetrics.widthPixels,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Matches selectedMonth against each button's parsed label; if none matches, the first button
     * is returned.
     */
    private fun getButtonForSelectedMonth(): Button {
        return when (selectedMonth) {
            getMonthFromButton(monthButton1) -> monthButton1
            getMonthFromButton(monthButton2) -> monthButton2
            getMonthFromButton(monthButton3) -> monthButton3
            else -> monthButton1
        }
    }

    /**
     * Trimmed "Waehrung"; a missing file, key or blank value gives "EUR".
     */
    private fun getWaehrungFromSettings(): String {
        val settingsFile = File(requireContext().filesDir, "settings_log.txt")
        if (!settingsFile.exists()) return "EUR"

        return Properties().apply { settingsFile.reader(Charsets.UTF_8).use { load(it) } }.getProperty("Waehrung")?.trim()
            ?.takeIf { it.isNotBlank() } ?: "EUR"
    }

    /**
     * Reads lines of the form date;purpose;country;from;to;rate with dd.MM.yyyy dates. Lines with
     * fewer than six fields or a bad date are ignored, an unparseable rate becomes 0.0, and if a
     * date occurs twice toMap keeps the later line.
     */
    private fun loadOverrides(): Map<LocalDate, TravelEntry> {
        val file = File(requireContext().filesDir, "reisekosten_override.txt")
        if (!file.exists()) return mapOf()

        val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")

        return file.readLines().mapNotNull { line ->
            val parts = line.split(";")
            if (parts.size < 6) return@mapNotNull null

            val date = try {
                LocalDate.parse(parts[0], formatter)
            } catch (e: Exception) {
                return@mapNotNull null
            }

            val purpose = parts[1].trim()
            val country = parts[2].trim()
            val from = parts[3].trim()
            val to = parts[4].trim()
            val rate = parts[5].toDoubleOrNull() ?: 0.0

            date to TravelEntry(date, purpose, country, from, to, rate)
        }.toMap()
    }

    /**
     * Writes the entry as date;purpose;country;from;to;rate, the order loadOverrides reads. Values
     * are joined unescaped, so a ';' inside a place name would shift the fields on reading.
     */
    internal fun saveTravelOverride(entry: TravelEntry) {
        val file = File(requireContext().filesDir, "reisekosten_override.txt")
        val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")

        val existingLines = if (file.exists()) file.readLines().toMutableList() else mutableListOf()

        val entryLine = listOf(
            entry.date.format(formatter),
            entry.purpose,
            entry.country,
            entry.from,
            entry.to,
            entry.rate.toString()
        ).joinToString(";")

        val datePrefix = entry.date.format(formatter)
        // Lines that TravelOverrideMatcher accepts for the date are removed first; the new line
        // goes to the end, and since loadOverrides keeps the last line per date, it is the one
        // read back.
        existingLines.removeAll(TravelOverrideMatcher(datePrefix))

        existingLines.add(entryLine)

        // No trailing newline; an existing file is replaced completely.
        file.writeText(existingLines.joinToString("\n"))
    }

    private fun saveEditedEntryToLog(entry: TravelEntry) {
        val file = File(requireContext().filesDir, "arbeitszeit_location_log.txt")
        if (!file.exists()) return

        val lines = file.readLines().toMutableList()
        val dateStr = entry.date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))

        val updatedLines = lines.map { line ->
            val parts = line.split(";").map { it.trim() }
            if (parts.size >= 5 && parts[1] == dateStr) {
                when (parts[0]) {
                    "Start" -> "Start; $dateStr; ${parts[2]}; ${parts[3]}; ${entry.from}"
                    "Stop" -> "Stop; $dateStr; ${parts[2]}; ${parts[3]}; ${entry.to}"
                    else -> line
                }
            } else {
                line
            }
        }.toMutableList()

        val hasStart = updatedLines.any { it.startsWith("Start; $dateStr") }
        val hasStop = updatedLines.any { it.startsWith("Stop; $dateStr") }

        if (!hasStart && entry.from.isNotBlank()) {
            updatedLines.add("Start; $dateStr; 07:00; Normal; ${entry.from}")
        }
        if (!hasStop && entry.to.isNotBlank()) {
            updatedLines.add("Stop; $dateStr; 16:30; Normal; ${entry.to}")
        }

        updatedLines.sort()

        file.writeText(updatedLines.joinToString("\n"))
    }

    /**
     * Keeps reisezeiten_log.txt in step with one month's arrival and departure days: lines dated
     * in the month of the first entry are replaced by date;from;to lines for this month's
     * "Anreise" and "Abreise" entries, exact duplicates removed, then written newest first in
     * UTF-8.
     */
    private fun saveReisezeitenLog(travelEntries: List<TravelEntry>) {
        val context = requireContext()
        val file = File(context.filesDir, "reisezeiten_log.txt")
        val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")

        val newEntries = travelEntries.mapNotNull { entry ->
            if (entry.purpose == "Anreise" || entry.purpose == "Abreise") {
                "${entry.date.format(formatter)};${entry.from};${entry.to}"
            } else {
                null
            }
        }

        // With no arrival or departure the file is left as it is, including older lines for this
        // month.
        if (newEntries.isEmpty()) {
            Log.d("SaveLog", "Keine neuen Einträge zum Speichern, breche ab.")
            return
        }

        // Taken from the first entry; displayedTravelEntries, which feed the adapter, lie in one
        // month, so this is the month shown.
        val monthToUpdate = travelEntries.firstOrNull()?.date?.month
        val yearToUpdate = travelEntries.firstOrNull()?.date?.year

        val existingLines = if (file.exists()) file.readLines() else emptyList()

        // A line whose first field is not a dd.MM.yyyy date is kept.
        val filteredLines = existingLines.filterNot { line ->
            val parts = line.split(";")
            if (parts.isNotEmpty()) {
                try {
                    val date = LocalDate.parse(parts[0], formatter)
                    date.month == monthToUpdate && date.year == yearToUpdate
                } catch (e: Exception) {
                    false
                }
            } else {
                false
            }
        }

        // distinct removes exact duplicate lines only.
        val updatedLines = (filteredLines + newEntries).distinct()

        // Neueste Einträge zuerst
        val sortedLines = updatedLines.sortedWith(DateLineDescendingComparator(formatter))

        // PrintWriter ends every line, the last included, with the platform line separator.
        PrintWriter(BufferedWriter(OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8))).use { writer ->
            sortedLines.forEach { line ->
                writer.println(line)
            }
        }

        Log.d("SaveLog", "Log-Datei erfolgreich aktualisiert: ${file.absolutePath}")
    }
}

/**
 * Handles one step of the country lookup chain. It reads the entry at the shared index and
 * advances the index before starting a new thread, and CountryAssignmentCallback receives the same
 * index, list and onFinished. Once the index reaches the list size, the loading dialog is hidden
 * and onFinished runs on the UI thread. If the fragment is detached the chain stops without
 * calling onFinished.
 */
internal fun fetchAllCountriesProcessNext(fragment: ReisekostenFragment, index: Ref.IntRef, entries: List<TravelEntry>, onFinished: () -> Unit) {
    if (!fragment.isAdded) return
    if (index.element >= entries.size) {
        fragment.activity?.runOnUiThread {
            fragment.hideLoadingDialog()
            onFinished()
        }
        return
    }
    // Post-increment: with index 0 the entry at 0 is taken and the index becomes 1 before the
    // thread starts.
    val entry = entries[index.element++]
    Thread {
        fragment.fetchCountryForEntry(entry, CountryAssignmentCallback(fragment, entry, index, entries, onFinished))
    }.start()
}

/**
 * Reads recipient, subject and message at click time and sends through MailSendRunnable on a new
 * thread, so the network call stays off the UI thread.
 */
internal fun onShareClick(emailInput: EditText, subjectInput: EditText, messageInput: EditText, context: Context, attachment: File, fragment: ReisekostenFragment, dialog: AlertDialog, v: View?) {
    val recipient = emailInput.text.toString()
    val subject = subjectInput.text.toString()
    val message = messageInput.text.toString()

    val apiKey = "YOUR_MAILGUN_API_KEY"
    val domain = "mail.example"
    val emailSender = MailgunEmailSender(context, apiKey, domain)

    Thread(MailSendRunnable(emailSender, recipient, subject, message, attachment, fragment, context, dialog)).start()
}

/**
 * Sends synchronously on the calling thread, then shows a toast and closes the mail dialog on the
 * UI thread; the dialog is closed on failure too.
 */
internal fun sendMail(sender: MailgunEmailSender, to: String, subject: String, text: String, attachment: File, fragment: ReisekostenFragment, context: Context, dialog: AlertDialog) {
    val result = sender.sendEmail(to, subject, text, attachment.absolutePath)

    fragment.requireActivity().runOnUiThread {
        val toastText = if (result) "E-Mail gesendet" else "Fehler beim Senden"
        Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show()
        dialog.dismiss()
    }
}

// The edit dialog's save in the form of TravelEntrySaveClickListener: the inputs go into the
// entry, which is stored as an override.
internal fun onSaveClick(entry: TravelEntry, dateInput: EditText, fromInput: EditText, toInput: EditText, countryInput: EditText, entries: List<TravelEntry>, purposeSpinner: Spinner, fragment: ReisekostenFragment, dialog: Dialog, v: View?) {
    entry.from = fromInput.text.toString()
    entry.to = toInput.text.toString()
    entry.country = countryInput.text.toString()
    // Unlike the dialog's own save, the purpose comes from the selected item (empty when nothing
    // is selected), the rate is left unchanged and the table is not rebuilt.
    entry.purpose = purposeSpinner.selectedItem?.toString() ?: ""
    fragment.saveTravelOverride(entry)
    dialog.dismiss()
}
