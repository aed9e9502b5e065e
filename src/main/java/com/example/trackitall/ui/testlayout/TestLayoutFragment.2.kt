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
import java.io.File
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class TestLayoutFragment : Fragment() {
    private var _binding: FragmentTestLayoutBinding? = null

    lateinit var webView: WebView
    /**
     * This throws if accessed while _binding is null, for example before onCreateView runs.
     */
    private val binding get() = _binding!!
// DebugLog View

    private lateinit var debugLogView: TextView

    private var selectedMonthYear: YearMonth? = null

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

        binding.buttonGenerateTestPdf.setOnClickListener {
            val context = requireContext()
            // The picker's month is 0-based, hence the +1. The day is ignored.
            val listener = DatePickerDialog.OnDateSetListener { _, year, month, _ ->
                val selectedDate = YearMonth.of(year, month + 1)
                lifecycleScope.launch {
                    selectedMonthYear = selectedDate
                }
            }
            val year = LocalDate.now().year
            // The picker expects a 0-based month.
            val month = LocalDate.now().monthValue - 1
            MonthYearPickerDialog(context, listener, year, month).show()
        }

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
            val tag = "ZeamexDebug"


            Log.d( tag, text )

            debugLogView.append(text + "\n")
        }
    }



    fun parseAzbLog(context: Context): List<WorkDay> {
        val documentsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val inputFile = File(documentsDir, "azb_log.txt")

        if (!inputFile.exists()) return emptyList()

        val logLines = inputFile.readLines().filter { it.isNotBlank() }

        // Lines are "status; date; time; comment" and are grouped by the second field. A line with
        // no "; " separator throws here.
        val daysGrouped = logLines.groupBy {
            // Schlüssel: Datum
            it.split("; ")[1]
        }

        return daysGrouped.map { (datum, lines) ->
            var start: String? = null
            var stop: String? = null
            var zeitartCode = ""
            var comment = ""

            // The last Start and the last Stop of a day win. The last absence status sets both the
            // code and the comment.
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

            // Hours and pause are computed only when both times are present. Otherwise both are 0.
            val arbeitsstunden = if (start != null && stop != null) calculateWorkHours(start!!, stop!!) else 0.0
            val pause = if (start != null && stop != null) estimatePause(arbeitsstunden) else 0.0
            val effektiv = arbeitsstunden - pause

            WorkDay(
                datum = datum,
                aufgenommeneStart = start,
                aufgenommeneStop = stop,
                zeiteinheit = zeitartCode,
                comment = comment,
                effektiveArbeitszeit = if (zeitartCode == "10") 0.0 else effektiv,
                pause = if (zeitartCode == "10") 0.0 else pause
            )
        }.sortedBy { it.datum }
    }
// settings_log.txt parsen


    fun readSettings(context: Context): Map<String, String> {
        val file = File(context.filesDir, "settings_log.txt")
        if (!file.exists()) return emptyMap()

        return file.readLines()
            .filter { it.contains("=") }
            .associate {
                // The limit of 2 keeps any further "=" in the value, so "a=b=c" yields a -> "b=c".
                // For duplicate keys, the last line wins.
                val (key, value) = it.split("=", limit = 2)
                key.trim() to value.trim()
            }
    }


    /**
     * Each threshold is inclusive. For example, 8.5 h gives a 0.5 h pause and 8.0 h effective
     * time, while exactly 9.0 h gives 1.0 h.
     */
    fun estimatePause(hours: Double): Double {
        return when {
            hours >= 9.0 -> 1.0
            hours >= 7.0 -> 0.5
            hours >= 5.0 -> 0.25
            else -> 0.0
        }
    }




    fun expandCells(cells: JSONArray, selectedMonthYear: YearMonth): JSONArray {
        val expandedCells = mutableListOf<JSONObject>()

        for (j in 0 until cells.length()) {
            val cell = cells.getJSONObject(j)
            val content = cell.optString("content", "")

            // Only cells whose trimmed content begins with the marker are expanded. All others
            // pass through unchanged.
            if (content.trim().startsWith("{for each dayInMonth vertical}")) {
                val selectedMonth = selectedMonthYear

                // Start-Spezifizierung auslesen (optional)
                val startRegex = Regex("start=([a-zA-Z0-9]+)")
                val startMatch = startRegex.find(content)
                val startKeyword = startMatch?.groupValues?.get(1)?.lowercase() ?: "first"

                // Only "last" reverses the order, so February 2024 gives days 29 down to 1. A
                // missing start= or any other keyword counts up from day 1.
                val range = if (startKeyword == "last") (selectedMonth.lengthOfMonth() downTo 1).toList()
                else (1..selectedMonth.lengthOfMonth()).toList()

                val daysInMonth = range.map { day ->
                    LocalDate.of(selectedMonth.year, selectedMonth.month, day)
                }

                val startY = cell.getDouble("y")
                val height = cell.getDouble("height")
                val originalId = cell.getString("id")
                val prefix = originalId.takeWhile { it.isLetter() }
                // The id is split into a letter prefix and a row number, so "B5" gives "B" and 5.
                // An id with no digits after the letters makes toInt throw.
                val startRow = originalId.dropWhile { it.isLetter() }.toInt()

                // The suffix is stripped only when the content ends exactly with {endfor}, with
                // nothing after it.
                val cleaned = content
                    .removePrefix("{for each dayInMonth vertical}")
                    .removeSuffix("{endfor}")
                    .trim()

                daysInMonth.forEachIndexed { rowIndex, datum ->
                    val newCell = JSONObject(cell.toString())
                    // Each day's copy sits one cell height below the previous one. With y=100 and
                    // height=20, the third day lands at y=140 with id B7.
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

        // Each marker cell becomes one cell per day of the month, so the array grows by
        // lengthOfMonth minus one for each of them.
        return JSONArray(expandedCells)
    }
}
