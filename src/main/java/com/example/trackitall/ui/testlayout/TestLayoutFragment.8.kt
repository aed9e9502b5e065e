package com.example.trackitall.ui.testlayout

import android.util.Log
import androidx.fragment.app.Fragment
import java.io.File
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlin.text.RegexOption

class TestLayoutFragment : Fragment() {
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
        // DOT_MATCHES_ALL lets a block span several lines. The lazy (.*?) ends each block at the
        // nearest {endfor}, so blocks cannot be nested.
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
            // Only "last" changes the order. A missing start= or any other value gives ascending
            // days.
            val startValue = startMatch?.groupValues?.get(1)?.lowercase() ?: "first"

            // Datenreihenfolge bestimmen
            val days = when (startValue) {
                "last" -> (ym.lengthOfMonth() downTo 1).map { LocalDate.of(ym.year, ym.month, it) }
                else -> (1..ym.lengthOfMonth()).map { LocalDate.of(ym.year, ym.month, it) }
            }

            // Für jedes Datum Arbeitsblöcke und (leere) Pausen erzeugen
            val arbeitsbloeckeForDate = days.associateWith { generateArbeitsBloeckeForDate(it) }
            val pauseForDate = days.associateWith { "" }

            // Each day gets its own copy of the block content, and the copies are joined by
            // newlines. A 31-day month therefore gives 31 copies.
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
                    // f1 to f10 take the first ten blocks, so a1 and a2 repeat f1 and f2. Blocks
                    // past the tenth are dropped, and missing ones become empty.
                    block = block.replace("<<f${i + 1}>>", arbeitsbloecke.getOrNull(i)?.let { "${it.first} - ${it.second}" } ?: "")
                }

                // === Pause ===
                block = block.replace("<<Pause>>", pauseForDate[datum] ?: "")

                // === CD-Code oder Sollstunden "CODE;Sollstunden" ===
                val code = codesForDateMap[datum]
                // With a code the result is "CODE;third", for example "U;8:00". Without a code it
                // is the third value alone.
                val codeSoll = code?.let { "$it;${zeiten.third}" } ?: zeiten.third
                block = block.replace("<<KDo>>", codeSoll)

                // === CA-Code und Sollstunden (hier für dich nur Stub, ggf. erweitern) ===
                block = block.replace("<<KAt>>", "")

                // === CE-Code und Sollstunden (hier für dich nur Stub, ggf. erweitern) ===
                block = block.replace("<<KAm>>", "")

                block
            }

            // This replaces every occurrence of the block text, so an identical later block is
            // already filled in and its own pass changes nothing.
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
        val dateStr = date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        android.util.Log.d("DEBUG_CODESFORDATE", "== Prüfung für $dateStr ==")

        // Start/Stop-Prüfung
        val hasStartStop = azbLog.any { line ->
            val parts = line.split(";").map { it.trim() }
            // Log lines need at least four ';' fields: type, date as dd.MM.yyyy, an unused field,
            // and category. A Start or Stop entry on the date (case-insensitive) outranks every
            // code.
            parts.size >= 4 && parts[1] == dateStr && (parts[0].equals("Start", true) || parts[0].equals("Stop", true))
        }
        if (hasStartStop) {
            android.util.Log.d("DEBUG_CODESFORDATE", "Start/Stop gefunden -> kein CD-Code für $dateStr")
            return null
        }

        // AZB-Einträge für dieses Datum vergleichen
        azbLog.forEach { line ->
            val parts = line.split(";").map { it.trim() }
            // The first matching log line in log order decides. Within a line the category is
            // tried before the type.
            if (parts.size >= 4 && parts[1] == dateStr) {
                val typ = parts[0].lowercase()
                // Both lookups use lowercased text, so cdMap keys containing uppercase letters
                // never match.
                val kat = parts[3].lowercase()

                android.util.Log.d("DEBUG_CODESFORDATE", "Vergleiche $dateStr -> typ='$typ', kat='$kat', cdMap=$cdMap")

                // Direktes Matching
                listOf(kat, typ).forEach { code ->
                    if (cdMap.containsKey(code)) {
                        android.util.Log.d("DEBUG_CODESFORDATE", "CD-Code gefunden über direktes Matching: $code → ${cdMap[code]}")
                        // forEach is inline, so this return leaves codesForDate itself, not just
                        // the lambda.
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


    private fun readSettingsFile(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        val file = File(requireContext().filesDir, "settings_log.txt")
        if (!file.exists()) return map
        // Lines with three or more fields are ignored, and a later duplicate key overwrites an
        // earlier one. An empty line stores the key "" with the value "".
        file.forEachLine { line ->
            val parts = line.split(";").map { it.trim() }
            when (parts.size) {
                2 -> map[parts[0]] = parts[1]        // key;value
                1 -> map[parts[0]] = ""              // just key
            }
        }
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

    fun parseTimeOrDouble(text: String): Double {
        val t = text.trim()

        // hh:mm:ss
        val timeRegexS = Regex("^(\\d{1,2}):(\\d{2}):(\\d{2})\$")
        val matchS = timeRegexS.matchEntire(t)
        if (matchS != null) {
            val (h, m, s) = matchS.destructured
            // The result is a fraction of a day, as in spreadsheet times: "12:00:00" gives 0.5.
            // Hours may go up to 99, and minutes and seconds are not range-checked.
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
        // Decimals are taken as they are, not as a day fraction: "1,5" gives 1.5. Unparseable text
        // gives 0.0.
        return d ?: 0.0
    }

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
                // Unary signs recurse, so "--2" gives 2 and "-(1+2)" gives -3.
                if (c == '+') { pos++; return parseFactor() }
                if (c == '-') { pos++; return -parseFactor() }
                if (c == '(') {
                    pos++
                    val value = parseExpression()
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
            // A whole number prints without ".0", so 6.0 gives "6". Every error gives "[math?]".
            if (value % 1.0 == 0.0) value.toInt().toString() else value.toString()
        } catch (e: Exception) {
            "[math?]"
        }
    }

    private fun resolveFormulaReferences(expr: String, cellMap: Map<String, String>): String {
        // References run from A1 to ZZ9999. Each one goes through parseTimeOrDouble, so "08:00"
        // becomes 0.333…, and an unknown cell becomes 0.
        return expr.replace("\\b([A-Z]{1,2}[0-9]{1,4})\\b".toRegex()) { match ->
            val ref = match.value
            val startValue = cellMap[ref] ?: "0"
            val value = parseTimeOrDouble(startValue) // <--- Nutzt eure bestehende Funktion!
            value.toString()
        }
    }

    private fun evalFormula(expr: String, cellMap: Map<String, String>): String {
        val cleanExpr = expr.trim().removePrefix("=")
        // Erkenne SUMME/SUM
        val summeRegex = Regex("(SUMME|SUM)\\(([A-Z]{1,2}\\d+):([A-Z]{1,2}\\d+)\\)", RegexOption.IGNORE_CASE)
        // Once SUM/SUMME matches, only the first range is summed and the rest of the expression is
        // ignored. "=SUM(A1:A3)+1" returns just the sum.
        val match = summeRegex.find(cleanExpr)
        if (match != null) {
            val from = match.groupValues[2]
            val to = match.groupValues[3]
            val cellsInRange = getExcelRange(from, to)
            val sum = cellsInRange
                .map { cellMap[it] ?: "0" }
                .map { parseTimeOrDouble(it) }
                .sum()
            // The sum is returned as a raw Double string and is not passed through evalSimpleMath.
            return sum.toString()
        }

        // Einfache Formel: Zellbezüge durch Zahlen ersetzen, evaluieren
        val withNumbers = resolveFormulaReferences(cleanExpr, cellMap)
        return evalSimpleMath(withNumbers)
    }

    private fun formatTimeOrDecimal(value: Double, numberFormat: String? = null): String {
        // Default für euer Stundenformat: "h:mm"
        val fmt = numberFormat ?: "h:mm"
        // Any format containing 'h' is treated as a time format.
        return if (fmt.contains("h")) {
            doubleToTimeString(value, fmt)
        } else {
            value.toString()
        }
    }

    private fun doubleToTimeString(value: Double, format: String = "h:mm"): String {
        // The value is read as hours and truncated, not rounded. 8.5 gives "08:30", and 8.0833
        // gives "08:04".
        val h = value.toInt()
        val m = ((value - h) * 60).toInt()
        val s = (((value - h) * 60 - m) * 60).toInt()
        return when {
            // "h:mm:ss" must be tested first because it also contains "h:mm".
            format.contains("h:mm:ss") -> String.format("%02d:%02d:%02d", h, m, s) // 08:05:00
            format.contains("h:mm") -> String.format("%02d:%02d", h, m)             // 08:05
            else -> String.format("%02d:%02d", h, m)
        }
    }

    private fun getExcelRange(from: String, to: String): List<String> {
        fun colToInt(col: String): Int {
            var result = 0
            for (c in col) {
                // Columns are bijective base 26 with no zero digit: "Z" is 26 and "AA" is 27.
                result = result * 26 + (c.uppercaseChar() - 'A' + 1)
            }
            return result
        }
        fun intToCol(num: Int): String {
            var n = num
            var col = ""
            while (n > 0) {
                // Subtracting 1 maps 1 to 26 onto A to Z, so 27 turns back into "AA".
                val rem = (n - 1) % 26
                col = ('A' + rem).toString() + col
                n = (n - 1) / 26
            }
            return col
        }

        // Extrahiere Spaltenbuchstaben und Zeile
        val fromCol = from.takeWhile { it.isLetter() }
        // toInt throws if the reference has no digits, but the SUM regex always supplies them.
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
}
