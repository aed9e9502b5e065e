package com.example.trackitall.ui.testlayout

import android.content.Context
import android.os.Environment
import android.util.Log
import androidx.fragment.app.Fragment
import com.itextpdf.kernel.geom.Rectangle
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.kernel.pdf.canvas.PdfCanvas
import com.itextpdf.layout.Canvas
import com.itextpdf.layout.Document
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.InputStreamReader
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URL
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

class TestLayoutFragment : Fragment() {

    // Lädt das Layout-JSON, berechnet die Monatsdaten und zeichnet alle Zellen in testlayout.pdf
    suspend fun generatePdfFromJson(selectedMonthYear: YearMonth): File? = withContext(Dispatchers.IO) {
        try {
            var runningTotal = 0.0
            val context = requireContext()
            val workdays = parseAzbLog(context)
            val context3 = requireContext()
            val externalFilesDir = context3.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            val azbLogFile = File(externalFilesDir, "azb_log.txt")

            // Throws if azb_log.txt does not exist, which ends the whole generation with null.
            val azbLogLines = azbLogFile.readLines()
            val arbeitszeitenForDate = mutableMapOf<LocalDate, Triple<String, String, String>>()
            workdays.forEach { day ->
                val date = LocalDate.parse(day.date, DateTimeFormatter.ofPattern("dd.MM.yyyy"))
                val start = day.startTime ?: ""
                val end = day.endTime ?: ""
                // Uses the German locale, so 0.5 becomes "0,50". A pause of zero or less gives an
                // empty string.
                val pause = if (day.pause > 0) String.format(Locale.GERMANY, "%.2f", day.pause) else ""
                arbeitszeitenForDate[date] = Triple(start, end, pause)
            }
            val runningTotalByDay = mutableMapOf<LocalDate, Double>()

// Einstellungen laden
            val prefs = requireContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
            val manualPauseEnabled = prefs.getBoolean("ManualPauseEnabled", false)
            val noBreakDeduction = prefs.getBoolean("NoBreakDeduction", false)
            val pauseRules = loadPauseRules(context)
            for (day in 1..selectedMonthYear.lengthOfMonth()) {
                val date = LocalDate.of(selectedMonthYear.year, selectedMonthYear.month, day)
                val arbeitsbloecke = generateArbeitsBloeckeForDate(date)
                // Days with no log entry get three empty strings, so the work-time calculation
                // still runs for every day of the month.
                val arbeitszeiten = arbeitszeitenForDate[date] ?: Triple("", "", "")
                val totalWorkTime = calculateTotalWorkTime(
                    arbeitsbloecke,
                    arbeitszeiten.first,
                    arbeitszeiten.second,
                    manualPauseEnabled,
                    noBreakDeduction,
                    pauseRules
                )

                // Only days with work advance the running total, and days without work are stored
                // as NaN. For example, 8, 0 and 7.5 hours give 8, NaN and 15.5.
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
            val arbeitsbloeckeForDate = tageImMonat.associateWith { generateArbeitsBloeckeForDate(it) }
            val jsonUrl = "https://layouts.example/config/layout_test1.json"
            logToTextView("🌐 Starte Download der JSON von: $jsonUrl")
            val connection = URL(jsonUrl).openConnection() as java.net.HttpURLConnection
            connection.connect()

            // BOM erkennen
            val inputStream = connection.inputStream.buffered()
            val bom = ByteArray(4)
            // mark(4) and reset() let the first four bytes be inspected without consuming them.
            // The reader therefore still starts at byte zero.
            inputStream.mark(4)
            val bytesRead = inputStream.read(bom, 0, 4)
            inputStream.reset()
            // bytesRead can be below 4, or -1 for an empty body, so each check requires enough
            // bytes first. Anything else falls back to UTF-8.
            val charset = when {
                bytesRead >= 3 && bom[0] == 0xEF.toByte() && bom[1] == 0xBB.toByte() && bom[2] == 0xBF.toByte() -> Charsets.UTF_8
                bytesRead >= 2 && bom[0] == 0xFF.toByte() && bom[1] == 0xFE.toByte() -> Charsets.UTF_16LE
                bytesRead >= 2 && bom[0] == 0xFE.toByte() && bom[1] == 0xFF.toByte() -> Charsets.UTF_16BE
                else -> Charsets.UTF_8
            }

            val streamReader = InputStreamReader(inputStream, charset)
            val resultText = streamReader.readText()
            streamReader.close()
            connection.disconnect()

            val rawJson = resultText
            Log.d("PDF_GENERATION", "⬇ JSON-Inhalt:\n$rawJson")
            val json = JSONObject(rawJson)
            val appSettings = readSettingsFile()
            val jsonData = rawJson
            // This counts the decoded text re-encoded as UTF-8, which can differ from the number
            // of bytes downloaded.
            val jsonSize = jsonData.toByteArray(Charsets.UTF_8).size
            logToTextView("✔ JSON erfolgreich geladen ($jsonSize Bytes)")

            val pdfDir = requireContext().getExternalFilesDir(null)
            val pdfFile = File(pdfDir, "testlayout.pdf")
            val pageObj = json.getJSONObject("page")
            val orientation = pageObj.optString("orientation", "portrait")
            val sizeStr = pageObj.optString("size", "A4").uppercase()

            // Unknown sizes fall back to A4.
            val basePageSize = when (sizeStr) {
                "A4" -> com.itextpdf.kernel.geom.PageSize.A4
                "A5" -> com.itextpdf.kernel.geom.PageSize.A5
                "LETTER" -> com.itextpdf.kernel.geom.PageSize.LETTER
                else -> com.itextpdf.kernel.geom.PageSize.A4
            }

            val pageSize = if (orientation == "landscape") {
                // rotate() swaps width and height.
                basePageSize.rotate()  // z. B. A4-Landscape = 842x595
            } else {
                basePageSize          // z. B. A4-Portrait = 595x842
            }

            val writer = PdfWriter(pdfFile)
            val pdf = PdfDocument(writer)
            pdf.addNewPage(pageSize)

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
            val expandedCellsArray = expandCellsSmart(
                cellsArray,
                selectedMonthYear,
                appSettings,
                context,
                { day: Int -> LocalDate.of(selectedMonthYear.year, selectedMonthYear.month, day) }, // Tag des Monats -> Datum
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

            val finalCellsList = processCells(expandedCellsList, cellsArray)

            // Platzhalter je Zelle auflösen und in 'content' zurückschreiben
            finalCellsList.forEach { cell ->
                val rawContent = cell.optString("content", "")
                val dateStr = cell.optString("date", null)

                // 1. Globale Platzhalter auflösen
                var processed = resolveAllPlaceholders(rawContent, null, selectedMonthYear, appSettings, context)

                // 2. Datum vorhanden? Dann auch innere Platzhalter auflösen
                if (dateStr != null) {
					try {
                        // Cell dates come either as ISO yyyy-MM-dd or as dd.MM.yyyy.
                        val date = if (dateStr.contains("-")) {
                            LocalDate.parse(dateStr)
                        } else {
                            LocalDate.parse(dateStr, DateTimeFormatter.ofPattern("dd.MM.yyyy"))
                        }
                        // Ersetze {cd}
                        if (processed.contains("{cd}")) {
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
														val isTimeCell = (format == "time") || (numberFormat?.contains("[h]:mm") == true)

														// Log lines are split on ';'. Field 1 must equal the
														// cell's date as dd.MM.yyyy, field 0 holds the type
														// and field 3 the category.
														val korrigierteEintraege = azbLogLines.filter { line ->
														    val parts = line.split(";").map { it.trim() }
														    val zellDatumEintrag = parts.getOrNull(1)
														    val trefferDatum = zellDatumEintrag == date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
														    if (trefferDatum) {
														        Log.d("DEBUG_KORRSTD", "Treffer: $line für ${date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))}")
														    }
														    trefferDatum
														}
														val korrekturStunden = calcKorrStd(appSettings)

														// An overtime entry on the date suppresses the
														// correction, even if another entry matches a CD
														// type.
														val istUeberzeit = korrigierteEintraege.any { line ->
														    val parts = line.split(";").map { it.trim().lowercase(Locale.ROOT) }
														    val typFeld = parts.getOrNull(0) ?: ""
														    val katFeld = parts.getOrNull(3) ?: ""
														    typFeld.contains("überzeit") || typFeld.contains("überstunden") ||
														    katFeld.contains("überzeit") || katFeld.contains("überstunden")
														}
														// Matching ignores case and surrounding spaces and
														// accepts a synonym in either direction, so a CD
														// type "urlaub" matches a log type "ferien".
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
														    // Time cells get a fraction of a day. For example,
														    // 7.5 h / 24 = 0.3125, written as "0.31250000".
														    // Going through toString keeps the binary double
														    // expansion out of the BigDecimal.
														    BigDecimal((korrekturStunden / 24.0).toString()).setScale(8, RoundingMode.HALF_UP).toPlainString()
														} else {
														    // No locale is passed, so the decimal separator
														    // follows the device's default locale.
														    String.format("%.2f", korrekturStunden)
														}
													processed = processed.replace("{korr_std}", anzuwendenderWert)
							}
							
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
                        // The cell is still written below with whatever text was resolved before
                        // the error.
                        Log.e("DATE_PROCESSING", "Fehler beim Verarbeiten des Datums '$dateStr': ${e.message}")
                    }
                }

                // 3. Aktualisiere das content-Feld dauerhaft
                cell.put("content", processed)
            }
			
			
            val allCellsMap = finalCellsList.associate {
			    val id = it.getString("id")
			    val contentType = it.optString("contentType", "")
			    val content = it.optString("content")
			    val format = it.optString("format", null)
			    val numberFormat = it.optString("numberFormat", null)

			    // Day cells keep their content as is here because it was already resolved per date
			    // above.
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

			finalCellsList.forEach { it ->
			    val id = it.getString("id")

			val y = mmToPt(it.getDouble("y"))

			// Only the orientation decides the height used for paging: 210 mm if the page is wider
			// than tall, otherwise 297 mm.
			val pageHeightMm = if (pdf.defaultPageSize.width > pdf.defaultPageSize.height) 210.0 else 297.0 // A4 Landscape = 210mm, A4 Portrait = 297mm
			val pageHeightPt = mmToPt(pageHeightMm)

			val yGlobalMm = it.getDouble("y")
			// JSON y is a global offset across stacked pages, and pages are counted from 1. For
			// example, y = 300 mm in portrait gives page 2 and an in-page offset of 3 mm.
			val pageIndex = (yGlobalMm / pageHeightMm).toInt() + 1

			// Missing pages are appended in order until the target page exists.
			while (pdf.numberOfPages < pageIndex) {
			    pdf.addNewPage(pdf.defaultPageSize)

			}
			val yInPage = mmToPt(yGlobalMm % pageHeightMm)

			    val width = mmToPt(it.getDouble("width"))
			    val height = mmToPt(it.getDouble("height"))
			    val x = mmToPt(it.getDouble("x"))

			// JSON y counts down from the top edge, while PDF y counts up from the bottom edge of
			// the cell. For example, on A4 portrait (841.89 pt) with yInPage 56.69 pt and height
			// 28.35 pt, the result is 756.85 pt.
			val yAdjusted = pageHeightPt - yInPage - height

			val targetPage = pdf.getPage(pageIndex)

			val canvas = PdfCanvas(targetPage)

			    // Both the background and the text are placed in this rectangle, in points.
			    val rect = Rectangle(x, yAdjusted, width, height)
			    val cellCanvas = Canvas(canvas, rect)

			// Hintergrund zeichnen (falls vorhanden)
			    if (it.has("backgroundColor")) {
			        val hex = it.getString("backgroundColor")
			        // Expects exactly six hex digits with no leading '#'. For example, "FF8000"
			        // gives 255, 128, 0.
			        val r = hex.substring(0, 2).toInt(16)
			        val g = hex.substring(2, 4).toInt(16)
			        val b = hex.substring(4, 6).toInt(16)
			        canvas.saveState()
			        canvas.setFillColor(com.itextpdf.kernel.colors.DeviceRgb(r, g, b))
			        canvas.rectangle(rect)
			        canvas.fill()
			        canvas.restoreState()
			    }

                // Rahmen zeichnen (optional)
			    if (it.has("borders")) {
			        val borders = it.getJSONObject("borders")
			        drawBorders(canvas, rect, borders)
			    }

			    if (it.has("content")) {
			        val text = it.optString("content")

			        if (text.isNotEmpty()) {
			            val fontObj = it.optJSONObject("font")

			            var fontSize = it.optDouble("fontSize", 10.0).toFloat()
			            var color = com.itextpdf.kernel.colors.DeviceRgb(0, 0, 0)

			            fontObj?.let {
			                // Without a color, the text stays black. A font size set inside the
			                // font object overrides the cell-level fontSize.
			                val colorHex = it.optString("color", "000000")
			                val r = colorHex.substring(0, 2).toInt(16)
			                val g = colorHex.substring(2, 4).toInt(16)
			                val b = colorHex.substring(4, 6).toInt(16)
			                color = com.itextpdf.kernel.colors.DeviceRgb(r, g, b)
			                fontSize = it.optDouble("size", fontSize.toDouble()).toFloat()
			            }

			            val isBold = fontObj?.optBoolean("bold", false) ?: false
			            val isItalic = fontObj?.optBoolean("italic", false) ?: false

			            // Only the built-in Helvetica variants are used, so no font file is
			            // needed.
			            val fontName = when {
			                isBold && isItalic -> "Helvetica-BoldOblique"
			                isBold -> "Helvetica-Bold"
			                isItalic -> "Helvetica-Oblique"
			                else -> "Helvetica"
			            }

			            val pdfFont = com.itextpdf.kernel.font.PdfFontFactory.createFont(fontName)
			            val cellWidth = mmToPt(it.getDouble("width"))
			            val printableText = truncateToFit(it.getString("content"), pdfFont, fontSize, cellWidth) // ← automatisch gekürzt

			            val paragraph = com.itextpdf.layout.element.Paragraph(printableText)
			                .setFont(pdfFont)
			                .setFontSize(fontSize)
			                .setFontColor(color)

			            // Any value other than center or right is treated as left.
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

			            // Places the text roughly at the vertical middle. For example, a 28.35 pt
			            // cell with a 10 pt font gives yAdjusted + 14.17 − 6.67.
			            val textY = yAdjusted + height / 2 - fontSize / 1.5f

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
			    // Each cell's layout canvas is closed before the next cell is drawn.
			    cellCanvas.close()

			}

            // Closing the document also closes the PDF and its writer, which completes
            // testlayout.pdf.
            document.close()

            logToTextView("✅ PDF erfolgreich erzeugt: ${pdfFile.absolutePath}")
            return@withContext pdfFile
        } catch (e: Exception) {
            val error = "❌ Fehler beim Erstellen der PDF: ${e.message}\n${Log.getStackTraceString(e)}"
            logToTextView(error)
            Log.e("PDF_GENERATION", error)
            return@withContext null
        }
    }

	
	private fun mmToPt(mm: Double): Float {
        // One point is 1/72 inch and one inch is 25.4 mm, so 72 / 25.4 ≈ 2.83465. For example, 10
        // mm becomes 28.35 pt.
        return (2.83465 * mm).toFloat()
    }
	}
