package com.example.trackitall.ui.testlayout

import android.content.Context
import androidx.fragment.app.Fragment
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import org.json.JSONArray
import kotlin.math.roundToInt

class TestLayoutFragment : Fragment() {

    /**
     * Only cells whose content starts with digits, whitespace and then a name beginning with a
     * letter are used. Names are lowercased and the first number seen for a name wins; later
     * duplicates are ignored.
     */
    fun extractCdMapFromJsonCells(cells: JSONArray): Map<String, String> {
        val cdMap = mutableMapOf<String, String>()
        val cdRegex = Regex("""^\s*(\d+)\s+([^\d\W][\wäöüß\-]*)""", RegexOption.IGNORE_CASE)
        for (i in 0 until cells.length()) {
            val cellObj = cells.getJSONObject(i)
            val content = cellObj.optString("content", "")
            val match = cdRegex.find(content)
            if (match != null) {
                val cdNummer = match.groupValues[1].trim()
                val cdName = match.groupValues[2].trim().lowercase(Locale.ROOT)
                if (cdNummer.isNotEmpty() && cdName.isNotEmpty() && !cdMap.containsKey(cdName)) {
                    cdMap[cdName] = cdNummer
                }
            }
        }
        return cdMap
    }

    fun formatCellValue(rawValue: String, excelType: String?, excelFormat: String?): String {
        val value = rawValue.trim()
        if (value.isEmpty()) return ""
        // A decimal comma is accepted, so "1,5" parses as 1.5; text that is not a number is
        // returned trimmed but otherwise unchanged.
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
            // The value is a fraction, so 0.25 becomes "25%".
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
                // German grouping and decimals with the symbol after the amount, e.g. 1234.5
                // becomes "1.234,50 €".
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
     * The input is a fraction of a day: 0.5 is 43200 seconds, giving "12:00". Hours do not wrap at
     * 24, so 1.25 gives "30:00".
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

    fun excelDateToString(serial: Double, pattern: String = "dd.MM.yyyy"): String {
        val baseDate = LocalDate.of(1899, 12, 30)
        // toLong() drops the fractional part, so any time of day in the serial is ignored.
        val date = baseDate.plusDays(serial.toLong())
        return date.format(DateTimeFormatter.ofPattern(pattern))
    }

    private fun resolvePlaceholder(
        orig: String,
        selectedDate: LocalDate?,
        selectedMonthYear: YearMonth?,
        settingsMap: Map<String, String>,
        settingsMapAliases: Map<String, String>,
        context: Context
    ): String {
        // Braces, spaces and backslashes are stripped, so "{ Datum }" becomes "datum".
        var key = orig.trim('{', '}').replace(" ", "").replace("\\", "").lowercase(Locale.ROOT)
        val today = LocalDate.now()
        // The alias only affects the settings lookup; the built-in placeholders below still match
        // on the unaliased key.
        val resolvedKey = settingsMapAliases[key] ?: key

        // Only a non-empty setting value overrides the built-in placeholders
        settingsMap.entries.firstOrNull {
            it.key.replace("\\", "").replace(" ", "").lowercase(Locale.ROOT) ==
                    resolvedKey.replace("\\", "").replace(" ", "").lowercase(Locale.ROOT)
        }?.value?.let {
            if (it.isNotEmpty()) return it
        }
        // Without a selected date these keys fall through to the second when, which lacks them, so
        // the original text is returned unchanged.
        if (selectedDate != null) {
            when (key) {
                "date" -> return selectedDate.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
                "dayinmonth" -> return selectedDate.dayOfMonth.toString()
                "dateinmonth" -> return selectedDate.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
                "wt" -> return selectedDate.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.GERMAN)
                "kommentar" -> return getKommentarForDate(context, selectedDate)
            }
        }
        // Unknown keys return the input with its braces intact. Month keys give "--" and hour keys
        // give "" when no month is selected.
        return when (key) {
            "datum" -> today.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
            "datum_yy" -> today.format(DateTimeFormatter.ofPattern("dd.MM.yy"))
            "jahr" -> selectedMonthYear?.year?.toString() ?: "--"
            "monat" -> selectedMonthYear?.format(DateTimeFormatter.ofPattern("MMMM", Locale.GERMAN)) ?: "--"
            "monat_lang" -> selectedMonthYear?.let { it.format(DateTimeFormatter.ofPattern("MMMM", Locale.GERMAN)) + " " + it.year } ?: "--"
            "monat_mm" -> selectedMonthYear?.format(DateTimeFormatter.ofPattern("MM")) ?: "--"
            "monat_yy" -> selectedMonthYear?.let { it.format(DateTimeFormatter.ofPattern("MMMM", Locale.GERMAN)) + " " + it.format(DateTimeFormatter.ofPattern("yy")) } ?: "--"
            "monat_mm_yy" -> selectedMonthYear?.let { it.format(DateTimeFormatter.ofPattern("MMMM", Locale.GERMAN)) + " " + it.format(DateTimeFormatter.ofPattern("yy")) } ?: "--"
            "monat_mm_yyyy" -> selectedMonthYear?.let { "${it.format(DateTimeFormatter.ofPattern("MM"))}.${it.year}" } ?: "--"
            "totalstunden" -> selectedMonthYear?.let {
                val total = calculateTotalIstStunden(context, it)
                val stunden = total.toInt()
                // Decimal hours become h:mm, e.g. 7.75 gives "7:45".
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
                // E.g. ist 150.5 and soll 160 give -9.5, shown as "-9:30".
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
}
