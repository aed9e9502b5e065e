package com.example.trackitall.ui.testlayout

import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import com.example.trackitall.databinding.FragmentTestLayoutBinding
import com.itextpdf.kernel.font.PdfFont
import java.io.File
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import org.json.JSONArray
import org.json.JSONObject

class TestLayoutFragment : Fragment() {

    private var _binding: FragmentTestLayoutBinding? = null

    fun loadSettings(context: Context): Map<String, String> {
        val settingsFile = File(context.filesDir, "settings_log.txt")
        // With no settings file, every lookup in the returned map misses.
        if (!settingsFile.exists()) return emptyMap()

        return settingsFile.readLines()
            .filter { it.contains("=") }
            .associate {
                // limit = 2 keeps any further "=" inside the value. For duplicate keys, the later
                // line wins.
                val (key, value) = it.split("=", limit = 2)
                key.trim() to value.trim()
            }
    }

    /** Berechnet die “Ist-Stunden” für den ausgewählten Monat */
    fun calculateTotalIstStunden(context: Context, selectedMonthYear: YearMonth): Double {
        val colorCodes = parseAzbLog(context)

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
            // Entries are matched by their "dd.MM.yyyy" date string, and the first match is used.
            // Days without an entry pass null start and end times.
            val workDay   = colorCodes.firstOrNull {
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

    fun getSetting(settings: Map<String, String>, vararg candidates: String): String? {
        for (c in candidates) {
            // Each candidate is tried in several spellings: as given, without backslashes, without
            // backslashes and spaces, with backslashes turned into spaces, and lowercased. The
            // first candidate with any hit wins, so order the candidates by priority.
            val v = settings[c]
                ?: settings[c.replace("\\", "")]
                ?: settings[c.replace("\\", "").replace(" ", "")]
                ?: settings[c.replace("\\", " ").replace("  ", " ")]
                ?: settings[c.lowercase()]
            if (v != null) return v
        }
        return null
    }

    fun getKommentarForDate(context: Context, date: LocalDate): String {
        val detailsDir = File(context.filesDir, "azb_details")
        // The file name carries the date as dd-MM-yyyy. A missing file yields an empty comment.
        val fileName = "details_${date.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))}.txt"
        val file = File(detailsDir, fileName)
        return if (file.exists()) file.readText().trim() else ""
    }

    fun truncateToFit(
        text: String,
        font: PdfFont,
        fontSize: Float,
        cellWidthPt: Float
    ): String {
        val padding = 4f  // small padding
        // The 4pt padding is taken off the cell width; a 50pt cell leaves 46pt for the text.
        val maxWidth = cellWidthPt - padding

        // Measure the full text width
        var result = text
        var width = font.getWidth(result, fontSize)
        if (width <= maxWidth) return result

        // Remove characters until it fits, then append "…"
        while (result.isNotEmpty() && width > maxWidth) {
            result = result.dropLast(1)
            // Each shortened candidate is measured with the ellipsis attached, so the returned
            // "text…" fits within maxWidth. If no prefix fits, the loop empties the text and only
            // "…" is returned, even when "…" itself is wider than maxWidth.
            width = font.getWidth(result + "…", fontSize)
        }
        return if (result.length < text.length) "$result…" else result
    }

    fun berechnePauseNachRegel(arbeitszeit: Double, pausenregelString: String): Double {
        val regex = Regex("""(\d+(?:[.,]\d+)?)\s*Std.*?=\s*(\d+(?:[.,]\d+)?)\s*h""")
        val regeln = pausenregelString.split(";").mapNotNull { eintrag ->
            val match = regex.find(eintrag)
            match?.let {
                // Entries the regex does not match, or whose threshold cannot be parsed, are
                // dropped. Commas are accepted as decimal separators. An unparseable pause value
                // counts as 0.0.
                val dauer = it.groupValues[1].replace(",", ".").toDoubleOrNull() ?: return@mapNotNull null
                val pauseInH = it.groupValues[2].replace(",", ".").toDoubleOrNull() ?: 0.0
                dauer to pauseInH  // dauer = Arbeitszeit ab der die Regel gilt
            }
        }.sortedBy { it.first }

        // Finde die höchste gültige Regel für aktuelle Arbeitszeit
        var pause = 0.0
        // The rules are sorted by threshold, so the last one reached is the highest threshold not
        // above arbeitszeit. With "6 Std = 0,5 h; 9 Std = 0,75 h": 8.0 gives 0.5, 9.5 gives 0.75,
        // and 5.0 gives 0.0.
        regeln.forEach { (grenze, pausenzeit) ->
            if (arbeitszeit >= grenze) {
                pause = pausenzeit
            }
        }

        return pause
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is released because it must not outlive the fragment's view.
        _binding = null
    }

    private fun processCells(expandedCells: List<JSONObject>, layoutCells: JSONArray): List<JSONObject> {
        // mutableMapOf keeps insertion order. Layout cells come out in layout order, with merged
        // cells staying in their layout position, and dynamic-only cells follow in arrival order.
        val processedCells = mutableMapOf<String, JSONObject>()
        val cellsWithoutLayout = mutableSetOf<String>()
        var totalEmptyDynamicContent = 0
        var totalNonEmptyLayoutContent = 0

        // Debug: Log input state
        Log.d("CELL_DEBUG", "Starting cell processing with ${expandedCells.size} expanded cells and ${layoutCells.length()} layout cells")

        // Process layout cells first (they define the base structure)
        for (i in 0 until layoutCells.length()) {
            val cell = layoutCells.getJSONObject(i)
            // getString throws if a cell has no "id". A later cell with the same id replaces an
            // earlier one.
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

        return processedCells.values.toList()
    }

    /**
     * Smart merging of cell properties with clear precedence rules
     */
    private fun mergeCellProperties(dynamic: JSONObject, static: JSONObject): JSONObject {
        // The result holds only the listed properties plus "content"; any other key from either
        // cell is dropped.
        val result = JSONObject()
        val id = dynamic.getString("id")

        // 1. Content Decision Logic
        val dynamicContent = dynamic.optString("content", "")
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
            "backgroundColor", "borders", "padding", "x", "y", "width", "height"
        )

        inheritableProperties.forEach { prop ->
            if(static.has(prop)) {
                result.put(prop, static.get(prop))
            }
        }

        // 3. Override with dynamic properties
        val overridableProperties = listOf(
            "id", "font", "fontSize", "fontColor", "date"
        )

        // Runs after the layout properties are copied, so no layout property can replace a dynamic
        // one. The two lists do not overlap.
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
