/*
 * Builds a one-month timesheet PDF from a downloaded JSON cell layout and the app's log files,
 * then shows it in a WebView. After a month is picked, generatePdfFromJson reads azb_log.txt,
 * pausen_log.txt, settings_log.txt and shared preferences into per-day maps of times, work blocks,
 * absence codes and running totals. Template cells with a for-each marker are expanded per day,
 * merged over the layout cells, and their placeholders and "=" formulas resolved. Each cell is
 * then drawn at its millimetre position, paged by its y value. Messages go through logToTextView,
 * which needs the view from onCreateView.
 */
package com.example.trackitall.ui.testlayout

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.trackitall.R
import com.example.trackitall.databinding.FragmentTestLayoutBinding
import com.example.trackitall.ui.home.MonthYearPickerDialog
import com.itextpdf.kernel.font.PdfFont
import com.itextpdf.kernel.geom.Rectangle
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.kernel.pdf.canvas.PdfCanvas
import com.itextpdf.layout.Canvas
import com.itextpdf.layout.Document
import java.io.File
import java.io.InputStreamReader
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Calendar
import java.util.Locale
import java.util.Properties
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.text.RegexOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

 /**
  * Hours between two "HH:mm" times as a decimal, e.g. "08:00" to "12:30" gives 4.5. The span is
  * not wrapped past midnight, so "22:00" to "06:00" gives -16.0, and text that does not parse
  * gives 0.0.
  */
 fun calculateWorkHours(start: String, end: String): Double {
    return try {
        val formatter = DateTimeFormatter.ofPattern("HH:mm")
        val startTime = LocalTime.parse(start, formatter)
        val endTime = LocalTime.parse(end, formatter)
        val duration = Duration.between(startTime, endTime)
        duration.toMinutes() / 60.0
    } catch (e: Exception) {
        0.0
    }
}

/**
 * webView and debugLogView are lateinit and set in onCreateView, so logToTextView and the viewer
 * code must run only after the view has been created; the binding is released again in
 * onDestroyView.
 */
class TestLayoutFragment : Fragment() {
    private var _binding: FragmentTestLayoutBinding? = null

    lateinit var webView: WebView
    /**
     * Throws when read before onCreateView or after onDestroyView, because _binding is null then.
     */
    private val binding get() = _binding!!
// DebugLog View

    private lateinit var debugLogView: TextView

    private var selectedMonthYear: YearMonth? = null

    /**
     * Maps placeholder keys as written in templates to setting names; resolvePlaceholder looks a
     * key up here first and then compares it with the settings after stripping backslashes and
     * spaces and lower-casing, so {vorname} finds the "Vorname" setting and {nachname} finds
     * "Name".
     */
    val settingsAlias: Map<String, String> = mapOf(
        "unternehmen" to "Unternehmensname",
        "unternehmen_bezeichnung" to "Unternehmensname",
        "unternehmen_strasse" to "Unternehmensstrasse",
        "unternehmen_plz" to "Unternehmensplz",
        "unternehmen_ort" to "Unternehmensort",
        "unternehmen_postfach" to "Unternehmenpostfach",
        "unternehmen_tel" to "UnternehmenTelefon",
        "unternehmen_email" to "UnternehmenEmail",
        "unternehmen_webseite" to "UnternehmenWebseite",
        "unternehmen_ustid" to "UnternehmenUstId",
        "unternehmen_registergericht" to "UnternehmenRegistergericht",
        "vorname" to "Vorname",
        "nachname" to "Name",
        "nutzer_strasse" to "NutzerStrasse",
        "nutzer_plz" to "NutzerPLZ",
        "nutzer_ort" to "Heimatort",
        "beschaeftigungsgrad" to "Besch\u00e4ftigungsgrad in %",
        "urlaubstage" to "Urlaubstage pro Jahr",
        "urlaubstage_verbleibend" to "davon verbleibend",
        "ueberstunden" to "\u00dcberstunden",
        "personalkategorie" to "Personalkategorie",
        "personalnummer" to "Personalnummer",
        "wochenstunden_vertrag" to "Wochenstunden laut Arbeitsvertrag",
        "beruf" to "Beruf",
        "beschaeftigungsverhaeltnis" to "Besch\u00e4ftigungsverh\u00e4ltnis",
        "position" to "Position",
        "benutzer_email" to "Standard-Empf\u00e4nger-Email",
        "waehrung" to "Waehrung",
        "spesensatz1" to "VollerSpesensatz",
        "spesensatz2" to "HalberSpesensatz",
        "spesensatz3" to "Spesensatz3",
        "spesensatz4" to "Spesensatz4",
        "uebernachtungsort" to "StandardUebernachtungsort"
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTestLayoutBinding.inflate(inflater, container, false)
        val view = binding.root

        webView = view.findViewById(R.id.testLayoutWebView)
        debugLogView = view.findViewById(R.id.debugLogView)

        // The button only opens the month picker; PDF generation starts when a month is confirmed.
        binding.buttonGenerateTestPdf.setOnClickListener {
            val context = requireContext()
            // The picker delivers a zero-based month, hence month + 1, e.g. year 2024 and month 0
            // give 2024-01; the day argument is ignored.
            val listener = DatePickerDialog.OnDateSetListener { _, year, month, _ ->
                val selectedDate = YearMonth.of(year, month + 1)
                // lifecycleScope ties the work to the fragment's lifecycle; generation moves
                // itself to the IO dispatcher, while the viewer and toast calls stay on this
                // coroutine's main thread.
                lifecycleScope.launch {
                    selectedMonthYear = selectedDate
                    showPdfInViewer(this@TestLayoutFragment, selectedDate)
                }
            }
            val year = LocalDate.now().year
            // The picker opens on the current month, given zero-based to match the listener's + 1.
            val month = LocalDate.now().monthValue - 1
            MonthYearPickerDialog(context, listener, year, month).show()
        }

        // A plain WebViewClient keeps navigation inside this WebView.
        webView.webViewClient = WebViewClient()
        with(webView.settings) {
            javaScriptEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            allowFileAccessFromFileURLs = true
            allowUniversalAccessFromFileURLs = true
            domStorageEnabled = true
        }

        logToTextView("Initialisiere PDF-Testansicht...")
        return view
    }

    // Funktion zum Schreiben von Debug-Ausgaben in die UI
    fun logToTextView(text: String) {
        // Sicherstellen, dass der UI-Thread verwendet wird
        requireActivity().runOnUiThread {
            // generatePdfFromJson calls this from the IO dispatcher, so the TextView append is
            // posted to the UI thread; requireActivity throws if the fragment is no longer
            // attached.
            val tag = "ZeamexDebug"


            Log.d( tag, text )

            // Messages accumulate in the view, one per line, and are also written to logcat.
            debugLogView.append(text + "\n")
        }
    }



    /**
     * Reads azb_log.txt lines of the form "Status; dd.MM.yyyy; HH:mm; comment", groups them by
     * date and makes one WorkDay per date with start, stop, absence code and net hours after
     * estimatePause. The result is sorted by comparing the date text, which for dd.MM.yyyy orders
     * by day first, e.g. "02.01.2024" before "15.12.2023".
     */
    fun parseAzbLog(context: Context): List<WorkDay> {
        val documentsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val inputFile = File(documentsDir, "azb_log.txt")

        // No log file means no work days rather than an error.
        if (!inputFile.exists()) return emptyList()

        val logLines = inputFile.readLines().filter { it.isNotBlank() }

        // Lines are split on "; " with the space, and every non-blank line needs at least one such
        // separator, or indexing [1] throws out of this method.
        val daysGrouped = logLines.groupBy {
            // Schlüssel: Datum
            it.split("; ")[1]
        }

        return daysGrouped.map { (datum, lines) ->
            var start: String? = null
            var stop: String? = null
            var zeitartCode = ""
            var comment = ""

            // Lines of a date are applied in file order, so with two Start lines the later one
            // wins; statuses other than the five listed change nothing.
            lines.forEach { line ->
                val parts = line.split("; ")
                val status = parts[0]
                val zeit = parts.getOrNull(2)
                val kommentar = parts.getOrNull(3) ?: ""

                when (status) {
                    "Start" -> start = zeit
                    "Stop" -> stop = zeit
                    "Krankheit" -> {
                        zeitartCode = "2"
                        comment = status
                    }
                    "Urlaub" -> {
                        zeitartCode = "1"
                        comment = status
                    }
                    "\u00dcberzeit" -> {
                        zeitartCode = "10"
                        comment = status
                    }
                }
            }

            // Hours count only when both Start and Stop exist: 08:00 to 17:30 gives 9.5 h,
            // estimatePause gives 1.0, so the day stores 8.5 h and pause 1.0.
            val arbeitsstunden = if (start != null && stop != null) calculateWorkHours(start!!, stop!!) else 0.0
            val pause = if (start != null && stop != null) estimatePause(arbeitsstunden) else 0.0
            val effektiv = arbeitsstunden - pause

            // Überzeit days (code "10") keep their times but report zero hours and zero pause.
            WorkDay(
                date = datum,
                startTime = start,
                endTime = stop,
                code = zeitartCode,
                comment = comment,
                hours = if (zeitartCode == "10") 0.0 else effektiv,
                pause = if (zeitartCode == "10") 0.0 else pause
            )
        }.sortedWith(ParseAzbLogComparator())
    }
// settings_log.txt parsen


    fun readSettings(context: Context): Map<String, String> {
        // Loads settings_log.txt as a Properties file in UTF-8, so escaped keys such as
        // "Wochenstunden\ laut Arbeitsvertrag" come back unescaped; values are trimmed and a
        // missing file gives an empty map.
        val file = File(context.filesDir, "settings_log.txt")
        if (!file.exists()) return emptyMap()

        // Read as SettingsFragment.saveSettings stores it (Properties, UTF-8).
        val props = Properties().apply { file.reader(Charsets.UTF_8).use { load(it) } }
        return props.stringPropertyNames().associateWith { props.getProperty(it).trim() }
    }


    /**
     * Fixed break steps by gross hours: 9 h or more gives 1.0, from 7 to under 9 gives 0.5, from 5
     * to under 7 gives 0.25, less gives 0; e.g. 7.99 h gives 0.5.
     */
    fun estimatePause(hours: Double): Double {
        return when {
            hours >= 9.0 -> 1.0
            hours >= 7.0 -> 0.5
            hours >= 5.0 -> 0.25
            else -> 0.0
        }
    }




    /**
     * Replaces each cell whose content starts with "{for each dayInMonth vertical}" by one copy
     * per day stacked downward: copy k gets y + k × height, id prefix plus (row + k), and
     * {dateInMonth} and {date} replaced by the date as dd.MM.yyyy. Other cells pass through
     * unchanged.
     */
    fun expandCells(cells: JSONArray, selectedMonthYear: YearMonth): JSONArray {
        val expandedCells = mutableListOf<JSONObject>()

        for (j in 0 until cells.length()) {
            val cell = cells.getJSONObject(j)
            val content = cell.optString("content", "")

            if (content.trim().startsWith("{for each dayInMonth vertical}")) {
                val selectedMonth = selectedMonthYear

                // Start-Spezifizierung auslesen (optional)
                val startRegex = Regex("start=([a-zA-Z0-9]+)")
                val startMatch = startRegex.find(content)
                // Without start= the days run from the first to the last; only "last" reverses
                // them.
                val startKeyword = startMatch?.groupValues?.get(1)?.lowercase() ?: "first"

                val range = if (startKeyword == "last") (selectedMonth.lengthOfMonth() downTo 1).toList()
                else (1..selectedMonth.lengthOfMonth()).toList()

                val daysInMonth = range.map { day ->
                    LocalDate.of(selectedMonth.year, selectedMonth.month, day)
                }

                val startY = cell.getDouble("y")
                val height = cell.getDouble("height")
                val originalId = cell.getString("id")
                val prefix = originalId.takeWhile { it.isLetter() }
                // The id must be letters followed by digits, such as "B7" giving "B" and 7;
                // otherwise toInt throws.
                val startRow = originalId.dropWhile { it.isLetter() }.toInt()

                val cleaned = content
                    .removePrefix("{for each dayInMonth vertical}")
                    .removeSuffix("{endfor}")
                    .trim()

                daysInMonth.forEachIndexed { rowIndex, datum ->
                    val newCell = JSONObject(cell.toString())
                    // Each copy starts as a full JSON copy of the template, so styling keys carry
                    // over; e.g. y 40 and height 6 put the third day at 52.
                    val newY = startY + rowIndex * height
                    newCell.put("y", newY)
                    newCell.put("height", height)
                    newCell.put("id", "$prefix${startRow + rowIndex}")

                    val replaced = cleaned
                        .replace("{dateInMonth}", datum.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")))
                        .replace("{date}", datum.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")))
                    newCell.put("content", replaced)
                    expandedCells.add(newCell)
                }
            } else {
                expandedCells.add(cell)
            }
        }

        return JSONArray(expandedCells)
    }


    // Expands template cells with a "{for each dayInMonth ...}" placeholder into one cell per day
    // (or, for "{arbeitsbloecke}", a start and an end cell per block and day).
    private fun expandCellsSmart(
        cells: JSONArray,
        selectedMonthYear: YearMonth,
        settingsMap: Map<String, String>,
        context: Context,
        itemProvider: (String) -> List<Any?>,
        arbeitszeitenForDate: Map<LocalDate, Triple<String, String, String>>,
        arbeitsbloeckeForDate: Map<LocalDate, List<Pair<String, String>>>,
        codesForDateMap: Map<LocalDate, String>,
        cdMap: Map<String, String>,
        azbLogLines: List<String>,
        runningTotalByDay: Map<LocalDate, Double>
    ): JSONArray {
        // Output in order of generation; a layout cell that a loop targets is added when the loop
        // reaches it, not at its own place in the input.
        val resultCells = mutableListOf<Any>()
        // Ids already emitted; the outer loop skips a cell whose id a for-each loop has filled, so
        // that cell is not added a second time.
        val processedIds = mutableSetOf<String>()

        // Map für schnellen Zugriff auf bestehende Zellen nach ID
        val existingCells = mutableMapOf<String, JSONObject>()
        // These are the same JSONObject instances as in the input array, so filling an existing
        // target also changes cellsArray, which processCells later receives as the layout.
        for (i in 0 until cells.length()) {
            val cell = cells.getJSONObject(i)
            if (cell.has("id")) {
                existingCells[cell.getString("id")] = cell
            }
        }

        for (i in 0 until cells.length()) {
            val cell = cells.getJSONObject(i)
            // Skip cells without ID
            if (!cell.has("id")) continue

            val cellId = cell.getString("id")

            // Bereits verarbeitete Zelle überspringen (wichtig für Templates)
            if (processedIds.contains(cellId)) continue

            // Erkennung des String-Formats
            val content = cell.optString("content", "")
            // Only cells containing this marker are expanded; a cell with the marker that the full
            // pattern below does not match produces no output cell.
            if (content.contains("{for each dayInMonth")) {
                // Groups: 1 direction, 2 optional limit, 3 optional start=first|last, 4 the
                // non-empty inner template up to the first {endfor}; options must come in this
                // order, e.g. "{for each dayInMonth down limit=2
                // start=last}{arbeitsbloecke}{endfor}".
                val forEachDayRegex = Regex("\\{for each dayInMonth\\s+(up|down|right|left|vertical)(?:\\s+limit=(\\d+))?(?:\\s+start=(first|last))?\\}(.+?)\\{endfor\\}", RegexOption.DOT_MATCHES_ALL)
                val fed = forEachDayRegex.find(content)

                if (fed != null) {
                    val direction = fed.groupValues[1]
                    // An absent limit becomes 0, which the block branch turns into its default of
                    // 3; the simple branch ignores the limit.
                    val limit = fed.groupValues[2].toIntOrNull() ?: 0
                    val startPos = fed.groupValues[3].ifBlank { "first" }
                    val innerTemplate = fed.groupValues[4]

                    // With start=last the month runs backwards, so dayIndex 0 is the last day and
                    // lands on the template's own position.
                    val daysToProcess = if (startPos == "last") {
                        (selectedMonthYear.lengthOfMonth() downTo 1).map { LocalDate.of(selectedMonthYear.year, selectedMonthYear.month, it) }
                    } else {
                        (1..selectedMonthYear.lengthOfMonth()).map { LocalDate.of(selectedMonthYear.year, selectedMonthYear.month, it) }
                    }

                    // Templates containing {arbeitsbloecke} get two cells per block, start time
                    // and end time, instead of one cell per day.
                    val isDoubleVerticalExpansion = innerTemplate.contains("{arbeitsbloecke}")

                    if (isDoubleVerticalExpansion) {
                        val maxBlocks = if (limit > 0) limit else 3 // Standard-Limit ist 3
                        val horizontalDirection = direction.lowercase()

                        daysToProcess.forEachIndexed { dayIndex, datum ->
                            val allBlocktimes = arbeitsbloeckeForDate[datum] ?: emptyList()
                            // When a day has more blocks than slots, the last slot spans the rest:
                            // with 3 slots and blocks 08:00–10:00, 10:30–12:00, 13:00–15:00,
                            // 15:30–17:00 the third shows "13:00" and "17:00*", the star marking
                            // the merge.
                            val blocktimesToShow: List<Pair<String?, String?>> = if (allBlocktimes.size > maxBlocks) {
                                val shown = allBlocktimes.take(maxBlocks - 1).toMutableList()
                                val start = allBlocktimes[maxBlocks - 1].first
                                val end = allBlocktimes.last().second
                                shown.add(Pair(start, "$end*"))
                                shown
                            } else { allBlocktimes }

                            // Start- und End-Zellen für jeden Block berechnen
                            for (blockIndex in 0 until maxBlocks) {
                                // Slots past the day's blocks get a null block and so empty cells,
                                // keeping every day at maxBlocks start/end pairs.
                                val block = blocktimesToShow.getOrNull(blockIndex)

                                // Start-Zelle
                                val startOffset = blockIndex * 2
                                // For up, down and vertical the day moves the row and each block
                                // two columns; from template "C5" going down, day index 1, block
                                // index 1 starts at "E6" and ends at "F6". For left and right the
                                // day moves the column and each block two rows.
                                val startTargetId = when (horizontalDirection) {
                                    "up" -> nextColumn(cellId.takeWhile { it.isLetter() }, startOffset) + (cellId.dropWhile { it.isLetter() }.toInt() - dayIndex)
                                    "left" -> prevColumn(cellId.takeWhile { it.isLetter() }, dayIndex) + (cellId.dropWhile { it.isLetter() }.toInt() + blockIndex * 2)
                                    "right" -> nextColumn(cellId.takeWhile { it.isLetter() }, dayIndex) + (cellId.dropWhile { it.isLetter() }.toInt() + blockIndex * 2)
                                    "vertical", "down" -> nextColumn(cellId.takeWhile { it.isLetter() }, startOffset) + (cellId.dropWhile { it.isLetter() }.toInt() + dayIndex)
                                    else -> calculateTargetId(cellId, direction, (blockIndex * 2) + dayIndex)
                                }
                                // Positions follow the same grid as the ids, in steps of the
                                // template's width and height, and are used only when the target
                                // id is not an existing cell.
                                val startPos = when (horizontalDirection) {
                                    "up" -> cell.getDouble("x") + (cell.getDouble("width") * startOffset) to (cell.getDouble("y") - (cell.getDouble("height") * dayIndex))
                                    "vertical", "down" -> cell.getDouble("x") + (cell.getDouble("width") * startOffset) to (cell.getDouble("y") + (cell.getDouble("height") * dayIndex))
                                    "left" -> cell.getDouble("x") - (cell.getDouble("width") * dayIndex) to (cell.getDouble("y") + (cell.getDouble("height") * (blockIndex * 2)))
                                    "right" -> cell.getDouble("x") + (cell.getDouble("width") * dayIndex) to (cell.getDouble("y") + (cell.getDouble("height") * (blockIndex * 2)))
                                    else -> calculatePosition(cell, direction, dayIndex + (blockIndex * 2))
                                }

                                // End-Zelle
                                val endOffset = blockIndex * 2 + 1
                                val endTargetId = when (horizontalDirection) {
                                    "up" -> nextColumn(cellId.takeWhile { it.isLetter() }, endOffset) + (cellId.dropWhile { it.isLetter() }.toInt() - dayIndex)
                                    "left" -> prevColumn(cellId.takeWhile { it.isLetter() }, dayIndex) + (cellId.dropWhile { it.isLetter() }.toInt() + ((blockIndex * 2) + 1))
                                    "right" -> nextColumn(cellId.takeWhile { it.isLetter() }, dayIndex) + (cellId.dropWhile { it.isLetter() }.toInt() + ((blockIndex * 2) + 1))
                                    "vertical", "down" -> nextColumn(cellId.takeWhile { it.isLetter() }, endOffset) + (cellId.dropWhile { it.isLetter() }.toInt() + dayIndex)
                                    else -> calculateTargetId(cellId, direction, (blockIndex * 2) + dayIndex + 1)
                                }
                                val endPos = when (horizontalDirection) {
                                    "up" -> cell.getDouble("x") + (cell.getDouble("width") * endOffset) to (cell.getDouble("y") - (cell.getDouble("height") * dayIndex))
                                    "vertical", "down" -> cell.getDouble("x") + (cell.getDouble("width") * endOffset) to (cell.getDouble("y") + (cell.getDouble("height") * dayIndex))
                                    "left" -> cell.getDouble("x") - (cell.getDouble("width") * dayIndex) to (cell.getDouble("y") + (cell.getDouble("height") * (blockIndex * 2 + 1)))
                                    "right" -> cell.getDouble("x") + (cell.getDouble("width") * dayIndex) to (cell.getDouble("y") + (cell.getDouble("height") * (blockIndex * 2 + 1)))
                                    else -> calculatePosition(cell, direction, dayIndex + (blockIndex * 2) + 1)
                                }

                                // Start-Zelle mit Startuhrzeit befüllen
                                val startCellObj = existingCells[startTargetId]
                                // An existing cell keeps its own geometry and styling; only
                                // content and date are set.
                                if (startCellObj != null) {
                                    startCellObj.put("content", block?.first ?: "")
                                    startCellObj.put("date", datum.toString())
                                    resultCells.add(startCellObj)
                                } else {
                                    // Clone template cell to inherit all properties
                                    val newCell = JSONObject(cell.toString())
                                    // A missing target is cloned from the template, inheriting
                                    // every key such as width, height and font, then gets its own
                                    // id, position, content and date.
                                    newCell.put("id", startTargetId)
                                    newCell.put("x", startPos.first)
                                    newCell.put("y", startPos.second)
                                    newCell.put("content", block?.first ?: "")
                                    newCell.put("date", datum.toString())
                                    resultCells.add(newCell)
                                }
                                processedIds.add(startTargetId)

                                // End-Zelle mit Enduhrzeit befüllen
                                val endCellObj = existingCells[endTargetId]
                                if (endCellObj != null) {
                                    endCellObj.put("content", block?.second ?: "")
                                    endCellObj.put("date", datum.toString())
                                    resultCells.add(endCellObj)
                                } else {
                                    // Clone template cell to inherit all properties
                                    val newCell = JSONObject(cell.toString())
                                    newCell.put("id", endTargetId)
                                    newCell.put("x", endPos.first)
                                    newCell.put("y", endPos.second)
                                    newCell.put("content", block?.second ?: "")
                                    newCell.put("date", datum.toString())
                                    resultCells.add(newCell)
                                }
                                processedIds.add(endTargetId)
                            }
                        }
                    } else {
                        // Einfache Erweiterung
                        daysToProcess.forEachIndexed { dayIndex, datum ->
                            val targetId = calculateTargetId(cellId, direction, dayIndex)
                            // Without {arbeitsbloecke} each day gets one cell stepped by dayIndex,
                            // e.g. template "B3" going right gives "B3", "C3", "D3" and so on.
                            val newPos = calculatePosition(cell, direction, dayIndex)

                            // The day's text is filled here with an empty pause map;
                            // processInnerPlaceholders removes any {name} it does not know, so
                            // global placeholders such as {monat} inside a day template are gone
                            // before the global pass.
                            val processedContent = processInnerPlaceholders("dayInMonth", datum, innerTemplate, arbeitszeitenForDate, arbeitsbloeckeForDate, codesForDateMap, emptyMap(), cdMap, azbLogLines, settingsMap, runningTotalByDay)

                            // Hole bestehende Zelle oder klone die Vorlage
                            val existingCell = existingCells[targetId]
                            // For dayIndex 0 the target id equals the template's own id, so the
                            // template object itself is reused and its loop text replaced by the
                            // first day's content.
                            if (existingCell != null) {
                                existingCell.put("content", processedContent)
                                existingCell.put("date", datum.toString())
                                resultCells.add(existingCell)
                            } else {
                                // Clone template instead of reconstructing from scratch
                                val newCell = JSONObject(cell.toString())
                                newCell.put("id", targetId)
                                newCell.put("x", newPos.first)
                                newCell.put("y", newPos.second)
                                newCell.put("content", processedContent)
                                newCell.put("date", datum.toString())
                                resultCells.add(newCell)
                            }
                            processedIds.add(targetId)
                        }
                    }
                    // Originale Template-Zelle wurde ersetzt, daher hier als verarbeitet markieren
                    processedIds.add(cellId)
                }
            } else {
                // Kein for-each-Platzhalter – Zelle normal übernehmen
                // but ensure it hasn't been part of a generated range already
                if (!processedIds.contains(cellId)) {
                    resultCells.add(cell)
                    processedIds.add(cellId)
                }
            }
        }
        // Cells without an id were skipped above and do not appear in the result.
        return JSONArray(resultCells)
    }

    // Helpers that compute the target id and position for expanding cells in a
    // direction, and helpers that step a spreadsheet-style column label
    // forward or back by a number of columns.

    private fun calculateTargetId(baseId: String, direction: String, offset: Int): String {
        // The id splits into letter column and numeric row, so "AB12" gives "AB" and 12; an id
        // without digits throws.
        val baseCol      = baseId.takeWhile { it.isLetter() }
        val baseRowIndex = baseId.dropWhile { it.isLetter() }.toInt()
        // Unknown directions step down like "vertical"; "up" subtracts rows, e.g. "A3" up by 2
        // gives "A1".
        return when (direction.lowercase()) {
            "up"         -> "$baseCol${baseRowIndex - offset}"
            "vertical",
            "down"       -> "$baseCol${baseRowIndex + offset}"
            "left"       -> "${prevColumn(baseCol, offset)}${baseRowIndex}"
            "right"      -> "${nextColumn(baseCol, offset)}${baseRowIndex}"
            else         -> "$baseCol${baseRowIndex + offset}"
        }
    }

    /**
     * Steps the cell's own x and y by whole widths or heights; layout y grows downward, which is
     * why "up" subtracts.
     */
    private fun calculatePosition(baseCell: JSONObject, direction: String, offset: Int): Pair<Double, Double> {
        val baseX      = baseCell.getDouble("x")
        val baseY      = baseCell.getDouble("y")
        val baseWidth  = baseCell.getDouble("width")
        val baseHeight = baseCell.getDouble("height")
        return when (direction.lowercase()) {
            "up"         -> Pair(baseX, baseY - offset * baseHeight)
            "vertical",
            "down"       -> Pair(baseX, baseY + offset * baseHeight)
            "left"       -> Pair(baseX - offset * baseWidth, baseY)
            "right"      -> Pair(baseX + offset * baseWidth, baseY)
            else         -> Pair(baseX, baseY + offset * baseHeight)
        }
    }

    /**
     * Converts upper-case letters to a 1-based column number (A=1, Z=26, AA=27), adds offset and
     * converts back, e.g. "Z" plus 1 gives "AA"; a result of 0 or less gives an empty string.
     */
    fun nextColumn(base: String, offset: Int): String {
        val n = base.reversed().foldIndexed(0) { i, acc, c -> acc + (c - 'A' + 1) * 26.0.pow(i).toInt() }  + offset
        var dividend = n
        var columnName = ""
        while (dividend > 0) {
            // Decrementing before each digit makes the base-26 digits run 1 to 26, so 26 gives "Z"
            // and 27 gives "AA".
            dividend--
            columnName = ('A' + dividend % 26).toString() + columnName
            dividend /= 26
        }
        return columnName
    }

    /**
     * Same conversion, moving back by steps but never before column A, e.g. "B" back 5 gives "A".
     */
    fun prevColumn(base: String, steps: Int): String {
        var n = base.reversed()
            .foldIndexed(0) { i, acc, c -> acc + (c - 'A' + 1) * 26.0.pow(i).toInt() } - steps
        if (n < 1) n = 1
        var dividend = n
        var columnName = ""
        while (dividend > 0) {
            dividend--
            columnName = ('A' + dividend % 26).toString() + columnName
            dividend /= 26
        }
        return columnName
    }


    // Lädt das Layout-JSON, berechnet die Monatsdaten und zeichnet alle Zellen in testlayout.pdf
    suspend fun generatePdfFromJson(selectedMonthYear: YearMonth): File? = withContext(Dispatchers.IO) {
        // The whole generation runs on the IO dispatcher; any exception, such as a missing
        // azb_log.txt, a failed download or a missing JSON key, is caught at the end and yields
        // null.
        try {
            // Cumulative net hours of the month, stored per day in runningTotalByDay.
            var runningTotal = 0.0
            val context = requireContext()
            val workdays = parseAzbLog(context)
            val externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            val azbLogFile = File(externalFilesDir, "azb_log.txt")

            val azbLogLines = azbLogFile.readLines()
            val arbeitszeitenForDate = mutableMapOf<LocalDate, Triple<String, String, String>>()
            // Per-day start, stop and estimated pause as text; the pause uses German decimals,
            // e.g. 0.5 becomes "0,50", and zero becomes an empty string. A WorkDay date not in
            // dd.MM.yyyy makes the parse throw and ends generation.
            workdays.forEach { day ->
                val date = LocalDate.parse(day.date, DateTimeFormatter.ofPattern("dd.MM.yyyy"))
                val start = day.startTime ?: ""
                val end = day.endTime ?: ""
                val pause = if (day.pause > 0) String.format(Locale.GERMANY, "%.2f", day.pause) else ""
                arbeitszeitenForDate[date] = Triple(start, end, pause)
            }
            val runningTotalByDay = mutableMapOf<LocalDate, Double>()

// Einstellungen laden
            val prefs = requireContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
            // Manual pause sums the work blocks, no-break-deduction keeps gross hours; both flags
            // are also added to appSettings as strings for the placeholder code.
            val manualPauseEnabled = prefs.getBoolean("ManualPauseEnabled", false)
            val noBreakDeduction = prefs.getBoolean("NoBreakDeduction", false)
            val pauseRules = loadPauseRules(context)
            // Each day's net hours come from calculateTotalWorkTime: 7.5 h on the 1st, nothing on
            // the 2nd and 8 h on the 3rd store 7.5, NaN and 15.5.
            for (day in 1..selectedMonthYear.lengthOfMonth()) {
                val date = LocalDate.of(selectedMonthYear.year, selectedMonthYear.month, day)
                val arbeitsbloecke = generateArbeitsBloeckeForDate(date)
                val arbeitszeiten = arbeitszeitenForDate[date] ?: Triple("", "", "")
                val totalWorkTime = calculateTotalWorkTime(
                    arbeitsbloecke,
                    arbeitszeiten.first,
                    arbeitszeiten.second,
                    manualPauseEnabled,
                    noBreakDeduction,
                    pauseRules
                )

                // NaN rather than a repeated total marks a day without time, which
                // {totalstunden_summiert} prints as empty.
                if (totalWorkTime > 0) {
                    runningTotal += totalWorkTime
                    runningTotalByDay[date] = runningTotal
                } else {
                    runningTotalByDay[date] = Double.NaN  // Tage ohne Arbeitszeit bleiben leer
                }
            }
// Tage und Blöcke vorberechnen
            val tageImMonat = (1..selectedMonthYear.lengthOfMonth()).map {
                LocalDate.of(selectedMonthYear.year, selectedMonthYear.month, it)
            }
            // Blocks are built once more for the maps handed to expansion and placeholder code;
            // each call rereads both log files.
            val arbeitsbloeckeForDate = tageImMonat.associateWith { generateArbeitsBloeckeForDate(it) }
            val jsonUrl = "https://layouts.example/config/layout_test1.json"
            logToTextView("🌐 Starte Download der JSON von: $jsonUrl")
            // The layout JSON is downloaded again on every generation.
            val connection = URL(jsonUrl).openConnection() as java.net.HttpURLConnection
            connection.connect()

            // BOM erkennen
            val inputStream = connection.inputStream.buffered()
            val bom = ByteArray(4)
            inputStream.mark(4)
            val bytesRead = inputStream.read(bom, 0, 4)
            inputStream.reset()
            val charset = when {
                bytesRead >= 3 && bom[0] == 0xEF.toByte() && bom[1] == 0xBB.toByte() && bom[2] == 0xBF.toByte() -> Charsets.UTF_8
                bytesRead >= 2 && bom[0] == 0xFF.toByte() && bom[1] == 0xFE.toByte() -> Charsets.UTF_16LE
                bytesRead >= 2 && bom[0] == 0xFE.toByte() && bom[1] == 0xFF.toByte() -> Charsets.UTF_16BE
                else -> Charsets.UTF_8
            }

            val streamReader = InputStreamReader(inputStream, charset)
            val rawJson = streamReader.readText()
            streamReader.close()
            connection.disconnect()

            Log.d("PDF_GENERATION", "⬇ JSON-Inhalt:\n$rawJson")
            // The JSON must hold a "page" object with "marginsMM" and a "cells" array; a missing
            // key throws and the method returns null.
            val json = JSONObject(rawJson)
            // Keys here are normalised by SettingsLineParser (lower-case, no spaces or
            // backslashes), plus "manualpauseenabled" and "nobreakdeduction" as "true" or "false".
            val appSettings = readSettingsFile() + mapOf("manualpauseenabled" to "$manualPauseEnabled", "nobreakdeduction" to "$noBreakDeduction")
            val jsonSize = rawJson.toByteArray(Charsets.UTF_8).size
            logToTextView("✔ JSON erfolgreich geladen ($jsonSize Bytes)")

            // The PDF goes to the app's external files directory under a fixed name and is
            // rewritten each time.
            val pdfDir = requireContext().getExternalFilesDir(null)
            val pdfFile = File(pdfDir, "testlayout.pdf")
            val pageObj = json.getJSONObject("page")
            val orientation = pageObj.optString("orientation", "portrait")
            val sizeStr = pageObj.optString("size", "A4").uppercase()

            // Unknown sizes fall back to A4; "landscape" swaps width and height through rotate.
            val basePageSize = when (sizeStr) {
                "A4" -> com.itextpdf.kernel.geom.PageSize.A4
                "A5" -> com.itextpdf.kernel.geom.PageSize.A5
                "LETTER" -> com.itextpdf.kernel.geom.PageSize.LETTER
                else -> com.itextpdf.kernel.geom.PageSize.A4
            }

            val pageSize = if (orientation == "landscape") {
                basePageSize.rotate()  // z. B. A4-Landscape = 842x595
            } else {
                basePageSize          // z. B. A4-Portrait = 595x842
            }

            val writer = PdfWriter(pdfFile)
            val pdf = PdfDocument(writer)
            // Only the first page is created here; further pages are added while drawing cells
            // that lie lower.
            pdf.addNewPage(pageSize)

            // Cells are drawn straight onto page canvases at absolute positions, so these margins
            // do not move them; the Document is closed at the end to finish the file.
            val document = Document(pdf, pageSize)

            val marginsMM = json.getJSONObject("page").getJSONObject("marginsMM")
            document.setMargins(
                mmToPt(marginsMM.getDouble("top")),
                mmToPt(marginsMM.getDouble("right")),
                mmToPt(marginsMM.getDouble("bottom")),
                mmToPt(marginsMM.getDouble("left"))
            )

            val cellsArray = json.getJSONArray("cells")

// ✅ NUR direkt nach dem JSON-Laden:
            val cdMap = extractCdMapFromJsonCells(cellsArray)
            val cdCodes: Set<String> = cdMap.values.toSet()
            logToTextView("CD-Map dynamisch extrahiert: $cdMap")
// 1. Einmal vorbereiten – vor allen Placeholder-Eingriffen!
            val codesForDateMap = tageImMonat.associateWith { tag ->
                codesForDate(tag, azbLogLines, cdMap) ?: ""
            }
            // Expansion runs before any placeholder pass; expanded day cells carry a "date" key,
            // which later decides whether day placeholders are resolved.
            val expandedCellsArray = expandCellsSmart(
                cellsArray,
                selectedMonthYear,
                appSettings,
                context,
                MonthDayCells(selectedMonthYear), // Tag des Monats -> Datum
                arbeitszeitenForDate,
                arbeitsbloeckeForDate,
                codesForDateMap,

                cdMap,
                azbLogLines,
                runningTotalByDay
            )
            val expandedCellsList = mutableListOf<JSONObject>()
            for (i in 0 until expandedCellsArray.length()) {
                expandedCellsList.add(expandedCellsArray.getJSONObject(i))
            }

            // Expanded cells are laid over the layout cells by id; mergeCellProperties decides
            // which content and properties win.
            val finalCellsList = processCells(expandedCellsList, cellsArray)

            // Platzhalter je Zelle auflösen und in 'content' zurückschreiben
            finalCellsList.forEach { cell ->
                val rawContent = cell.optString("content", "")
                // Day cells carry ISO dates such as "2024-03-05" from expansion, but dd.MM.yyyy is
                // accepted too; optString with a null default gives null when the key is absent.
                val dateStr = cell.optString("date", null)

                // 1. Globale Platzhalter auflösen
                var processed = resolveAllPlaceholders(rawContent, null, selectedMonthYear, appSettings, context)

                // 2. Datum vorhanden? Dann auch innere Platzhalter auflösen
                if (dateStr != null) {
					// Any failure in the day steps, such as an unparsable date, is logged and
					// leaves the text as far as it was replaced.
					try {
                        val date = if (dateStr.contains("-")) {
                            LocalDate.parse(dateStr)
                        } else {
                            LocalDate.parse(dateStr, DateTimeFormatter.ofPattern("dd.MM.yyyy"))
                        }
                        // Ersetze {cd}
                        if (processed.contains("{cd}")) {
                            // Uses the precomputed code, which is empty when the day has Start or
                            // Stop lines or no entry matching a layout code.
                            val cdValue = codesForDateMap[date] ?: ""
                            processed = processed.replace("{cd}", cdValue)
                        }

										// Ersetze {korr_std} mit den Korrekturstunden, wenn ein Sonderfall vorliegt
							if (processed.contains("{korr_std}")) {
								// Hole die CD-Typ-Namen aus der CD-Map:
														val normalizedCdTypesAusTyp = cdMap.keys.map { typ ->
														        typ.trim()
														            .lowercase(Locale.ROOT)
														    }
														    .toSet()

														// Synonym-Mapping für „ferien“ und „krankheit“ für Matching:
														val synonymTypen = mapOf(
														    "urlaub" to "ferien",
														    "ferien" to "urlaub",
														    "krank" to "krankheit",
														    "krankheit" to "krank",
														    "bezahlte abwesenheit" to "bezahlt abwesenheit",
														    "bezahlt abwesenheit" to "bezahlte abwesenheit"
														)

														val format = cell.optString("format", null)?.lowercase(Locale.ROOT)
														val numberFormat = cell.optString("numberFormat", null)?.lowercase(Locale.ROOT)
														// A cell counts as a time cell when format is "time"
														// or numberFormat contains "[h]:mm"; such cells
														// receive the value as a fraction of a day.
														val isTimeCell = (format == "time") || (numberFormat?.contains("[h]:mm") == true)

														// A line belongs to the day when its second ';'
														// field equals the date as dd.MM.yyyy.
														val korrigierteEintraege = azbLogLines.filter { line ->
														    val parts = line.split(";").map { it.trim() }
														    val zellDatumEintrag = parts.getOrNull(1)
														    val trefferDatum = zellDatumEintrag == date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
														    if (trefferDatum) {
														        Log.d("DEBUG_KORRSTD", "Treffer: $line für ${date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))}")
														    }
														    trefferDatum
														}
														// One contract day: weekly hours / 5 × degree, e.g.
														// 40 h at 80 % gives 6.4.
														val korrekturStunden = calcKorrStd(appSettings)

														// An Überzeit or Überstunden entry in the type or
														// category field rules out correction hours for the
														// day.
														val istUeberzeit = korrigierteEintraege.any { line ->
														    val parts = line.split(";").map { it.trim().lowercase(Locale.ROOT) }
														    val typFeld = parts.getOrNull(0) ?: ""
														    val katFeld = parts.getOrNull(3) ?: ""
														    typFeld.contains("überzeit") || typFeld.contains("überstunden") ||
														    katFeld.contains("überzeit") || katFeld.contains("überstunden")
														}
														// Otherwise the day qualifies when its type or
														// category equals a code name from the layout or its
														// listed synonym, e.g. log type "urlaub" against
														// code name "ferien".
														val istErlaubterSonderfall = !istUeberzeit && korrigierteEintraege.any { line ->
														    val parts = line.split(";").map { it.trim().lowercase(Locale.ROOT) }
														    val typFeld = parts.getOrNull(0) ?: ""
														    val katFeld = parts.getOrNull(3) ?: ""
														    normalizedCdTypesAusTyp.any { key ->
														        key == typFeld || key == katFeld ||
														        synonymTypen[key] == typFeld || synonymTypen[typFeld] == key
														    }
														}

														val anzuwendenderWert = if (!istErlaubterSonderfall) {
														    ""
														} else if (isTimeCell) {
														    // 8 h become 8 / 24 with eight decimals,
														    // "0.33333333", the form that parseTimeOrDouble and
														    // formula sums read.
														    BigDecimal((korrekturStunden / 24.0).toString()).setScale(8, RoundingMode.HALF_UP).toPlainString()
														} else {
														    // Formatted in the device's default locale, so 6.4
														    // gives "6.40" or "6,40".
														    String.format("%.2f", korrekturStunden)
														}
													processed = processed.replace("{korr_std}", anzuwendenderWert)
							}
							
                        // Runs after the cell-format-aware {korr_std} step above, which would
                        // otherwise be filled here with the plain two-decimal value; leftover
                        // {name} placeholders are removed.
                        processed = processInnerPlaceholders(
                            "dayInMonth",
                            date,
                            processed,
                            arbeitszeitenForDate,
                            arbeitsbloeckeForDate,
                            codesForDateMap,
                            emptyMap(),
                            cdMap,
                            azbLogLines,
                            appSettings,
                            runningTotalByDay
                        )

                    } catch (e: Exception) {
                        Log.e("DATE_PROCESSING", "Fehler beim Verarbeiten des Datums '$dateStr': ${e.message}")
                    }
                }

                // 3. Aktualisiere das content-Feld dauerhaft
                cell.put("content", processed)
            }
			
			
            // Id -> (content, format, numberFormat) for formula lookups; ids are unique because
            // processCells keyed its result by id, and day cells are taken as already resolved.
            val allCellsMap = finalCellsList.associate {
			    val id = it.getString("id")
			    val contentType = it.optString("contentType", "")
			    val content = it.optString("content")
			    val format = it.optString("format", null)
			    val numberFormat = it.optString("numberFormat", null)

			    if (it.has("date")) {
			        // Keine Vorab-Platzhalterauflösung bei Tagzellen!
			        id to Triple(content, format, numberFormat)
			    } else {
			        val contentResolved = resolveAllPlaceholders(
			            text = content,
			            selectedDate = null,
			            selectedMonthYear = selectedMonthYear,
			            settings = appSettings,
			            context = context
			        )
			        id to Triple(contentResolved, format, numberFormat)
			    }
			}

			// Formulas read allCellsMap, built before any formula is evaluated, so a reference to
			// another formula cell reads its "=" text, which counts as 0.
			finalCellsList.forEach { it ->
			    val id = it.getString("id")
			    // A formula such as "=SUM(A1:A3)" is computed from the other cells' values and shown in
			    // the cell's format.
			    val (inhalt, format, numberFormat) = allCellsMap.getValue(id)
			    // E.g. "=SUM(B2:B4)" with "8:00", "4:30" and "" sums 0.3333 + 0.1875 + 0 = 0.5208
			    // days, shown as "12:30" under numberFormat "[h]:mm".
			    if (inhalt.startsWith("=")) it.put("content", formatCellValue(evalFormula(inhalt, allCellsMap.mapValues { e -> e.value.first }), format, numberFormat))

			val y = mmToPt(it.getDouble("y"))

			// The page height used for paging follows the chosen size and orientation.
			val pageHeightMm = pageSize.height / 2.83465
			// Page height goes from points to millimetres and back so the layout y, millimetres
			// from the top of the whole document, can be split into page and offset.
			val pageHeightPt = mmToPt(pageHeightMm)

			val yGlobalMm = it.getDouble("y")
			// Pages are 1-based: y = 310 mm on A4 portrait (about 297.04 mm tall) gives page 2,
			// 12.96 mm from its top.
			val pageIndex = (yGlobalMm / pageHeightMm).toInt() + 1

			// Missing pages up to that index are appended with the document's default page size.
			while (pdf.numberOfPages < pageIndex) {
			    pdf.addNewPage(pdf.defaultPageSize)

			}
			val yInPage = mmToPt(yGlobalMm % pageHeightMm)

			    val width = mmToPt(it.getDouble("width"))
			    val height = mmToPt(it.getDouble("height"))
			    val x = mmToPt(it.getDouble("x"))

			// PDF y runs upward from the page bottom, so the cell's bottom edge is page height
			// minus its top offset minus its height.
			val yAdjusted = pageHeightPt - yInPage - height

			val targetPage = pdf.getPage(pageIndex)

			// Each cell opens a new PdfCanvas on its page, and the layout Canvas confines text to
			// the cell rectangle.
			val canvas = PdfCanvas(targetPage)

			    val rect = Rectangle(x, yAdjusted, width, height)
			    val cellCanvas = Canvas(canvas, rect)

			// Hintergrund zeichnen (falls vorhanden)
			    if (it.has("backgroundColor")) {
			        // backgroundColor must be six hex digits without '#', e.g. "FFEEAA"; other
			        // forms throw and end generation.
			        val hex = it.getString("backgroundColor")
			        val r = hex.substring(0, 2).toInt(16)
			        val g = hex.substring(2, 4).toInt(16)
			        val b = hex.substring(4, 6).toInt(16)
			        // Saving and restoring the graphics state keeps the fill colour from reaching
			        // later drawing.
			        canvas.saveState()
			        canvas.setFillColor(com.itextpdf.kernel.colors.DeviceRgb(r, g, b))
			        canvas.rectangle(rect)
			        canvas.fill()
			        canvas.restoreState()
			    }

                // Rahmen zeichnen (optional)
			    if (it.has("borders")) {
			        val borders = it.getJSONObject("borders")
			        // The borders object must hold all four sides; see drawBorders.
			        drawBorders(canvas, rect, borders)
			    }

			    if (it.has("content")) {
			        val text = it.optString("content")

			        // Empty content draws only background and borders.
			        if (text.isNotEmpty()) {
			            val fontObj = it.optJSONObject("font")

			            // Size comes from fontSize (default 10), replaced by font.size when a font
			            // object exists; colour comes from font.color, default black, also as six
			            // hex digits.
			            var fontSize = it.optDouble("fontSize", 10.0).toFloat()
			            var color = com.itextpdf.kernel.colors.DeviceRgb(0, 0, 0)

			            fontObj?.let {
			                val colorHex = it.optString("color", "000000")
			                val r = colorHex.substring(0, 2).toInt(16)
			                val g = colorHex.substring(2, 4).toInt(16)
			                val b = colorHex.substring(4, 6).toInt(16)
			                color = com.itextpdf.kernel.colors.DeviceRgb(r, g, b)
			                fontSize = it.optDouble("size", fontSize.toDouble()).toFloat()
			            }

			            val isBold = fontObj?.optBoolean("bold", false) ?: false
			            val isItalic = fontObj?.optBoolean("italic", false) ?: false

			            // Bold and italic pick one of the standard Helvetica variants, so no font
			            // file is needed.
			            val fontName = when {
			                isBold && isItalic -> "Helvetica-BoldOblique"
			                isBold -> "Helvetica-Bold"
			                isItalic -> "Helvetica-Oblique"
			                else -> "Helvetica"
			            }

			            // A font object is created for every text cell.
			            val pdfFont = com.itextpdf.kernel.font.PdfFontFactory.createFont(fontName)
			            val cellWidth = mmToPt(it.getDouble("width"))
			            // Text wider than the cell minus 4 pt is cut and ends with "…".
			            val printableText = truncateToFit(it.getString("content"), pdfFont, fontSize, cellWidth) // ← automatisch gekürzt

			            val paragraph = com.itextpdf.layout.element.Paragraph(printableText)
			                .setFont(pdfFont)
			                .setFontSize(fontSize)
			                .setFontColor(color)

			            // Alignment defaults to left, also when there is no font object.
			            val align = fontObj?.optString("align", "left")?.lowercase() ?: "left"
			            paragraph.setTextAlignment(
			                when (align) {
			                    "center" -> com.itextpdf.layout.property.TextAlignment.CENTER
			                    "right" -> com.itextpdf.layout.property.TextAlignment.RIGHT
			                    else -> com.itextpdf.layout.property.TextAlignment.LEFT
			                }
			            )

			            // X-Position je nach Ausrichtung
			            val textX = when (align) {
			                "center" -> x + width / 2
			                "right" -> x + width - 2
			                else -> x + 2
			            }

			            // The baseline sits near the middle: half the height up, minus two thirds
			            // of the font size, e.g. a 20 pt tall cell with 10 pt text puts it 3.33 pt
			            // above the bottom.
			            val textY = yAdjusted + height / 2 - fontSize / 1.5f

			            // Left and right text is inset 2 pt from the cell edge; centred text is
			            // anchored at the middle.
			            cellCanvas.showTextAligned(
			                paragraph,
			                textX,
			                textY,
			                when (align) {
			                    "center" -> com.itextpdf.layout.property.TextAlignment.CENTER
			                    "right" -> com.itextpdf.layout.property.TextAlignment.RIGHT
			                    else -> com.itextpdf.layout.property.TextAlignment.LEFT
			                }
			            )
			        }
			    }
			    // Closing the layout Canvas finishes this cell's text.
			    cellCanvas.close()

			}

            // Closing the Document also closes the PdfDocument and writer, which completes the
            // file; it must happen before the file is returned and copied.
            document.close()

            logToTextView("✅ PDF erfolgreich erzeugt: ${pdfFile.absolutePath}")
            return@withContext pdfFile
        } catch (e: Exception) {
            // The stack trace goes to the on-screen log and logcat; the caller sees only null.
            val error = "❌ Fehler beim Erstellen der PDF: ${e.message}\n${Log.getStackTraceString(e)}"
            logToTextView(error)
            Log.e("PDF_GENERATION", error)
            return@withContext null
        }
    }

	
	/**
	 * Millimetres to PDF points at 72 per inch (72 / 25.4), e.g. 10 mm gives 28.35 pt.
	 */
	private fun mmToPt(mm: Double): Float {
        return (2.83465 * mm).toFloat()
    }


    /**
     * Builds code name -> number from layout cell texts, such as a legend cell "1 Urlaub" giving
     * "urlaub" -> "1"; the keys are lower-case.
     */
    fun extractCdMapFromJsonCells(cells: JSONArray): Map<String, String> {
        val cdMap = mutableMapOf<String, String>()
        // Needs digits, whitespace, then a word starting with a letter or underscore; text after
        // the word is ignored, and cells like "8:00" or "12" do not match.
        val cdRegex = Regex("""^\s*(\d+)\s+([^\d\W][\wäöüß\-]*)""", RegexOption.IGNORE_CASE)
        for (i in 0 until cells.length()) {
            val cellObj = cells.getJSONObject(i)
            val content = cellObj.optString("content", "")
            val match = cdRegex.find(content)
            if (match != null) {
                val cdNummer = match.groupValues[1].trim()
                val cdName = match.groupValues[2].trim().lowercase(Locale.ROOT)
                // The first number seen for a name wins; later cells with the same name are
                // ignored.
                if (cdNummer.isNotEmpty() && cdName.isNotEmpty() && !cdMap.containsKey(cdName)) {
                    cdMap[cdName] = cdNummer
                }
            }
        }
        return cdMap
    }

    /**
     * Formats a computed value by format and numberFormat, checked in order: time with seconds,
     * time without seconds or type time, dates, percent, currency, two decimals, one decimal, then
     * a default. A comma is read as the decimal point; text that is no number is returned trimmed,
     * and empty stays empty.
     */
    fun formatCellValue(rawValue: String, excelType: String?, excelFormat: String?): String {
        val value = rawValue.trim()
        if (value.isEmpty()) return ""
        val asDouble = value.replace(",", ".").toDoubleOrNull()
        val fmt = (excelFormat ?: "").lowercase(Locale.ROOT)
        val type = (excelType ?: "").lowercase(Locale.ROOT)

        // Uhrzeit mit Sekunden (z. B. [h]:mm:ss, h:mm:ss, hh:mm:ss)
        if (Regex("""\[*h{1,2}\]*:mm:ss""").containsMatchIn(fmt)) {
            return if (asDouble != null) doubleToTimeString(asDouble, true) else value
        }
        // Uhrzeit ohne Sekunden (z. B. h:mm, hh:mm, [h]:mm)
        if (Regex("""\[*h{1,2}\]*:mm(?!:ss)""").containsMatchIn(fmt) ||
            type == "time"
        ) {
            return if (asDouble != null) doubleToTimeString(asDouble, false) else value
        }
        // Datum
        if (fmt.contains("tt.mm.yyyy") || fmt.contains("dd.mm.yyyy")) {
            return if (asDouble != null) excelDateToString(asDouble, "dd.MM.yyyy") else value
        }
        if (fmt.contains("mm.yyyy")) {
            return if (asDouble != null) excelDateToString(asDouble, "MM.yyyy") else value
        }
        if (type == "date" || fmt.contains("date")) {
            return if (asDouble != null) excelDateToString(asDouble, "dd.MM.yyyy") else value
        }
        // Prozent
        if (fmt.contains("%") || type == "percent") {
            // E.g. 0.25 gives "25%".
            return asDouble?.let { String.format(Locale.GERMANY, "%.0f%%", it * 100) } ?: value
        }
        // Währung (€, $, chf etc.)
        if (fmt.contains("€") || type == "currency" || fmt.contains("$") || fmt.contains("chf")) {
            asDouble?.let {
                val currency = when {
                    fmt.contains("chf") -> "CHF"
                    fmt.contains("$")   -> "$"
                    else                -> "€"
                }
                // German grouping, e.g. 1234.5 with "€" gives "1.234,50 €".
                return String.format(Locale.GERMANY, "%,.2f %s", it, currency)
            }
            return value
        }
        // Zahlen mit Tausendertrennzeichen (2 Dezimalen)
        if (fmt.contains(",##0.00") || fmt.contains("0.00")) {
            return asDouble?.let { String.format(Locale.GERMANY, "%,.2f", it) } ?: value
        }
        // Kommazahlen (1 Dezimale)
        if (fmt.contains("0.0")) {
            return asDouble?.let { String.format(Locale.GERMANY, "%.1f", it) } ?: value
        }
        // Standard für alle anderen Zahlen
        return asDouble?.let { if (it % 1.0 == 0.0) it.toInt().toString() else String.format(Locale.GERMANY, "%.2f", it) } ?: value
    }


    /**
     * Day fraction to clock text, rounded to whole seconds: 8.5 / 24 gives "08:30"; hours go past
     * 24 for sums, e.g. 1.5 gives "36:00".
     */
    fun doubleToTimeString(d: Double, withSeconds: Boolean = false): String {
        val totalSeconds = Math.round(d * 24 * 60 * 60).toInt()
        val h = totalSeconds / 3600
        val m = (totalSeconds % 3600) / 60
        val s = totalSeconds % 60
        return if (withSeconds) {
            String.format("%02d:%02d:%02d", h, m, s)
        } else {
            String.format("%02d:%02d", h, m)
        }
    }

    /**
     * Spreadsheet serial day number to date, counted from 30.12.1899, so 45292 gives 01.01.2024;
     * the fraction of a day is dropped.
     */
    fun excelDateToString(serial: Double, pattern: String = "dd.MM.yyyy"): String {
        val baseDate = LocalDate.of(1899, 12, 30)
        val date = baseDate.plusDays(serial.toLong())
        return date.format(DateTimeFormatter.ofPattern(pattern))
    }

    /**
     * Resolves one {placeholder}: a non-empty setting whose normalised name equals the aliased key
     * comes first, then date keys when a date is given, then month and total keys; an unknown key
     * returns the original text with braces.
     */
    private fun resolvePlaceholder(
        orig: String,
        selectedDate: LocalDate?,
        selectedMonthYear: YearMonth?,
        settingsMap: Map<String, String>,
        settingsMapAliases: Map<String, String>,
        context: Context
    ): String {
        // Outer braces, spaces and backslashes go and the key is lower-cased, so "{ Monat_MM }"
        // becomes "monat_mm".
        var key = orig.trim('{', '}').replace(" ", "").replace("\\", "").lowercase(Locale.ROOT)
        val today = LocalDate.now()
        val resolvedKey = settingsMapAliases[key] ?: key

        // Only a non-empty setting value overrides the built-in placeholders
        settingsMap.entries.firstOrNull {
            // Built-in keys can be overridden: a non-empty setting named "datum" replaces today's
            // date.
            it.key.replace("\\", "").replace(" ", "").lowercase(Locale.ROOT) ==
                    resolvedKey.replace("\\", "").replace(" ", "").lowercase(Locale.ROOT)
        }?.value?.let {
            if (it.isNotEmpty()) return it
        }
        if (selectedDate != null) {
            when (key) {
                "date" -> return selectedDate.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
                "dayinmonth" -> return selectedDate.dayOfMonth.toString()
                "dateinmonth" -> return selectedDate.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
                "wt" -> return selectedDate.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.GERMAN)
                "kommentar" -> return getKommentarForDate(context, selectedDate)
            }
        }
        // Without a month the month keys give "--"; for March 2024 "monat" is "März", "monat_yy"
        // "März 24" and "monat_mm_yyyy" "03.2024".
        return when (key) {
            "datum" -> today.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
            "datum_yy" -> today.format(DateTimeFormatter.ofPattern("dd.MM.yy"))
            "jahr" -> selectedMonthYear?.year?.toString() ?: "--"
            "monat" -> selectedMonthYear?.format(DateTimeFormatter.ofPattern("MMMM", Locale.GERMAN)) ?: "--"
            "monat_lang" -> selectedMonthYear?.let { it.format(DateTimeFormatter.ofPattern("MMMM", Locale.GERMAN)) + " " + it.year } ?: "--"
            "monat_mm" -> selectedMonthYear?.format(DateTimeFormatter.ofPattern("MM")) ?: "--"
            "monat_yy" -> selectedMonthYear?.let { it.format(DateTimeFormatter.ofPattern("MMMM", Locale.GERMAN)) + " " + it.format(DateTimeFormatter.ofPattern("yy")) } ?: "--"
            "monat_mm_yy" -> selectedMonthYear?.format(DateTimeFormatter.ofPattern("MM.yy")) ?: "--"
            "monat_mm_yyyy" -> selectedMonthYear?.let { "${it.format(DateTimeFormatter.ofPattern("MM"))}.${it.year}" } ?: "--"
            "totalstunden" -> selectedMonthYear?.let {
                // Recomputes the month's worked hours from the logs on every use, e.g. 151.75
                // gives "151:45".
                val total = calculateTotalIstStunden(context, it)
                val stunden = total.toInt()
                val minuten = ((total - stunden) * 60).roundToInt()
                String.format("%d:%02d", stunden, minuten)
            } ?: ""
            "sollstunden" -> selectedMonthYear?.let {
                val sollstunden = calculateSollstunden(context, it.year, it.monthValue)
                val stunden = sollstunden.toInt()
                val minuten = ((sollstunden - stunden) * 60).roundToInt()
                String.format("%d:%02d", stunden, minuten)
            } ?: ""
            "saldo_monat" -> selectedMonthYear?.let {
                val ist = calculateTotalIstStunden(context, it)
                val soll = calculateSollstunden(context, it.year, it.monthValue)
                // E.g. ist 150.5 and soll 160 give "-9:30".
                val saldo = ist - soll
                // Sign is written once in front so negative balances read as "-h:mm"
                val vorzeichen = if (saldo < 0) "-" else ""
                val betrag = Math.abs(saldo)
                val stunden = betrag.toInt()
                val minuten = ((betrag - stunden) * 60).roundToInt()
                String.format("%s%d:%02d", vorzeichen, stunden, minuten)
            } ?: ""
            else -> orig
        }
    }

    // The placeholder processing for report text: it fills date, block, code, comment, working-time,
    // running-total and correction-hour placeholders, then strips any placeholders left over.

    fun processInnerPlaceholders(
        itemName: String,
        item: Any,
        content: String,
        arbeitszeitenForDate: Map<LocalDate, Triple<String, String, String>>,
        arbeitsbloeckeForDate: Map<LocalDate, List<Pair<String, String>>>,
        codesForDate: Map<LocalDate, String>,
        pauseForDate: Map<LocalDate, String>,
        cdMap: Map<String, String>,
        azbLog: List<String>,
        settings: Map<String, String>,
        runningTotalByDay: Map<LocalDate, Double>
    ): String {
        Log.d("DEBUG_PLATZHALTER", "Eingehender Text: '$content' für $item")
        var output = content
        // Only a LocalDate item gets the day placeholders; any other item replaces just {itemName}
        // with its text.
        if (item is LocalDate) {
            val dateStr = item.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
            // {dateInMonth} is dd.MM.yyyy, {dayInMonth} the day number without padding, {wt} the
            // short German weekday.
            output = output.replace("{dateInMonth}", dateStr)
            output = output.replace("{dayInMonth}", item.dayOfMonth.toString())
            output = output.replace("{wt}", item.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.GERMAN))

            // ARBEITSBLÖCKE
            val bloecke = arbeitsbloeckeForDate[item] ?: emptyList()
            // Blocks are joined one per line, e.g. "08:00 - 12:00\n13:00 - 17:00".
            val blockString = bloecke.joinToString("\n", transform = PairDashFormatter)
            output = output.replace("{arbeitsbloecke}", blockString)

            // CD
            if (output.contains("{cd}")) {
                val cdValue = codesForDate[item] ?: ""
                Log.d("DEBUG_PLATZHALTER", "CD für $item: $cdValue")
                output = output.replace("{cd}", cdValue)
            }
            // KOMMENTAR
            if (output.contains("{kommentar}")) {
                // The details file is read from storage on each replacement.
                val kommentar = getKommentarForDate(requireContext(), item)
                Log.d("DEBUG_PLATZHALTER", "Kommentar für $item: $kommentar")
                output = output.replace("{kommentar}", kommentar)
            }
            // ARBEITSZEIT_GESAMT
            if (output.contains("{arbeitszeit_gesamt}")) {
                // The rules come from the normalised key "pausenregelungen"; both flags come from
                // the strings added to appSettings.
                val pausenregelString = settings["pausenregelungen"] ?: ""
                val manuelleBlockPause = settings["manualpauseenabled"]?.toBoolean() ?: false
                val nobreakdeduction = settings["nobreakdeduction"]?.toBoolean() ?: false
                settings.forEach { (k, v) -> Log.d("AZB", "SETTINGS KEY=[$k], VALUE=[$v]") }

                // With manual pause the day is the sum of its block lengths; otherwise Start to
                // Stop gross hours, minus the rule pause unless no-break-deduction is set.
                val arbeitszeit = if (manuelleBlockPause) {
                    val blocks = arbeitsbloeckeForDate[item] ?: emptyList()
                    blocks.fold(0.0) { acc, block ->
                        val (from, to) = block
                        try {
                            val formatter = DateTimeFormatter.ofPattern("HH:mm")
                            val startTime = LocalTime.parse(from, formatter)
                            val endTime = LocalTime.parse(to, formatter)
                            val min = Duration.between(startTime, endTime).toMinutes()
                            // A block ending before it starts counts 0 h.
                            val dauer = if (min > 0) min / 60.0 else 0.0
                            acc + dauer
                        } catch (e: Exception) {
                            Log.w("AZB", "Fehler beim Parsen von Block: $from-$to : ${e.message}")
                            acc + 0.0
                        }
                    }.let {
                        Log.d("AZB", "Manuelle Pause aktiv – Arbeitsblöcke: $it Stunden")
                        it
                    }
                } else {
                    val azTriple = arbeitszeitenForDate[item] ?: Triple("", "", "")
                    val from = azTriple.first
                    val to = azTriple.second
                    if (from.isNotBlank() && to.isNotBlank()) {
                        try {
                            val formatter = DateTimeFormatter.ofPattern("HH:mm")
                            val startTime = LocalTime.parse(from, formatter)
                            val endTime = LocalTime.parse(to, formatter)
                            val bruttominuten = Duration.between(startTime, endTime).toMinutes()
                            val bruttostunden = bruttominuten / 60.0
                            if (nobreakdeduction) {
                                Log.d("AZB", "Keine Pause abziehen gewählt – Brutto: $bruttostunden Stunden")
                                bruttostunden
                            } else {
                                // E.g. 9.5 h gross with rules "6 Std. = 0.5h; 9 Std. = 0.75h"
                                // gives 0.75 h pause and 8.75 h net.
                                val pause = berechnePauseNachRegel(bruttostunden, pausenregelString)
                                val netto = bruttostunden - pause
                                Log.d("AZB", "Pausenregel angewendet: Brutto=$bruttostunden, Pause=$pause, Netto=$netto")
                                if (netto > 0) netto else 0.0
                            }
                        } catch (e: Exception) {
                            Log.w("AZB", "Fehler bei Zeitberechnung: $from-$to : ${e.message}")
                            0.0
                        }
                    } else 0.0
                }

                // Shown as zero-padded hours:minutes, e.g. 8.75 gives "08:45"; zero, infinite or
                // NaN give an empty string.
                val arbeitszeitstr = if (arbeitszeit > 0.0) {
                    if (arbeitszeit.isInfinite() || arbeitszeit.isNaN()) "" else {
                        val stunden = arbeitszeit.toInt()
                        val minuten = ((arbeitszeit - stunden) * 60).roundToInt()
                        "%02d:%02d".format(stunden, minuten)
                    }
                } else ""
                output = output.replace("{arbeitszeit_gesamt}", arbeitszeitstr)
            }
            // TOTALSTUNDEN_SUMMIERT
            if (output.contains("{totalstunden_summiert}")) {
                // The month's cumulative total at this day; NaN for days without time and a
                // missing day both print as empty.
                val summe = runningTotalByDay[item] // Direkt an Tagesdatum gekoppelt
                Log.d("DEBUG_TOTALSTUNDEN", "item=$item, summe=$summe, runningTotalByDay.size=${runningTotalByDay.size}, text=$output")
                val summeStr = if (summe == null || summe.isInfinite() || summe.isNaN() || summe <= 0.0) "" else {
                    val stunden = summe.toInt()
                    val minuten = ((summe - stunden) * 60).roundToInt()
                    "%02d:%02d".format(stunden, minuten)
                }
                Log.d("DEBUG_TOTALSTUNDEN", "→ summeStr=$summeStr für item=$item")
                output = output.replace("{totalstunden_summiert}", summeStr)
            }
            // KORR_STD: Nur bei Sonderfall
            if (output.contains("{korr_std}")) {
                // Here a day qualifies when the first field of a line naming the date equals a
                // code name; this step has no synonyms and always formats with two decimals.
                val cdTypen = cdMap.keys.map { it.lowercase() }.toSet()
                val datumString = item.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
                // Lines are matched by substring, so the date may appear in any field.
                val eintragTag = azbLog.filter { it.contains(datumString) }
                val isSonderfall = eintragTag.any {
                    val typ = it.split(';').firstOrNull()?.trim()?.lowercase() ?: ""
                    typ in cdTypen
                }
                Log.d("KORR_STD_DEBUG", "Tag: $datumString, cdTypen: $cdTypen, Einträge: $eintragTag, isSonderfall: $isSonderfall")
                val korrStd = if (isSonderfall) {
                    val korrstd = calcKorrStd(settings)
                    "%.2f".format(korrstd)
                } else ""
                output = output.replace("{korr_std}", korrStd)
            }
        } else {
            output = output.replace("{$itemName}", item.toString())
        }
        // Every remaining {name} of letters, digits and underscores is removed, including global
        // placeholders not yet resolved; names with dots or spaces stay.
        output = output.replace(Regex("\\{[a-zA-Z0-9_]+\\}"), "")
        Log.d("DEBUG_PROZESS", "Am Ende für $item (content: '$content'): '$output'")
        return output
    }

    /**
     * Reads weekly hours and employment degree under several spellings, with comma decimals
     * accepted, falling back to 40 and 100.
     */
    fun calcKorrStd(settings: Map<String, String>): Double {
        val wochenstunden = getSetting(
            settings,
            "Wochenstunden laut Arbeitsvertrag",
            "Wochenstunden\\ laut\\ Arbeitsvertrag",
            "wochenstundenlautarbeitsvertrag"
        )?.replace(",", ".")?.toDoubleOrNull() ?: 40.0

        val beschaeftigungsgrad = getSetting(
            settings,
            "Beschäftigungsgrad in %",
            "Besch\\u00E4ftigungsgrad\\ in\\ %",
            "beschäftigungsgradin%"
        )?.replace(",", ".")?.toDoubleOrNull() ?: 100.0

        // E.g. 42 h at 50 % gives 8.4 × 0.5 = 4.2.
        return (wochenstunden / 5.0) * (beschaeftigungsgrad / 100.0)
    }


    /**
     * Replaces every {...} span with resolvePlaceholder's result using settingsAlias; unknown
     * placeholders come back unchanged.
     */
    private fun resolveAllPlaceholders(
        text: String,
        selectedDate: LocalDate?,
        selectedMonthYear: YearMonth,
        settings: Map<String, String>,
        context: Context
    ): String {
        val pattern = Regex("""\{[^}]+\}""")
        return pattern.replace(text) { match ->
            val ph = match.value
            resolvePlaceholder(ph, selectedDate, selectedMonthYear, settings, settingsAlias, context)
        }
    }

    /**
     * Verarbeitet alle dayInMonth for-each Blöcke in der Vorlage
     * mit optionalem Start-Parameter (first/last).
     *
     * Unterstützt für jedes Datum:
     * - <<Typ>>, <<a1>>, <<a2>> und <<f1>>...<<f10>>
     * - <<Pause>>
     * - <<KDo>>, <<KAt>> ...
     */
    private fun processForEachBlocksUniversal(
        template: String,
        selectedMonthYear: YearMonth,
        arbeitszeitenForDate: Map<LocalDate, Triple<String, String, String>>,
        arbeitsbloeckeForDate: Map<LocalDate, List<Pair<String, String>>>,
        codesForDateMap: Map<LocalDate, String>,
        pauseForDate: Map<LocalDate, String>,
        cdMap: Map<String, String>,
        azbLog: List<String>,
        settings: Map<String, String>
    ): String {
        val regex = "\\{for each dayInMonth\\s+(down|vertical|right|up|left)\\}(.*?)\\{endfor\\}".toRegex(RegexOption.DOT_MATCHES_ALL)
        var result = template
        val ym = selectedMonthYear
        Log.d("DEBUG_PLATZHALTER", "Starte ForEachBlocksUniversal für Template: '$template'")
        val matches = regex.findAll(template).toList()
        Log.d("DEBUG_PLATZHALTER", "Gefundene for-each-Blöcke: ${matches.size}")
        for (match in regex.findAll(template)) {
            val direction = match.groupValues[1]
            val blockContent = match.groupValues[2]

            // Start-Parameter erkennen
            val startRegex = "start=([a-zA-Z0-9]+)".toRegex()
            val startMatch = startRegex.find(blockContent)
            val startValue = startMatch?.groupValues?.get(1)?.lowercase() ?: "first"

            // Datenreihenfolge bestimmen
            val days = when (startValue) {
                "last" -> (ym.lengthOfMonth() downTo 1).map { LocalDate.of(ym.year, ym.month, it) }
                else -> (1..ym.lengthOfMonth()).map { LocalDate.of(ym.year, ym.month, it) }
            }

            // Für jedes Datum Arbeitsblöcke und (leere) Pausen erzeugen
            val arbeitsbloeckeForDate = days.associateWith { generateArbeitsBloeckeForDate(it) }
            val pauseForDate = days.associateWith { "" }

            val replaced = days.joinToString("\n") { datum ->
                var block = blockContent

                // === Typ, Arbeitsbeginn, Arbeitsende, Pausendauer ===
                val zeiten = arbeitszeitenForDate[datum] ?: Triple("", "", "")
                block = block.replace("Typ", zeiten.first)

                // === Arbeitsblöcke: <<a1>>, <<a2>> und <<f1>>...<<f10>> ===
                val arbeitsbloecke = arbeitsbloeckeForDate[datum] ?: listOf()
                // (a1/a2 = erste beiden)
                block = block.replace("<<a1>>", arbeitsbloecke.getOrNull(0)?.let { "${it.first} - ${it.second}" } ?: "")
                block = block.replace("<<a2>>", arbeitsbloecke.getOrNull(1)?.let { "${it.first} - ${it.second}" } ?: "")
                // f1–f10 für alle (wie im Excel)
                for (i in 0 until 10) {
                    block = block.replace("<<f${i + 1}>>", arbeitsbloecke.getOrNull(i)?.let { "${it.first} - ${it.second}" } ?: "")
                }

                // === Pause ===
                block = block.replace("<<Pause>>", pauseForDate[datum] ?: "")

                // === CD-Code oder Sollstunden "CODE;Sollstunden" ===
                val code = codesForDateMap[datum]
                val codeSoll = code?.let { "$it;${zeiten.third}" } ?: zeiten.third
                block = block.replace("<<KDo>>", codeSoll)

                // === CA-Code und Sollstunden (hier für dich nur Stub, ggf. erweitern) ===
                block = block.replace("<<KAt>>", "")

                // === CE-Code und Sollstunden (hier für dich nur Stub, ggf. erweitern) ===
                block = block.replace("<<KAm>>", "")

                block
            }

            result = result.replace(match.value, replaced)
        }
        return result
    }

    /**
     * DEBUG-Version von codesForDate:
     * - Start/Stop vorhanden -> null
     * - AZB-Codes (Typ/Kategorie)
     * - Synonym-Matching für urlaub/ferien mit Debug
     */
    fun codesForDate(
        date: LocalDate,
        azbLog: List<String>,
        cdMap: Map<String, String>
    ): String? {
        // Returns the layout code number for an absence day, or null when the day has Start or
        // Stop or nothing matches; cdMap keys are lower-case code names.
        val dateStr = date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        android.util.Log.d("DEBUG_CODESFORDATE", "== Prüfung für $dateStr ==")

        // Start/Stop-Prüfung
        val hasStartStop = azbLog.any { line ->
            val parts = line.split(";").map { it.trim() }
            // Only lines with at least four ';' fields count, here and in the matching below.
            parts.size >= 4 && parts[1] == dateStr && (parts[0].equals("Start", true) || parts[0].equals("Stop", true))
        }
        if (hasStartStop) {
            android.util.Log.d("DEBUG_CODESFORDATE", "Start/Stop gefunden -> kein CD-Code für $dateStr")
            return null
        }

        // AZB-Einträge für dieses Datum vergleichen
        azbLog.forEach { line ->
            val parts = line.split(";").map { it.trim() }
            // The category (fourth field) is tried before the type (first field), and the first
            // hit in log order is returned; e.g. "Urlaub; 05.03.2024; ; " with {"ferien" -> "1"}
            // returns "1" through the synonym.
            if (parts.size >= 4 && parts[1] == dateStr) {
                val typ = parts[0].lowercase()
                val kat = parts[3].lowercase()

                android.util.Log.d("DEBUG_CODESFORDATE", "Vergleiche $dateStr -> typ='$typ', kat='$kat', cdMap=$cdMap")

                // Direktes Matching
                listOf(kat, typ).forEach { code ->
                    if (cdMap.containsKey(code)) {
                        android.util.Log.d("DEBUG_CODESFORDATE", "CD-Code gefunden über direktes Matching: $code → ${cdMap[code]}")
                        return cdMap[code]
                    }
                    // Synonym (urlaub ↔ ferien)
                    if (code == "urlaub" && cdMap.containsKey("ferien")) {
                        android.util.Log.d("DEBUG_CODESFORDATE", "CD-Code gefunden über Synonym (Urlaub->Ferien): ${cdMap["ferien"]}")
                        return cdMap["ferien"]
                    }
                    if (code == "ferien" && cdMap.containsKey("urlaub")) {
                        android.util.Log.d("DEBUG_CODESFORDATE", "CD-Code gefunden über Synonym (Ferien->Urlaub): ${cdMap["urlaub"]}")
                        return cdMap["urlaub"]
                    }
                }
            }
        }
        android.util.Log.d("DEBUG_CODESFORDATE", "Kein CD-Code für $dateStr")
        return null
    }


    /**
     * Loads settings_log.txt as Properties and passes each entry through SettingsLineParser, so
     * keys come out lower-case without spaces or backslashes, e.g. "Beschäftigungsgrad in %"
     * becomes "beschäftigungsgradin%".
     */
    private fun readSettingsFile(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        val file = File(requireContext().filesDir, "settings_log.txt")
        if (!file.exists()) return map
        // Read as SettingsFragment.saveSettings stores it (Properties, UTF-8); keys normalised.
        val props = Properties().apply { file.reader(Charsets.UTF_8).use { load(it) } }
        props.stringPropertyNames().forEach { SettingsLineParser(map)("$it=${props.getProperty(it)}") }
        return map
    }
    /**
     * Liefert die Inhalte für nicht-statische Tags, z.B. {entry.date}.
     * Passe diese Funktion an deine Datenstruktur an!
     */
    private fun resolveDynamicContent(placeholder: String): String {
        // Beispiel: Du kannst hier dein Mapping einbauen oder Fragmentvariablen nutzen.
        // Ersetze das Rückgabefeld ggf. durch echte Logik!
        return when (placeholder) {
            "{entry.date}" -> "01.05.2025"   // Nimm hier dein Datum
            "{entry.hours}" -> "8.00"        // Nimm hier deine Stunden
            // ...ergänzen, wenn nötig...
            else -> "-" // Fallback, wenn unbekannt
        }
    }

    /**
     * Reads a cell value for formulas: "h:mm:ss" and "h:mm" become day fractions, e.g. "6:00"
     * gives 0.25, while plain numbers with point or comma are taken as they are; anything else,
     * empty included, gives 0.0.
     */
    fun parseTimeOrDouble(text: String): Double {
        val t = text.trim()

        // hh:mm:ss
        val timeRegexS = Regex("^(\\d{1,2}):(\\d{2}):(\\d{2})\$")
        val matchS = timeRegexS.matchEntire(t)
        if (matchS != null) {
            val (h, m, s) = matchS.destructured
            return h.toInt() / 24.0 + m.toInt() / (24.0 * 60) + s.toInt() / (24.0 * 60 * 60)
        }

        // hh:mm
        val timeRegex = Regex("^(\\d{1,2}):(\\d{2})\$")
        val match = timeRegex.matchEntire(t)
        if (match != null) {
            val (h, m) = match.destructured
            return h.toInt() / 24.0 + m.toInt() / (24.0 * 60)
        }

        // Dezimal mit Punkt oder Komma
        val d = t.replace(",", ".").toDoubleOrNull()
        return d ?: 0.0
    }

    /**
     * Evaluates +, -, *, / and parentheses after removing spaces; a whole result prints without
     * decimals, and any parse error yields "[math?]".
     */
    private fun evalSimpleMath(expr: String): String {
        // Rekursiver Abstieg für +, -, *, / und Klammern
        class Parser(private val input: String) {
            private var pos = 0

            fun parse(): Double {
                val value = parseExpression()
                if (pos < input.length) throw IllegalArgumentException("Unerwartetes Zeichen: ${input[pos]}")
                return value
            }

            private fun parseExpression(): Double {
                var value = parseTerm()
                // Each loop stops at the first character that is not its operator and leaves it to
                // the caller; parse then rejects anything left.
                while (pos < input.length) {
                    when (input[pos]) {
                        '+' -> { pos++; value += parseTerm() }
                        '-' -> { pos++; value -= parseTerm() }
                        else -> return value
                    }
                }
                return value
            }

            private fun parseTerm(): Double {
                var value = parseFactor()
                while (pos < input.length) {
                    when (input[pos]) {
                        '*' -> { pos++; value *= parseFactor() }
                        '/' -> { pos++; value /= parseFactor() }
                        else -> return value
                    }
                }
                return value
            }

            private fun parseFactor(): Double {
                if (pos >= input.length) throw IllegalArgumentException("Unerwartetes Ende")
                val c = input[pos]
                if (c == '+') { pos++; return parseFactor() }
                if (c == '-') { pos++; return -parseFactor() }
                if (c == '(') {
                    pos++
                    val value = parseExpression()
                    // A missing ")" is an error here.
                    if (pos >= input.length || input[pos] != ')') throw IllegalArgumentException("Fehlende Klammer")
                    pos++
                    return value
                }
                val start = pos
                while (pos < input.length && (input[pos].isDigit() || input[pos] == '.')) pos++
                if (start == pos) throw IllegalArgumentException("Zahl erwartet")
                return input.substring(start, pos).toDouble()
            }
        }

        return try {
            val value = Parser(expr.replace(" ", "")).parse()
            // E.g. "0.25*24" gives "6", while "1/4" gives "0.25".
            if (value % 1.0 == 0.0) value.toInt().toString() else value.toString()
        } catch (e: Exception) {
            "[math?]"
        }
    }

    /**
     * Replaces each reference of one or two capitals and up to four digits with its parsed value,
     * missing cells counting 0; with B2 = "8:00", "B2*24" becomes "0.3333333333333333*24".
     */
    private fun resolveFormulaReferences(expr: String, cellMap: Map<String, String>): String {
        return expr.replace("\\b([A-Z]{1,2}[0-9]{1,4})\\b".toRegex()) { match ->
            val ref = match.value
            val startValue = cellMap[ref] ?: "0"
            val value = parseTimeOrDouble(startValue) // <--- Nutzt eure bestehende Funktion!
            value.toString()
        }
    }

    /**
     * Returns a number as text, or "[math?]" when arithmetic fails.
     */
    private fun evalFormula(expr: String, cellMap: Map<String, String>): String {
        val cleanExpr = expr.trim().removePrefix("=")
        // Erkenne SUMME/SUM
        val summeRegex = Regex("(SUMME|SUM)\\(([A-Z]{1,2}\\d+):([A-Z]{1,2}\\d+)\\)", RegexOption.IGNORE_CASE)
        // When a SUM or SUMME range occurs anywhere in the formula, only the sum of that first
        // range is returned.
        val match = summeRegex.find(cleanExpr)
        if (match != null) {
            val from = match.groupValues[2]
            val to = match.groupValues[3]
            val cellsInRange = getExcelRange(from, to)
            val sum = cellsInRange
                .map { cellMap[it] ?: "0" }
                .map { parseTimeOrDouble(it) }
                .sum()
            return sum.toString()
        }

        // Einfache Formel: Zellbezüge durch Zahlen ersetzen, evaluieren
        val withNumbers = resolveFormulaReferences(cleanExpr, cellMap)
        return evalSimpleMath(withNumbers)
    }

    private fun formatTimeOrDecimal(value: Double, numberFormat: String? = null): String {
        // Default für euer Stundenformat: "h:mm"
        val fmt = numberFormat ?: "h:mm"
        return if (fmt.contains("h")) {
            doubleToTimeString(value, fmt)
        } else {
            value.toString()
        }
    }

    private fun doubleToTimeString(value: Double, format: String = "h:mm"): String {
        val h = value.toInt()
        val m = ((value - h) * 60).toInt()
        val s = (((value - h) * 60 - m) * 60).toInt()
        return when {
            format.contains("h:mm:ss") -> String.format("%02d:%02d:%02d", h, m, s) // 08:05:00
            format.contains("h:mm") -> String.format("%02d:%02d", h, m)             // 08:05
            else -> String.format("%02d:%02d", h, m)
        }
    }

    /**
     * Lists every cell between two references, column by column: "A1" to "B2" gives A1, A2, B1,
     * B2; a reversed range gives an empty list.
     */
    private fun getExcelRange(from: String, to: String): List<String> {
        fun colToInt(col: String): Int {
            var result = 0
            for (c in col) {
                result = result * 26 + (c.uppercaseChar() - 'A' + 1)
            }
            return result
        }
        fun intToCol(num: Int): String {
            var n = num
            var col = ""
            while (n > 0) {
                val rem = (n - 1) % 26
                col = ('A' + rem).toString() + col
                n = (n - 1) / 26
            }
            return col
        }

        // Extrahiere Spaltenbuchstaben und Zeile
        val fromCol = from.takeWhile { it.isLetter() }
        val fromRow = from.dropWhile { it.isLetter() }.toInt()
        val toCol = to.takeWhile { it.isLetter() }
        val toRow = to.dropWhile { it.isLetter() }.toInt()
        val cells = mutableListOf<String>()
        // Spaltenweise vom startspalt zum endspalt, zeilenweise vom startzeile bis endzeile
        for (col in colToInt(fromCol)..colToInt(toCol)) {
            val colStr = intToCol(col)
            for (row in fromRow..toRow) {
                cells.add("$colStr$row")
            }
        }
        return cells
    }


    /**
     * Strokes each visible side with its own width inside a saved graphics state; borders must
     * hold top, bottom, left and right objects, each with visible and width, or getJSONObject
     * throws and generation fails.
     */
    private fun drawBorders(
        canvas: PdfCanvas,
        rect: com.itextpdf.kernel.geom.Rectangle,
        borders: org.json.JSONObject
    ) {
        canvas.saveState()

        // Jede Seite zeichnet ihre Linie auf dem übergebenen Rechteck
        val sides = listOf(
            "top" to DrawTopEdge(canvas),
            "bottom" to DrawBottomEdge(canvas),
            "left" to DrawLeftEdge(canvas),
            "right" to DrawRightEdge(canvas)
        )

        for ((side, drawStroke) in sides) {
            val b = borders.getJSONObject(side)
            val visible = b.getBoolean("visible")
            if (visible) {
                val w = b.getDouble("width").toFloat()
                canvas.setLineWidth(w)
                // Each side gets its own path and stroke, so sides can differ in width.
                drawStroke(rect)
                canvas.stroke()
            }
        }
        canvas.restoreState()
    }

    /**
     * Short German weekday for a dd.MM.yyyy date, "?" when the text does not parse.
     */
    fun getWeekdayShort(dateStr: String): String {
        return try {
            val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMAN)
            val localDate = java.time.LocalDate.parse(dateStr, formatter)
            localDate.dayOfWeek.getDisplayName(java.time.format.TextStyle.SHORT, Locale.GERMAN)
        } catch (_: Exception) {
            "?"
        }
    }


    /**
     * Splits a day's Start to Stop span at pause points from pausen_log.txt into work blocks:
     * Start 08:00, Stop 17:00 and pause points 12:00 and 12:45 give 08:00–12:00 and 12:45–17:00.
     * Returns an empty list when azb_log.txt is missing or the day lacks Start or Stop; times come
     * back as LocalTime text such as "08:00".
     */
    private fun generateArbeitsBloeckeForDate(date: LocalDate): List<Pair<String, String>> {
        val azbFile = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")
        val pausenFile = File(requireContext().filesDir, "pausen_log.txt")


        // Without the pause log a day has no pauses and gives one block from Start to Stop.
        if (!azbFile.exists()) {
            Log.w("generateArbeitsBloeckeForDate", "azb_log.txt nicht gefunden!")
            return emptyList()
        }
        if (!pausenFile.exists()) {
            Log.w("generateArbeitsBloeckeForDate", "pausen_log.txt nicht gefunden!")
        }

        val datumStr = date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        val datumIso = date.toString()
        val azbLines = azbFile.readLines()
        val pausenLines = if (pausenFile.exists()) pausenFile.readLines() else emptyList()

        // Start/Stop für den Tag aus azb_log.txt holen (Format: "Start; dd.MM.yyyy; HH:mm")
        val start = azbLines.firstOrNull { it.startsWith("Start; $datumStr") }
            ?.split(";")?.getOrNull(2)?.trim()
        // Only the first Start and the first Stop of the day count, matched by the exact "Start;
        // dd.MM.yyyy" or "Stop; dd.MM.yyyy" prefix.
        val stop = azbLines.firstOrNull { it.startsWith("Stop; $datumStr") }
            ?.split(";")?.getOrNull(2)?.trim()
        if (start.isNullOrBlank() || stop.isNullOrBlank()) {
            Log.d("generateArbeitsBloeckeForDate", "Keine gültigen Start/Stop-Zeiten für $datumStr gefunden.")
            return emptyList()
        }

        // Times must be ISO "HH:mm" or "HH:mm:ss", or parsing throws to the caller.
        val startTime = LocalTime.parse(start)
        val stopTime = LocalTime.parse(stop)

        // Pausen für den Tag aus pausen_log.txt filtern (Format: "yyyy-MM-dd; <Art>; HH:mm")
        val pausenPunkte = pausenLines.filter { it.startsWith(datumIso) }
            .mapNotNull {
                val parts = it.split(";").map { p -> p.trim() }
                // Pause lines need exactly three fields; only the third, the time, is used as a
                // pause point.
                if (parts.size == 3) Pair(parts[1], parts[2]) else null
            }

        // Warnung, wenn keine vollständige Pause vorliegt (Blöcke werden nur für vollständige Pausen berechnet!)
        if (pausenPunkte.size < 2) {
            Log.d("generateArbeitsBloeckeForDate", "Weniger als eine vollständige Pause erkannt.")
        }

        val arbeitsBloecke = mutableListOf<Pair<String, String>>()
        var currentStart = startTime

        // Points are taken in pairs in file order, pause start then pause end; with 12:00, 12:45
        // and 15:00 the third is ignored and the blocks stay 08:00–12:00 and 12:45–17:00.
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
    internal fun copyPdfToCacheForViewer(context: Context, pdfPath: String): String? {
        // Copies the PDF to a fixed cache file, replacing the previous copy, and returns its path
        // for the viewer URL; a failure is logged and gives null.
        return try {
            val src = File(pdfPath)
            val dst = File(context.cacheDir, "pdfview_temp.pdf")
            src.copyTo(dst, overwrite = true)
            dst.absolutePath
        } catch (e: Exception) {
            logToTextView("❌ Fehler beim Kopieren der PDF: ${e.message}")
            null
        }
    }

    /**
     * Decimal hours as h:mm, e.g. 7.75 gives "7:45".
     */
    fun formatHoursMinutes(hours: Double): String {
        val h = hours.toInt()
        val m = ((hours - h) * 60).roundToInt()
        return String.format("%d:%02d", h, m)
    }

    /**
     * Parses the "Pausenregelungen" setting of ';'-separated "hours = pause" entries, e.g. "6 Std.
     * = 0.5h; 9 Std. = 0.75h" gives (6.0, 0.5) and (9.0, 0.75), sorted by threshold; entries with
     * comma decimals or other text that does not parse are skipped.
     */
    fun loadPauseRules(context: Context): List<Pair<Double, Double>> {
        val logFile = File(context.filesDir, "settings_log.txt")
        if (!logFile.exists()) return emptyList()
        val raw = loadSettings(context)["Pausenregelungen"] ?: return emptyList()
        return raw.split(";").mapNotNull {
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
        }.sortedWith(LoadPauseRulesComparator())
    }

    /**
     * Net hours for one day: with manual pause and at least one block the block lengths are
     * summed; otherwise Start to Stop hours, kept whole under noBreakDeduction or reduced by the
     * rule pause. E.g. 08:00 to 16:30 with rules (6, 0.5) and (9, 0.75) gives 8.0; missing times
     * give 0.
     */
    fun calculateTotalWorkTime(
        arbeitsBloecke: List<Pair<String, String>>,
        startTime: String?,
        endTime: String?,
        manualPauseEnabled: Boolean,
        noBreakDeduction: Boolean,
        pauseRules: List<Pair<Double, Double>>
    ): Double {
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
                val workedHours = Duration.between(start, stop).toMinutes().toDouble() / 60.0
                if (noBreakDeduction) return workedHours
                // fold keeps the deduction of the last rule whose threshold is met, which with
                // ascending rules is the highest one reached.
                val pauseHours = pauseRules.fold(0.0) { acc, (minH, abzug) ->
                    if (workedHours >= minH) abzug else acc
                }
                // A pause larger than the worked time gives 0 rather than a negative value.
                return maxOf(0.0, workedHours - pauseHours)
            } catch (e: Exception) {
                Log.e("AZB", "Fehler bei Zeitberechnung: $startTime-$endTime : ${e.message}")
                return 0.0
            }
        }
        return 0.0
    }

    /**
     * Target hours for a month: weekdays that are not "Feiertag" entries in azb_log.txt, times
     * daily hours (weekly / 5 rounded to a quarter hour), times the degree; e.g. 21 such days at
     * 38.5 h and 100 % give 21 × 7.75 = 162.75.
     */
    fun calculateSollstunden(context: Context, year: Int, month: Int): Double {
        // Lade Einstellungen
        val settings = loadSettings(context)
        // Keys are the raw property names; a missing or non-numeric value falls back to 100 % and
        // 40 h.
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
            // Holiday lines need exactly four "; "-separated fields with "Feiertag" first; the
            // date is compared as dd.MM.yyyy text.
            if (parts.size == 4 && parts[0] == "Feiertag") {
                val dateStr = parts[1]
                feiertage.add(dateStr)
            }
        }
        // Alle Tage des Monats bestimmen
        val calendar = Calendar.getInstance()
        // Calendar months are 0-based, hence month - 1.
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month - 1)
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
        // Rounded to two decimals.
        val sollstundenMonat = arbeitstage * stundenArbeitstag * (beschaeftigungsgrad / 100.0)
        // Sollstunden auf zwei Nachkommastellen gerundet zurückgeben
        return Math.round(sollstundenMonat * 100.0) / 100.0
    }



    /**
     * Raw properties with original key spelling and trimmed values; loadPauseRules and
     * calculateSollstunden look up display names here, while the placeholder code uses the
     * normalised map from readSettingsFile.
     */
    fun loadSettings(context: Context): Map<String, String> {
        val settingsFile = File(context.filesDir, "settings_log.txt")
        if (!settingsFile.exists()) return emptyMap()

        val props = Properties().apply { settingsFile.reader(Charsets.UTF_8).use { load(it) } }
        return props.stringPropertyNames().associateWith { props.getProperty(it).trim() }
    }

    /** Berechnet die “Ist-Stunden” für den ausgewählten Monat */
    fun calculateTotalIstStunden(context: Context, selectedMonthYear: YearMonth): Double {
        // The same per-day calculation as the running totals in generatePdfFromJson, summed over
        // the month and rounded to two decimals; logs and settings are reread on each call.
        val workdays = parseAzbLog(context)

        // 1) Generiere alle Arbeitsblöcke für den Zeitraum
        val arbeitsbloecke = (1..selectedMonthYear.lengthOfMonth())
            .associate { day ->
                val date = LocalDate.of(
                    selectedMonthYear.year,
                    selectedMonthYear.month,
                    day
                )
                date to generateArbeitsBloeckeForDate(date)
            }

        // 2) Lade Einstellungen
        val sharedPrefs        = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        val manualPauseEnabled = sharedPrefs.getBoolean("ManualPauseEnabled", false)
        val noBreakDeduction   = sharedPrefs.getBoolean("NoBreakDeduction", false)
        val pauseRules         = loadPauseRules(context)

        // 3) Summiere über alle Tage
        var totalIstStunden = 0.0
        for (day in 1..selectedMonthYear.lengthOfMonth()) {
            val date      = LocalDate.of(
                selectedMonthYear.year,
                selectedMonthYear.month,
                day
            )
            val blocks    = arbeitsbloecke[date] ?: emptyList()
            // WorkDay dates are dd.MM.yyyy text, so the day is matched by formatting the date the
            // same way.
            val workDay   = workdays.firstOrNull {
                it.date == date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
            }
            val startTime = workDay?.startTime
            val endTime   = workDay?.endTime

            totalIstStunden += calculateTotalWorkTime(
                blocks, startTime, endTime,
                manualPauseEnabled, noBreakDeduction,
                pauseRules
            )
        }

        // 4) Runden und zurückgeben
        return Math.round(totalIstStunden * 100) / 100.0
    }

    /**
     * Each candidate is tried as given, without backslashes, without backslashes and spaces, with
     * backslashes turned into spaces, and lower-cased; the first non-null value wins, e.g.
     * "wochenstundenlautarbeitsvertrag" matches the normalised settings map directly.
     */
    fun getSetting(settings: Map<String, String>, vararg candidates: String): String? {
        for (c in candidates) {
            val v = settings[c]
                ?: settings[c.replace("\\", "")]
                ?: settings[c.replace("\\", "").replace(" ", "")]
                ?: settings[c.replace("\\", " ").replace("  ", " ")]
                ?: settings[c.lowercase()]
            if (v != null) return v
        }
        return null
    }

    /**
     * Reads azb_details/details_dd-MM-yyyy.txt from internal storage, e.g. details_05-03-2024.txt,
     * trimmed; no file gives an empty string.
     */
    fun getKommentarForDate(context: Context, date: LocalDate): String {
        val detailsDir = File(context.filesDir, "azb_details")
        val fileName = "details_${date.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))}.txt"
        val file = File(detailsDir, fileName)
        return if (file.exists()) file.readText().trim() else ""
    }

    /**
     * Fits text into the cell width minus 4 pt; text that fits is returned unchanged.
     */
    fun truncateToFit(
        text: String,
        font: PdfFont,
        fontSize: Float,
        cellWidthPt: Float
    ): String {
        val padding = 4f  // small padding
        val maxWidth = cellWidthPt - padding

        // Measure the full text width
        var result = text
        var width = font.getWidth(result, fontSize)
        if (width <= maxWidth) return result

        // Remove characters until it fits, then append "…"
        while (result.isNotEmpty() && width > maxWidth) {
            result = result.dropLast(1)
            // Width is measured with the ellipsis attached; when even "…" alone is too wide, the
            // result is just "…".
            width = font.getWidth(result + "…", fontSize)
        }
        return if (result.length < text.length) "$result…" else result
    }

    /**
     * Parses rules such as "6 Std. = 0,5h" (comma or point decimals) and returns the pause of the
     * highest threshold not above the hours worked; no matching rule or an empty string gives 0.
     */
    fun berechnePauseNachRegel(arbeitszeit: Double, pausenregelString: String): Double {
        val regex = Regex("""(\d+(?:[.,]\d+)?)\s*Std.*?=\s*(\d+(?:[.,]\d+)?)\s*h""")
        val regeln = pausenregelString.split(";").mapNotNull { eintrag ->
            val match = regex.find(eintrag)
            match?.let {
                val dauer = it.groupValues[1].replace(",", ".").toDoubleOrNull() ?: return@mapNotNull null
                val pauseInH = it.groupValues[2].replace(",", ".").toDoubleOrNull() ?: 0.0
                dauer to pauseInH  // dauer = Arbeitszeit ab der die Regel gilt
            }
        }.sortedWith(BerechnePauseComparator())

        // Finde die höchste gültige Regel für aktuelle Arbeitszeit
        var pause = 0.0
        regeln.forEach { (grenze, pausenzeit) ->
            if (arbeitszeit >= grenze) {
                pause = pausenzeit
            }
        }

        return pause
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding with the destroyed view.
        _binding = null
    }

    /**
     * Starts from all layout cells keyed by id, then lays each expanded cell over them: a known id
     * is merged by mergeCellProperties, a new id is added as it is. The result follows map
     * insertion order, layout ids first, then new ids.
     */
    private fun processCells(expandedCells: List<JSONObject>, layoutCells: JSONArray): List<JSONObject> {
        val processedCells = mutableMapOf<String, JSONObject>()
        val cellsWithoutLayout = mutableSetOf<String>()
        var totalEmptyDynamicContent = 0
        var totalNonEmptyLayoutContent = 0

        // Debug: Log input state
        Log.d("CELL_DEBUG", "Starting cell processing with ${expandedCells.size} expanded cells and ${layoutCells.length()} layout cells")

        // Process layout cells first (they define the base structure)
        for (i in 0 until layoutCells.length()) {
            val cell = layoutCells.getJSONObject(i)
            // Every layout cell needs an "id" here; getString throws otherwise and generation
            // fails.
            val id = cell.getString("id")
            val content = cell.optString("content", "")

            if(content.isNotBlank()) totalNonEmptyLayoutContent++
            processedCells[id] = cell
        }

        // Process dynamic cells with detailed conflict logging
        expandedCells.forEach { newCell ->
            val id = newCell.getString("id")
            val dynamicContent = newCell.optString("content", "")

            if(dynamicContent.isBlank()) totalEmptyDynamicContent++

            when {
                // A repeated expanded id merges again with the already merged cell.
                processedCells.containsKey(id) -> {
                    val existingCell = processedCells[id]!!
                    val layoutContent = existingCell.optString("content", "")

                    // Content conflict resolution with logging
                    if(layoutContent.isNotBlank() && layoutContent != dynamicContent) {
                        Log.d("CELL_DEBUG", """
                        Content conflict in cell $id:
                        Layout:   $layoutContent
                        Dynamic:  ${if(dynamicContent.isBlank()) "<empty>" else dynamicContent}
                        Has date: ${newCell.has("date")}
                        Layout props: ${existingCell.keys().asSequence().toList()}
                    """.trimIndent())
                    }

                    // Execute merge with detailed decision logging
                    val merged = mergeCellProperties(newCell, existingCell)
                    processedCells[id] = merged
                }
                else -> {
                    processedCells[id] = newCell
                    cellsWithoutLayout.add(id)
                }
            }
        }

        // Log a summary of the processing
        Log.d("CELL_DEBUG", """
            Processing Summary:
            - Empty dynamic contents: $totalEmptyDynamicContent
            - Non-empty layout contents: $totalNonEmptyLayoutContent
            - Cells without layout: ${cellsWithoutLayout.size}
            - First dynamic-only cells: ${cellsWithoutLayout.take(5)}
            - Dynamic cell pattern: ${
                if(cellsWithoutLayout.isNotEmpty()) {
                    "Starts with " + cellsWithoutLayout.first().takeWhile { it.isLetter() } +
                    ", followed by numbers " + cellsWithoutLayout.first().dropWhile { it.isLetter() }
                } else "N/A"
            }
        """.trimIndent())

        // The counters and sets above feed only the log output.
        return processedCells.values.toList()
    }

    /**
     * Smart merging of cell properties with clear precedence rules
     */
    private fun mergeCellProperties(dynamic: JSONObject, static: JSONObject): JSONObject {
        // The result holds only the listed properties, the number formats among them, plus
        // "content"; any other key from either cell is dropped.
        val result = JSONObject()
        // The dynamic cell must have an "id", or getString throws.
        val id = dynamic.getString("id")

        // 1. Content Decision Logic
        val dynamicContent = dynamic.optString("content", "")
        // E.g. a dynamic "12:00" with a date wins over the layout text, while a dynamic "x"
        // without date or any single brace loses to the layout content, even an empty one.
        val layoutContent = static.optString("content", "")

        // Rules for content selection:
        // - Always use dynamic content for date cells
        // - Use dynamic content if it contains placeholders {{}}
        // - Otherwise prefer layout content
        val useDynamicContent = dynamic.has("date") ||
                dynamicContent.contains("{") ||
                dynamicContent.contains("}")

        // 2. Property Inheritance
        val inheritableProperties = listOf(
            "backgroundColor", "borders", "padding", "x", "y", "width", "height", "format", "numberFormat"
        )

        // Geometry, styling and formats come only from the layout cell; a key missing there stays
        // missing even when the dynamic cell has it.
        inheritableProperties.forEach { prop ->
            if(static.has(prop)) {
                result.put(prop, static.get(prop))
            }
        }

        // 3. Override with dynamic properties
        val overridableProperties = listOf(
            "id", "font", "fontSize", "fontColor", "date"
        )

        // Font settings, id and date come only from the dynamic cell, so a layout font is dropped
        // when the dynamic cell has none.
        overridableProperties.forEach { prop ->
            if(dynamic.has(prop)) {
                result.put(prop, dynamic.get(prop))
            }
        }

        // 4. Final content decision
        result.put("content", if(useDynamicContent) dynamicContent else layoutContent)

        // Debug logging for content decisions
        if (dynamicContent != result.optString("content")) {
            Log.d("MERGE_DEBUG", """
            Cell $id content decision:
            Dynamic:  ${if (dynamicContent.isBlank()) "<empty>" else dynamicContent}
            Layout:   ${if (layoutContent.isNotBlank()) layoutContent else "<empty>"}
            Final:    ${result.optString("content")}
            Reason:   ${if(useDynamicContent) "Kept dynamic (has date or placeholder)" else "Used layout content"}
        """.trimIndent())
        }

        return result
    }
}
