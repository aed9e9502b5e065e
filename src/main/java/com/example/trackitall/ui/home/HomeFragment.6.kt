package com.example.trackitall.ui.home

import android.content.Context
import android.os.Environment
import android.util.Log
import androidx.fragment.app.Fragment
import com.itextpdf.kernel.colors.ColorConstants
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.borders.Border
import com.itextpdf.layout.borders.SolidBorder
import com.itextpdf.layout.element.Cell
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Table
import com.itextpdf.layout.element.Text
import com.itextpdf.layout.property.TextAlignment
import com.itextpdf.layout.property.UnitValue
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class HomeFragment : Fragment() {

    private var lastSignedPdfPath: String? = null

    /**
     * Builds the monthly time report for a 1-based month from azb_log.txt in the app's documents
     * folder and returns the path of the written PDF.
     */
    internal fun exportToPDF(year: Int, month: Int): String {
        // Eine Zeile des Berichts
        data class DayEntry(
            val dateStr: String,
            val weekday: String,
            val start: String?,
            val stop: String?,
            val cd: String,
            val comment: String,
            val workTime: Double,
            val breakTime: Double
        )

        // Einstellungen laden
        val prefs = requireContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        // When set, breaks are zero throughout and the pause column stays hidden.
        val noBreakDeduction = prefs.getBoolean("NoBreakDeduction", false)
        val settings = loadSettings()
        val nachname = settings["Name"] ?: "Nachname"
        val vorname = settings["Vorname"] ?: "Vorname"
        // Missing or non-numeric values fall back to 100 %.
        val beschäftigungsgrad = settings["Beschäftigungsgrad in %"]?.toDoubleOrNull() ?: 100.0
        val weeklyHours = loadWeeklyHours()
        // The daily target assumes a five-day week, e.g. 42 weekly hours give 8.4 per day.
        val tagesSollArbeitszeit = weeklyHours / 5
        val urlaubstageJahr = settings["Urlaubstage pro Jahr"]?.toDoubleOrNull() ?: 0.0
        val davonVerbleibend = settings["davon verbleibend"]?.toDoubleOrNull() ?: 0.0
        val personalkategorie = settings["Personalkategorie"] ?: "Angestellte/r"
        val showPauseInPDF = prefs.getBoolean("ShowPauseInReport", false) && !noBreakDeduction

        // PDF-Dateiname basierend auf Namen und Monat
        lastSignedPdfPath = null // immer auf null setzen

        val monthFormat = SimpleDateFormat("MMMM", Locale.GERMAN)
        // Only day and month are set, and the year stays current, which is enough for the month
        // name. Setting the day to 1 keeps a month shorter than today's day number from rolling
        // over into the next month.
        val calendar = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.MONTH, month - 1)
        }
        val monthName = monthFormat.format(calendar.time)
        // The year is not part of the name, so exporting the same month of another year writes to
        // the same file.
        val pdfFileName = "AZB $monthName $nachname.pdf"

        // 📂 Speicherort für die PDF-Datei
        val pdfPath = "${requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)}/$pdfFileName"
        val pdfFile = File(pdfPath)
        // The file is opened here, but its content is only complete once document.close() runs at
        // the end.
        val pdfWriter = PdfWriter(pdfFile)
        val pdfDoc = PdfDocument(pdfWriter)
        val document = Document(pdfDoc)

        // 📊 Initialisierung der Variablen
        val dayEntries = mutableListOf<DayEntry>()
        var totalHours = 0.0
        var totalWorkHours = 0.0
        var totalWeekdays = 0
        val processedHolidays = mutableSetOf<String>()

        // 📂 `azb_log.txt` direkt laden
        val externalDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val logFile = File(externalDir, "azb_log.txt")
        // Per date: earliest start, adjusted end time, and the pair of raw work and break hours.
        val logData = mutableMapOf<String, Triple<String?, String?, Pair<Double, Double>?>>()
        val holidayData = mutableMapOf<String, String>()

        val cdUeberzeit = "10"
        // Without a log file no days are counted, so the table has only its header, and the target
        // and saldo come out as 0.
        if (logFile.exists()) {
            // Loggsatz für den ausgewählten Monat filtern
            val logEntries = logFile.readLines().filter { it.isNotBlank() }
            val monthFormatInternal = SimpleDateFormat("MM.yyyy", Locale.GERMAN)
            // Built to match the "MM.yyyy" pattern above, for example month 3 gives "03" followed
            // by a dot and the year.
            val selectedMonth = String.format(Locale.GERMANY, "%02d.%d", month, year)
            // Every non-blank line must carry a dd.MM.yyyy date as its second "; "-separated
            // field. This filter reads that field before the four-field check in the loop below.
            val filteredLogEntries = logEntries.filter {
                val parts = it.split("; ")
                val date = parts[1]
                val parsedDate = SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).parse(date)
                parsedDate != null && monthFormatInternal.format(parsedDate) == selectedMonth
            }

            // Einträge verarbeiten
            for (entry in filteredLogEntries) {
                val parts = entry.split("; ")
                // Lines with more or fewer than four fields are ignored.
                if (parts.size != 4) continue

                val type = parts[0]
                val date = parts[1]
                val timestamp = parts[2]
                val timecategory = parts[3]

                // A date seen for the first time starts with no times and zero hours.
                val existingEntries = logData[date] ?: Triple(null, null, Pair(0.0, 0.0))

                when (type) {
                    "Start" -> {
                        // Times are compared as strings, so this keeps the earliest start only
                        // while every timestamp has the same zero-padded width, such as "07:30"
                        // against "12:05".
                        if (existingEntries.first == null || timestamp < existingEntries.first!!) {
                            logData[date] =
                                Triple(timestamp, existingEntries.second, existingEntries.third)
                        }
                    }

                    "Stop" -> {
                        // Keeps the latest Stop of the day. The start is whatever Start line
                        // appeared earlier in the file, or "00:00" if none did, so a Stop listed
                        // before its Start is measured from midnight.
                        if (existingEntries.second == null || timestamp > existingEntries.second!!) {
                            val start = existingEntries.first ?: "00:00"
                            val result = calculateWorkTime(start, timestamp)
                            val workTimeRaw = result
                            val breakTimeRaw = if (noBreakDeduction) 0.0 else calculateBreakTime(workTimeRaw)

                            val useActualEndTime = prefs.getBoolean("UseActualEndTime", true)
                            val breakTimeEffective = if (noBreakDeduction) 0.0 else breakTimeRaw
                            // With UseActualEndTime on (the default), the printed end time is
                            // moved earlier by the break. The stored work and break hours stay
                            // raw.
                            val adjustedEndTime = if (useActualEndTime) subtractBreakTime(timestamp, breakTimeEffective) else timestamp

                            logData[date] = Triple(
                                existingEntries.first,
                                adjustedEndTime,
                                Pair(workTimeRaw, breakTimeRaw) // Rohdaten speichern
                            )
                        }
                    }

                    "Urlaub", "Krankheit" -> {
                        // Absence days get the daily target as work time and no times. A later
                        // Stop on the same date replaces this pair with measured hours.
                        logData[date] = Triple(
                            null,
                            null,
                            Pair(tagesSollArbeitszeit, 0.0)
                        ) // Fester Arbeitsbetrag
                    }

                    "Feiertag" -> {
                        // Only the first Feiertag line per date counts. Its fourth field becomes
                        // the day's comment, and its hours are zero.
                        if (!processedHolidays.contains(date)) {
                            holidayData[date] = timecategory
                            logData[date] = Triple(null, null, Pair(0.0, 0.0))
                            processedHolidays.add(date)
                        }
                    }

                }
            }


            // 📆 Dauer des Monats berechnen
            val calendar = Calendar.getInstance().apply {
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month - 1)
                set(Calendar.DAY_OF_MONTH, 1)
            }
            val lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

            // 🔄 Schleife durch alle Tage eines Monats
            for (day in 1..lastDay) {
                // One calendar is reused, and only its day changes, staying within 1..lastDay.
                calendar.set(Calendar.DAY_OF_MONTH, day)
                val date = SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(calendar.time)

                // 🗓 Wochentag abrufen (z.B. „Mo“, „Di“, „Mi“)
                val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
                val isWeekend = dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY
                // The German short name such as "Mo." is cut to its first two letters, "Mo".
                val weekday = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.GERMAN)?.substring(0, 2) ?: ""

                // 📂 Daten zu diesem Tag aus `logData` abrufen
                val entry = logData[date]
                val start = entry?.first
                val stop = entry?.second

                // 🔍 Arbeits- & Pausenzeit berechnen
                val (adjustedWorkTime, breakTime) = entry?.third ?: Pair(0.0, 0.0)
                val totalWorkTime = adjustedWorkTime
                // Zero out breakTime if no-break mode is active
                val effectiveBreakTime = if (noBreakDeduction) 0.0 else breakTime
                // Berechnung der tatsächlichen Arbeitszeit für Anzeige und Summe (Gesamtzeit - Pause)
                val displayWorkTime = if (totalWorkTime == -tagesSollArbeitszeit &&
                    effectiveBreakTime == 0.0 &&
                    start == null &&
                    stop == null) {
                    -tagesSollArbeitszeit
                } else {
                    // Net hours are raw work minus break, e.g. 8.5 raw with a 0.5 break gives 8.0.
                    totalWorkTime - effectiveBreakTime
                }
                // 🏷️ Kategorie des Tages bestimmen (Urlaub, Krankheit, Überzeit, Feiertag)
                val category = getCategory(date, filteredLogEntries)
                // Urlaub maps to code 1, Krankheit to 2, Überzeit to cdUeberzeit, and anything
                // else to an empty code.
                val cd = when (category) {
                    "Urlaub" -> "1"
                    "Krankheit" -> "2"
                    "Überzeit" -> cdUeberzeit
                    else -> ""
                }
                val comment = when (cd) {
                    "1" -> "Urlaub/Ferien"
                    "2" -> "Krankheit"
                    cdUeberzeit -> "Überzeit"
                    else -> holidayData[date] ?: ""
                }

                // 🔄 Arbeitszeit anpassen (Feiertage ohne Arbeitszeit)
                val finalWorkTime =
                    if (category == "Feiertag") 0.0 else displayWorkTime

                // 📊 Werktage zählen (nur Mo-Fr und kein Feiertag)
                if (!isWeekend && category != "Feiertag") {
                    totalWeekdays++
                }

                // ✅ Gesamtstunden berechnen (nur für normale Arbeitszeiten)
                if (finalWorkTime != 0.0) {
                    totalHours += finalWorkTime
                    if (category != "Feiertag" && category != "Krankheit") {
                        totalWorkHours += finalWorkTime
                    }
                }
                // ✅ **Eintrag speichern**, außer wenn es ein Feiertag ist
                if (category != "Feiertag") {
                    dayEntries.add(
                        DayEntry(
                            dateStr = date,
                            weekday = weekday,
                            start = start,
                            stop = stop,
                            cd = cd,
                            comment = comment,
                            workTime = finalWorkTime,
                            breakTime = effectiveBreakTime
                        ))
                }
            }
        }

        // Soll-Arbeitszeit für Monat berechnen
        // Feiertage an Werktagen zählen
        val holidayCount = holidayData.keys.count { dateStr ->
            val date = SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).parse(dateStr)
            val calendar = Calendar.getInstance()
            calendar.time = date
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY
        }
        // Example: 40 weekly hours, 21 counted weekdays, 1 weekday holiday and 80 % give 8 × 20 ×
        // 0.8 = 128 hours. totalWeekdays already leaves out days whose category is Feiertag.
        val monatlicheSollArbeitszeit = (weeklyHours / 5) * (totalWeekdays - holidayCount) * (beschäftigungsgrad / 100)

        // Saldo der Monatsarbeitszeit berechnen
        val titleSaldo = totalWorkHours - monatlicheSollArbeitszeit

        // ✅ **Neuer Kopfbereich in Tabellenform**
        val headerWidths = UnitValue.createPercentArray(floatArrayOf(2f, 2f, 1f, 2f)) // 4 Spalten, Breite anpassen
        // Cells fill the four columns row by row, so the order of the addCell calls fixes which
        // label sits next to which value.
        var headerTable = Table(headerWidths).useAllAvailableWidth()

        headerTable.addCell(Cell().add(Paragraph("Name, Vorname:").setFontSize(9f).setBold())
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))
        headerTable.addCell(
            Cell().add(Paragraph("$nachname, $vorname").setFontSize(9f))
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))

        headerTable.addCell(Cell().add(Paragraph("Jahr/Monat:").setFontSize(9f).setBold())
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))
        headerTable.addCell(Cell().add(Paragraph("$year  $monthName").setFontSize(9f))
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))

        headerTable.addCell(
            Cell().add(Paragraph("Beschäftigungsgrad in %:").setFontSize(9f).setBold())
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))
        headerTable.addCell(Cell().add(Paragraph("$beschäftigungsgrad").setFontSize(9f))
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))

        headerTable.addCell(Cell().add(Paragraph("Total Std.:").setFontSize(9f).setBold())
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))
        // Under this label the monthly target is printed, not the hours worked.
        headerTable.addCell(Cell().add(Paragraph(String.format(Locale.GERMANY, "%.2f", monatlicheSollArbeitszeit)).setFontSize(9f))
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))

        headerTable.addCell(Cell().add(Paragraph("Personalkategorie:").setFontSize(9f).setBold())
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))
        headerTable.addCell(Cell().add(Paragraph("$personalkategorie").setFontSize(9f))
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))
        // Empty cells pad out the remaining header rows.
        headerTable.addCell(Cell().add(Paragraph("")).setBorder(Border.NO_BORDER))
        headerTable.addCell(Cell().add(Paragraph("")).setBorder(Border.NO_BORDER))
        headerTable.addCell(Cell().add(Paragraph("")).setBorder(Border.NO_BORDER))
        headerTable.addCell(Cell().add(Paragraph("")).setBorder(Border.NO_BORDER))
        headerTable.addCell(Cell().add(Paragraph("")).setBorder(Border.NO_BORDER))
// ✅ **Äußere Linien setzen**
        headerTable.setBorder(Border.NO_BORDER) // Allgemeine Linien entfernen
        headerTable.setBorderTop(SolidBorder(1f))     // Äußere Top-Linie
        headerTable.setBorderLeft(SolidBorder(1f))   // Äußere linke Linie
        headerTable.setBorderRight(SolidBorder(1f))  // Äußere rechte Linie
        // **Header ins Dokument einfügen**
        document.add(headerTable)

        // ✅ Tabelle mit Arbeitszeiten
// Tabellenbreiten und Einstellungen
        val tableWidths =
            UnitValue.createPercentArray(floatArrayOf(1.5f, 0.5f, 1.5f, 1.5f, 1.2f, 1.4f, 0.6f, 1.2f,2.0f))
        // Nine widths for nine columns. Every branch below must add exactly nine cells per row, or
        // the following rows shift.
        var tableEbene15 = Table(tableWidths).useAllAvailableWidth()
        val headerFontSize = 9f
        val cellFontSize = 9f
        val cellHeight = 12f
        // The running sum follows row order, so the Total column shows the hours accumulated up to
        // that day. It adds every row's work time, including sick days and Überzeit rows. Holidays
        // have no row and add nothing.
        var totalWorkTime = 0.0  // 🔹 Variable außerhalb der Schleife definiert!

        // Header der Tabelle
        // 🗓 Tabellen-Header
        tableEbene15.addHeaderCell(Cell().add(Paragraph(" Datum").setFontSize(headerFontSize)).setBorder(
            Border.NO_BORDER).setBorderTop(SolidBorder(1f)).setBorderLeft(SolidBorder(1f)).setTextAlignment(TextAlignment.LEFT))
        tableEbene15.addHeaderCell(Cell().add(Paragraph("WT").setFontSize(headerFontSize)).setBorder(
            Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT).setBorderTop(SolidBorder(1f)))
        tableEbene15.addHeaderCell(Cell().add(Paragraph("von").setFontSize(headerFontSize).setBold()).setBorder(
            Border.NO_BORDER).setBorderTop(SolidBorder(1f)).setTextAlignment(TextAlignment.CENTER))
        tableEbene15.addHeaderCell(Cell().add(Paragraph("bis").setFontSize(headerFontSize).setBold()).setBorder(
            Border.NO_BORDER).setBorderTop(SolidBorder(1f)).setTextAlignment(TextAlignment.CENTER))
        tableEbene15.addHeaderCell(Cell().add(Paragraph("Std.").setFontSize(headerFontSize)).setBorder(
            Border.NO_BORDER).setBorderTop(SolidBorder(1f)).setTextAlignment(TextAlignment.CENTER))
        tableEbene15.addHeaderCell(Cell().add(Paragraph("Total").setFontSize(headerFontSize)).setBorder(
            Border.NO_BORDER).setBorderTop(SolidBorder(1f)).setTextAlignment(TextAlignment.CENTER))
        tableEbene15.addHeaderCell(Cell().add(Paragraph("CD").setFontSize(headerFontSize).setBold()).setBorder(
            Border.NO_BORDER).setBorderTop(SolidBorder(1f)).setTextAlignment(TextAlignment.CENTER))
        // Without the pause display the column keeps its place under the label "Std.-Korr."
        val pauseHeaderText = if (showPauseInPDF) "Pause" else "Std.-Korr."
        Log.d("PDFExport", "🔍 Spaltenüberschrift: $pauseHeaderText")
        tableEbene15.addHeaderCell(Cell().add(Paragraph(pauseHeaderText).setFontSize(headerFontSize).setBold())
            .setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER).setBorderTop(SolidBorder(1f)))
        tableEbene15.addHeaderCell(Cell().add(Paragraph("Kommentar").setFontSize(headerFontSize).setBold()).setBorder(
            Border.NO_BORDER).setBorderTop(SolidBorder(1f)).setBorderRight(SolidBorder(1f)).setTextAlignment(TextAlignment.LEFT))

        // **🔄 Tagesdaten durchlaufen und Zeilen hinzufügen**
        dayEntries.forEach { dayEntry ->
            val date = dayEntry.dateStr
            val weekday = dayEntry.weekday
            val start = dayEntry.start
            val stop = dayEntry.stop
            val cd = dayEntry.cd
            val comment = dayEntry.comment
            val workTime = dayEntry.workTime
            totalWorkTime += workTime // **Jetzt verfügbar**

            // Prüfen, ob das Datum ein Wochenende ist
            val dateObject = SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).parse(date)
            val calendar = Calendar.getInstance().apply { time = dateObject }
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            val isWeekend = dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY

            // **Datum anpassen**
            val cellStyle = Cell().setTextAlignment(TextAlignment.RIGHT).setHeight(cellHeight)
                .setBorder(Border.NO_BORDER).setBorderLeft(SolidBorder(1f)) // ✅ Nur linke Linie
                .setMaxHeight(cellHeight)
                .setMinHeight(cellHeight)
                .setPaddingLeft(2f)
                .setPaddingRight(2f) // ✅ Rechter Abstand für Lesbarkeit// 🌟 **Kompakterer Abstand**
            cellStyle.add(Paragraph(date).setFontSize(cellFontSize))
            tableEbene15.addCell(cellStyle)
            tableEbene15.addCell(Cell().add(Paragraph(weekday).setFontSize(cellFontSize)).setTextAlignment(TextAlignment.LEFT).setHeight(cellHeight).setMaxHeight(
                cellHeight).setMinHeight(cellHeight)
                .setPaddingLeft(2f).setPaddingRight(2f).setBorder(Border.NO_BORDER).setBorderRight(
                    SolidBorder(1f)))

            // **Start und Stop-Zeit**
            val startCell = Cell().add(Paragraph(start ?: "").setFontSize(cellFontSize))
                .setTextAlignment(TextAlignment.CENTER).setHeight(cellHeight).setMaxHeight(
                    cellHeight).setMinHeight(cellHeight)
                .setPaddingLeft(2f).setPaddingRight(2f).setBorder(SolidBorder(1f))
            if (isWeekend) startCell.setBackgroundColor(ColorConstants.LIGHT_GRAY)
            tableEbene15.addCell(startCell)

            val stopCell = Cell().add(Paragraph(stop ?: "").setFontSize(cellFontSize))
                .setTextAlignment(TextAlignment.CENTER).setHeight(cellHeight).setMaxHeight(
                    cellHeight).setMinHeight(cellHeight)
                .setPaddingLeft(2f).setPaddingRight(2f).setBorder(SolidBorder(1f))
            if (isWeekend) stopCell.setBackgroundColor(ColorConstants.LIGHT_GRAY)
            tableEbene15.addCell(stopCell)

            // Überzeit rows leave Std. and Total blank, yet their work time has already been added
            // to totalWorkTime above.
            val hideFirstColumns = cd == cdUeberzeit

            if (hideFirstColumns) {
                // Für Überzeit: Std. und Total leer lassen
                val blankCell1 = Cell().add(Paragraph("")).setFontSize(cellFontSize)
                    .setTextAlignment(TextAlignment.CENTER).setHeight(cellHeight)
                    .setPaddingLeft(2f).setPaddingRight(2f)
                    .setBorder(SolidBorder(1f))
                if (isWeekend) blankCell1.setBackgroundColor(ColorConstants.LIGHT_GRAY)
                tableEbene15.addCell(blankCell1)
                val blankCell2 = Cell().add(Paragraph("")).setFontSize(cellFontSize)
                    .setTextAlignment(TextAlignment.CENTER).setHeight(cellHeight)
                    .setPaddingLeft(2f).setPaddingRight(2f)
                    .setBorder(SolidBorder(1f))
                if (isWeekend) blankCell2.setBackgroundColor(ColorConstants.LIGHT_GRAY)
                tableEbene15.addCell(blankCell2)
            } else if (start == null && stop == null && cd.isEmpty() && comment.isEmpty()) {
                // Leere Zeilen: keine Start-/Stop-Zeiten, kein CD und kein Kommentar → Std. und Total leer lassen
                val blankCell1 = Cell().add(Paragraph("")).setFontSize(cellFontSize)
                    .setTextAlignment(TextAlignment.CENTER).setHeight(cellHeight)
                    .setPaddingLeft(2f).setPaddingRight(2f)
                    .setBorder(SolidBorder(1f))
                if (isWeekend) blankCell1.setBackgroundColor(ColorConstants.LIGHT_GRAY)
                tableEbene15.addCell(blankCell1)
                val blankCell2 = Cell().add(Paragraph("")).setFontSize(cellFontSize)
                    .setTextAlignment(TextAlignment.CENTER).setHeight(cellHeight)
                    .setPaddingLeft(2f).setPaddingRight(2f)
                    .setBorder(SolidBorder(1f))
                if (isWeekend) blankCell2.setBackgroundColor(ColorConstants.LIGHT_GRAY)
                tableEbene15.addCell(blankCell2)
            } else {
                // Für Arbeitszeit Einträge normale Darstellung (Std. und Total)
                val workTimeCell = Cell().add(Paragraph(String.format("%.2f", workTime)).setFontSize(cellFontSize))
                    .setTextAlignment(TextAlignment.CENTER).setHeight(cellHeight)
                    .setPaddingLeft(2f).setPaddingRight(2f)
                    .setBorder(SolidBorder(1f))
                if (isWeekend) workTimeCell.setBackgroundColor(ColorConstants.LIGHT_GRAY)
                tableEbene15.addCell(workTimeCell)
                val totalCell = Cell().add(Paragraph(String.format("%.2f", totalWorkTime)).setFontSize(cellFontSize))
                    .setTextAlignment(TextAlignment.CENTER).setHeight(cellHeight)
                    .setPaddingLeft(2f).setPaddingRight(2f)
                    .setBorder(SolidBorder(1f))
                if (isWeekend) totalCell.setBackgroundColor(ColorConstants.LIGHT_GRAY)
                tableEbene15.addCell(totalCell)
            }
            // **CD**
            val cdCell = Cell().add(Paragraph(cd).setFontSize(cellFontSize)).setTextAlignment(
                TextAlignment.CENTER).setHeight(cellHeight)
                .setPaddingLeft(2f).setPaddingRight(2f)
                .setBorder(SolidBorder(1f))
            if (isWeekend) cdCell.setBackgroundColor(ColorConstants.LIGHT_GRAY)
            tableEbene15.addCell(cdCell)
            val breakDisplay = if (showPauseInPDF && !noBreakDeduction) {
                // A break is shown only for days with both times and positive work time.
                if (dayEntry.start != null && dayEntry.stop != null && dayEntry.workTime > 0.0) {
                    String.format("%.2f", dayEntry.breakTime)
                } else {
                    ""
                }
            } else {
                ""
            }
            Log.d("PDFExport", "🔍 Pause-Spaltenwert für ${dayEntry.dateStr}: $breakDisplay")
            val breakCell = Cell().add(Paragraph(breakDisplay)).setFontSize(cellFontSize).setTextAlignment(TextAlignment.CENTER).setHeight(cellHeight)
                .setPaddingLeft(2f).setPaddingRight(2f)
                .setBorder(SolidBorder(1f))
            if (isWeekend) breakCell.setBackgroundColor(ColorConstants.LIGHT_GRAY)
            tableEbene15.addCell(breakCell)
            // **Kommentar**
            val commentCell = Cell().add(Paragraph(comment).setFontSize(cellFontSize))
                .setTextAlignment(TextAlignment.LEFT).setHeight(cellHeight)
                .setPaddingLeft(2f).setPaddingRight(2f)
                .setBorder(SolidBorder(1f))
            if (isWeekend) commentCell.setBackgroundColor(ColorConstants.LIGHT_GRAY)
            tableEbene15.addCell(commentCell)
        }

        // ✅ Kein eigener Rahmen für die Tabelle
        tableEbene15.setBorder(Border.NO_BORDER)


        // ✅ **Tabelle ins Dokument einfügen**
        document.add(tableEbene15)

        val tableWidthsEbene1 = UnitValue.createPercentArray(floatArrayOf(1f, 1f, 1f))
        var tableEbene1 = Table(tableWidthsEbene1)
            .useAllAvailableWidth() // 🔧 Fix für Breite


        tableEbene1.addCell(Cell().add(Paragraph("\nSollarbeitszeit im Monat:").setFontSize(9f)).setTextAlignment(TextAlignment.RIGHT).setBorder(
            Border.NO_BORDER))
        tableEbene1.addCell(
            Cell().add(Paragraph("\n" + String.format(Locale.GERMANY, "%.2f", monatlicheSollArbeitszeit)).setFontSize(9f)).setTextAlignment(TextAlignment.LEFT)
            .setBorder(Border.NO_BORDER))
        tableEbene1.addCell(Cell().add(Paragraph("\nFerienanspruch").setFontSize(9f).setBold()).setBorder(
            Border.NO_BORDER).setBorderRight(SolidBorder(1f)))

        tableEbene1.addCell(Cell().add(Paragraph("Total geleistete Stunden:").setFontSize(9f)).setTextAlignment(TextAlignment.RIGHT).setBorder(
            Border.NO_BORDER))
        tableEbene1.addCell(
            Cell().add(Paragraph(String.format(Locale.GERMANY, "%.2f", totalWorkHours)).setFontSize(9f)).setTextAlignment(TextAlignment.LEFT)
            .setBorder(Border.NO_BORDER))
        // toInt() truncates, so 25.5 days print as 25.
        tableEbene1.addCell(Cell().add(Paragraph("im Jahr ${urlaubstageJahr.toInt()} Tage").setFontSize(9f)).setBorder(
            Border.NO_BORDER).setBorderRight(SolidBorder(1f)))

        // Dritte Zeile: Saldo der Monatsarbeitszeit und Feriensaldo
        tableEbene1.addCell(Cell().add(Paragraph("Saldo Monatsarbeitszeit:").setFontSize(9f)).setTextAlignment(TextAlignment.RIGHT).setBorder(
            Border.NO_BORDER))
        tableEbene1.addCell(
            Cell().add(
                Paragraph(String.format(Locale.GERMANY,
                    "%.2f",
                    titleSaldo)).setFontSize(9f)
            )
                .setTextAlignment(TextAlignment.LEFT)
                .setBorder(Border.NO_BORDER)
        )
        val finalCell = Paragraph().apply {
            add(Text("Feriensaldo").setFontSize(9f).setBold())
            // Also truncated, so a remaining 3.5 days prints as 3.
            add(Text("\nMonatsende ${davonVerbleibend.toInt()} Tage").setFontSize(9f))
        }

        tableEbene1.addCell(
            Cell().add(finalCell)
                .setBorder(Border.NO_BORDER)
                .setBorderRight(SolidBorder(1f))
        )
        tableEbene1.setBorderLeft(SolidBorder(1f)) // Linke äußere Linie
        // 🔧 **Tabelle ins PDF-Dokument einfügen**
        document.add(tableEbene1)

        // ⬇⬇⬇ Neue Unterschriftstabelle hinzufügen ⬇⬇⬇
        val tableEbeneUnter = Table(UnitValue.createPercentArray(floatArrayOf(1f, 1f)))
            .useAllAvailableWidth()

        // The signature date is the day of export, not the reported month, and it follows the
        // device locale.
        val aktuellesDatumUnter = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date())

        val unterschriftenMA = Cell().add(
            Paragraph()
                .add(Text("\n\n\n\nUnterschriften:  MA:  ").setBold().setFontSize(9f))
                .add(Text("$aktuellesDatumUnter  ").setFontSize(9f))
                .add(Text("______________________").setFontSize(9f))
        ).setBorder(Border.NO_BORDER)

        val vorgesetzte = Cell().add(
            Paragraph("\n\n\n\nVorgesete/r:     ________________________")
                .setBold()
                .setFontSize(9f)
                .setTextAlignment(TextAlignment.RIGHT)
        ).setBorder(Border.NO_BORDER)

        tableEbeneUnter.addCell(unterschriftenMA)
        tableEbeneUnter.addCell(vorgesetzte)

        // Die Unterschriftstabelle ohne allgemeine Linien, mit unterer, linker und rechter Außenlinie
        tableEbeneUnter.setBorder(Border.NO_BORDER)
        tableEbeneUnter.setBorderBottom(SolidBorder(1f))
        tableEbeneUnter.setBorderLeft(SolidBorder(1f))
        tableEbeneUnter.setBorderRight(SolidBorder(1f))

        document.add(tableEbeneUnter)
        // ⬆⬆⬆ Ende Unterschriftstabelle ⬆⬆⬆

        document.close()
        return pdfPath // 📄 PDF-Pfad zurückgeben
    }

}
