/*
 * Renders travel entries into an A4 expense report PDF, one page or more, and saves it in the
 * app's external files directory. generate reads the name, company, currency and allowance rates
 * from the key-value settings file in internal storage. It then draws from top to bottom with a
 * moving y cursor: title, name box, month box, an entry table that can break onto new pages, a
 * summary table, and a footer with the date, signature line and optional signature image. The
 * month and year come from the first entry.
 */
package com.example.trackitall.ui.reisekosten

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.io.File
import java.io.FileOutputStream
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Calendar
import java.util.Locale
import java.util.Properties

/**
 * Holds no state. Each generate call builds its own PdfDocument and paints, so calls share nothing
 * but the settings file they read.
 */
object ReisekostenPdfGenerator {

    /**
     * Returns the written file. Entries with a blank purpose get no table row but still count in
     * the total. The summary and the footer land on the page where the table ends.
     */
    fun generate(context: Context, entries: List<TravelEntry>, signatureFile: File? = null): File {
            val name = getNameFromSettings(context)
            val vorname = getVornameFromSettings(context)
            val unternehmen = getUnternehmensNameFromSettings(context)
            val monatName = getGermanMonthName(entries)

            // Every character outside A–Z, a–z and 0–9 becomes an underscore, so "A. B" yields
            // "A__B" and umlauts are replaced too. FileOutputStream truncates an existing file, so
            // a second report for the same month and name overwrites the first.
            val pdfName = "Reisekosten_${monatName}_${name.replace("[^A-Za-z0-9]".toRegex(), "_")}.pdf"
            val pdfFile = File(context.getExternalFilesDir(null), pdfName)

            val document = PdfDocument()
            val paint = Paint()
            val titlePaint = Paint().apply {
                textSize = 14f
                isFakeBoldText = true
            }

            val paintText = Paint().apply {
                textSize = 11f

            }

            // 595 × 842 points is A4 in PDF units of 1/72 inch. Table rows that would reach the
            // summary and signature area continue on a further page of the same size.
            val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create()
            // page and canvas are reassigned when the table breaks, so all later drawing goes to
            // the current page.
            var page = document.startPage(pageInfo)
            var canvas = page.canvas
            // y is the vertical cursor in points from the top edge. The title baseline sits at 50,
            // and the cursor then moves to 80 for the name row.
            var y = 50

            canvas.drawText("Reisekostenabrechnung $unternehmen", 50f, y.toFloat(), titlePaint)
            y += 30

            val borderPaint = Paint().apply {
                style = Paint.Style.STROKE
                strokeWidth = 1.5f
                color = Color.BLACK
            }

            val labelX = 50
            val boxStartX = 100
            val boxEndX = 550 // rechter Rand des gesamten Bereichs

            val text = "Name, Vorname:"
            val paintLabel = Paint().apply {
                textSize = 12f
                isFakeBoldText = false
            }
            val textWidth = paintLabel.measureText(text)

            // Text zeichnen
            canvas.drawText(text, labelX.toFloat(), y.toFloat(), paintLabel)

            // Rechteck anpassen: beginnt rechts vom Text
            val boxX = (boxStartX + textWidth + 10).toInt() // 10 Pixel Luft

            // The box starts 110 points plus the label width from the left edge, e.g. 210 for a
            // 100-point label, and ends at 550. With y = 80 it spans 65 to 90.
            canvas.drawRect(
                boxX.toFloat(),
                (y - 15).toFloat(),
                boxEndX.toFloat(),
                (y + 10).toFloat(),
                borderPaint
            )
            // Inhalt zentriert platzieren
            val kombinierterName = "$name, $vorname"
            // The box midpoint minus half the measured text width centres the name horizontally.
            val innerTextX = ((boxX + boxEndX) / 2f) - (paintText.measureText(kombinierterName) / 2f)
            // Font ascent is negative and descent positive, so subtracting half their sum moves
            // the baseline from the box midpoint down by about half the glyph height.
            val textY = ((y - 15) + (y + 10)) / 2f - ((paintText.fontMetrics.ascent + paintText.fontMetrics.descent) / 2f)

            canvas.drawText(kombinierterName, innerTextX, textY, paintText)

            // The month row reuses the name box's horizontal extent, so the two boxes line up.
            val boxXLeft = boxX
            val boxXEndMain = boxEndX
            val boxHeight = 25
            var currentY = y + 10

// === Aufteilung auf zwei Boxen (60% / 40%) ===
            val totalWidth = boxXEndMain - boxXLeft
            // A box from 210 to 550 gives totalWidth 340, left 204 and right 136. The right part
            // takes the remainder, so truncation leaves no gap.
            val leftWidth = (totalWidth * 0.6).toInt()
            val rightWidth = totalWidth - leftWidth

// Linke Box (60%) – Monat Text
            canvas.drawRect(
                boxXLeft.toFloat(),
                currentY.toFloat(),
                (boxXLeft + leftWidth).toFloat(),
                (currentY + boxHeight).toFloat(),
                borderPaint
            )
            // Drawn with the default paint. A baseline 8 points above the box bottom places the
            // text instead of font metrics.
            val monatsText = "Abrechnung für Monat"
            val textWidthLeft = paint.measureText(monatsText)
            val textXLeft = boxXLeft + (leftWidth - textWidthLeft) / 2
            canvas.drawText(monatsText, textXLeft.toFloat(), currentY + boxHeight - 8f, paint)

// Rechte Box (40%) – Monat & Jahr
            canvas.drawRect(
                (boxXLeft + leftWidth).toFloat(),
                currentY.toFloat(),
                boxXEndMain.toFloat(),
                (currentY + boxHeight).toFloat(),
                borderPaint
            )
// Jahr aus dem ersten Eintrag nehmen oder aktuelles Jahr verwenden
            val jahr = entries.firstOrNull()?.date?.year ?: Calendar.getInstance().get(Calendar.YEAR)
            // Month and year both come from the first entry. An empty list gives "Unbekannt" with
            // the current year.
            val combinedText = "$monatName $jahr"

// Text zentrieren
            val textWidthRight = paint.measureText(combinedText)
            val textXRight = boxXLeft + leftWidth + (rightWidth - textWidthRight) / 2
            canvas.drawText(combinedText, textXRight.toFloat(), currentY + boxHeight - 8f, paint)

            // Moves the cursor below the month row, which spans 90 to 115, so the table header
            // starts at 115.
            currentY += boxHeight

            y = currentY

// Gesamte Seitenbreite (vom linken bis zum rechten Rand)
            val totalBoxHeight = 25f // Höhe jeder Tabellenzelle
            val x = 50f // linker Außenrand
            val endX = boxEndX.toFloat() // rechter Außenrand (z. B. 550f)

// Prozentuale Breiten pro Spalte (Summe = 1.0f)
            val columnTitles = listOf("Tag", "Zweck/Anlass", "Land", "Von", "Nach", "Spesen")
            // The fractions add up to 1.0 of the 500-point table: 85, 100, 40, 100, 100 and 75
            // points. Header and body index this list by position, so titles, widths and row
            // values must keep the same order and count.
            val columnWidthPercents = listOf(0.17f, 0.20f, 0.08f, 0.20f, 0.20f, 0.15f)

            var currentX = x
            val totalTableWidth = endX - x

// Kopfzeile zeichnen
            for (i in columnTitles.indices) {
                val colWidth = columnWidthPercents[i] * totalTableWidth
                canvas.drawRect(currentX, y.toFloat(), currentX + colWidth, y + totalBoxHeight, borderPaint)

                val title = columnTitles[i]
                val tW = paintText.measureText(title)
                val textX = currentX + (colWidth - tW) / 2f
                // The same centring as the name box, applied to the 25-point header cell.
                val textY = (y.toFloat() + y + totalBoxHeight) / 2f - (paintText.fontMetrics.ascent + paintText.fontMetrics.descent) / 2f
                canvas.drawText(title, textX, textY, paintText)

                currentX += colWidth
            }

            // The body starts at 140 under the header traced above.
            var currentYBody = y + totalBoxHeight.toInt()

            val waehrung = getWaehrungFromSettings(context)
            val dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
            val rowHeight = 17f

            val eintraegeFiltered = entries.filter { it.purpose.isNotBlank() }

            // On the first page, rows start at 140 and step by 17. Rows at 140 through 582 fit,
            // which is 27 rows. The next would end at 616, past 602, so it opens a new page.
            for (entry in eintraegeFiltered) {
                // Room is left below for the summary (up to 4 rows of 20) and the footer from y 712.
                if (currentYBody + rowHeight > pageInfo.pageHeight - 240) {
                    document.finishPage(page)
                    // The new page gets the next page number. The body restarts at 50, and the
                    // header is not drawn again.
                    page = document.startPage(PdfDocument.PageInfo.Builder(595, 842, page.info.pageNumber + 1).create())
                    canvas = page.canvas
                    currentYBody = 50
                }
                currentX = x
                // From and to are cut to 13 characters for their 100-point columns. The rate gets
                // two decimals via String.format without an explicit locale, so the decimal
                // separator follows the device.
                val rowValues = listOf(
                    entry.date.format(dateFormatter),
                    entry.purpose,
                    entry.country,
                    shorten(entry.from),
                    shorten(entry.to),
                    String.format("%.2f %s", entry.rate, waehrung)
                )

                for (i in rowValues.indices) {
                    val colWidth = columnWidthPercents[i] * totalTableWidth
                    canvas.drawRect(currentX, currentYBody.toFloat(), currentX + colWidth, currentYBody + rowHeight, borderPaint)

                    val text = rowValues[i]
                    val tW = paintText.measureText(text)
                    val textX = currentX + (colWidth - tW) / 2f
                    val textY = (currentYBody.toFloat() + currentYBody + rowHeight) / 2f - (paintText.fontMetrics.ascent + paintText.fontMetrics.descent) / 2f
                    canvas.drawText(text, textX, textY, paintText)

                    currentX += colWidth
                }

                // The cursor is an Int; 17f converts exactly to 17.
                currentYBody += rowHeight.toInt()
            }
            // Leaves 10 points between the table and the summary, on the table's last page.
            y = currentYBody + 10

// === Zusammenfassungstabelle ===
            val anreiseAbreise = entries.filter { it.purpose == "Anreise" || it.purpose == "Abreise" }
            // Overnight entries are classed by their own rate against the configured full rate,
            // re-read from the settings file for each entry. With the default 30.0, an entry of
            // 30.0 counts as full and 16.0 as half.
            val ubernachtungVoll = entries.filter { it.purpose == "Übernachtung" && it.rate >= getVollerSpesensatz(context) }
            val ubernachtungHalb = entries.filter { it.purpose == "Übernachtung" && it.rate < getVollerSpesensatz(context) }

            // Categories match the purpose text exactly, so entries with other purposes appear
            // only in the total.
            val anreiseAbreiseSumme = anreiseAbreise.sumOf { it.rate }
            val ubernachtungVollSumme = ubernachtungVoll.sumOf { it.rate }
            val ubernachtungHalbSumme = ubernachtungHalb.sumOf { it.rate }
            // Sums every entry, including those with a blank purpose that had no table row.
            val gesamtSumme = entries.sumOf { it.rate }

            val tableEndX = boxEndX.toFloat()
            val halberSpesensatz = getHalberSpesensatz(context)
            val rowHeightSummary = 20f

// Spaltenbreiten: 2/3 und 1/3
            val beschreibungsBreite = 200f
            val betragBreite = 100f
            val tabellenGesamtBreite = beschreibungsBreite + betragBreite
            // The 300-point summary ends at the table's right edge, so it starts at 550 − 300 =
            // 250.
            var currentXSummary = tableEndX - tabellenGesamtBreite



            // Each pair holds a description and an amount text. Category rows are added only when
            // they have entries, and the total row always comes last, so there are one to four
            // rows.
            val zeilen = mutableListOf<Pair<String, String>>()

            // The per-item figure in the label is the configured half rate, while the amount sums
            // the entries' own rates.
            if (anreiseAbreise.isNotEmpty()) zeilen.add("${anreiseAbreise.size} x An- Abreise je %.2f $waehrung =".format(halberSpesensatz) to "%.2f $waehrung".format(anreiseAbreiseSumme))
            if (ubernachtungHalb.isNotEmpty()) zeilen.add("${ubernachtungHalb.size} x Übernachtungen je %.2f $waehrung =".format(halberSpesensatz) to "%.2f $waehrung".format(ubernachtungHalbSumme))
            if (ubernachtungVoll.isNotEmpty()) zeilen.add("${ubernachtungVoll.size} x Übernachtungen je %.2f $waehrung =".format(getVollerSpesensatz(context)) to "%.2f $waehrung".format(ubernachtungVollSumme))
            zeilen.add("Gesamt:" to "%.2f $waehrung".format(gesamtSumme))

            for (zeile in zeilen) {
                currentX = currentXSummary
                val beschreibung = zeile.first
                val betrag = zeile.second
                // The total row is recognised by its exact label text, so renaming that label
                // needs the same change here.
                val isTotalRow = beschreibung == "Gesamt:"

                val zellen = listOf(beschreibung, betrag)

                for (i in zellen.indices) {
                    val breite = if (i == 0) beschreibungsBreite else betragBreite
                    canvas.drawRect(currentX, y.toFloat(), currentX + breite, y + rowHeightSummary, borderPaint)

                    val text = zellen[i]
                    val textWidth = paintText.measureText(text)
                    // Descriptions are right-aligned 5 points inside their cell, so each "=" ends
                    // next to the amount column. Amounts are centred.
                    val textX = if (i == 0) {
                        currentX + breite - textWidth - 5f // 5px Abstand vom rechten Rand
                    } else {
                        currentX + (breite - textWidth) / 2f // mittig
                    }
                    val textY = (y.toFloat() + y + rowHeightSummary) / 2f - (paintText.fontMetrics.ascent + paintText.fontMetrics.descent) / 2f

                    // A copy keeps the bold setting off the shared paintText used by every other
                    // cell.
                    val textPaint = if (isTotalRow) {
                        Paint(paintText).apply { isFakeBoldText = true }
                    } else paintText

                    canvas.drawText(text, textX, textY, textPaint)

                    currentX += breite
                }

                y += rowHeightSummary.toInt()
            }


// === Unterschrift & Ort ===

            val signatureMarginLeft = 50f
            // The footer is fixed to the page bottom, not to y. baseY is 792, so the date sits at
            // 712, the cross at 762, the line at 767 and the statement at 792.
            val baseY = pageInfo.pageHeight - 50f
            val lineLength = 200f
           // The printed date is the day the report is generated, not the month being billed.
           val heute = LocalDate.now()
            val datumFormatiert = heute.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
           val ortUndDatum = "Datum: $datumFormatiert"

            canvas.drawText(ortUndDatum, signatureMarginLeft, baseY - 80f, paintText)

// Rote Markierung
            val hakenPaint = Paint().apply {
                color = Color.RED
                textSize = 16f
                isFakeBoldText = true
            }
            canvas.drawText("✘", signatureMarginLeft, baseY - 30f, hakenPaint)

// Unterschriftslinie
            canvas.drawLine(signatureMarginLeft, baseY - 25f, signatureMarginLeft + lineLength, baseY - 25f, borderPaint)

// Bestätigungstext
            val bestaetigungstext = "Diese Abrechnung spiegelt die Reisekosten korrekt wider und wurde wahrheitsgetreu erstellt."
            paintText.measureText(bestaetigungstext)
            val textStartX = signatureMarginLeft

            canvas.drawText(bestaetigungstext, textStartX, baseY, paintText)


            signatureFile?.let { file ->
                if (file.exists()) {
                    val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                    // The image is drawn only if the file exists and is stretched to 115 × 44
                    // whatever its aspect ratio. It sits at x 75 with its top at 792 − 27 − 44 =
                    // 721, so its bottom at 765 is just above the line at 767.
                    val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 115, 44, true) // Passe Größe an
                    val x = signatureMarginLeft + 25
                    val y = baseY - 27f - scaledBitmap.height
                    canvas.drawBitmap(scaledBitmap, x, y, null)
                }
            }


            // The last page must be finished before writeTo. The finally block closes the document
            // even if writing throws.
            document.finishPage(page)
            try {
                FileOutputStream(pdfFile).use { document.writeTo(it) }
            } finally {
                document.close()
            }
            return pdfFile
        }
    /**
     * A string longer than maxLength keeps its first maxLength characters plus "…", so a
     * 20-character place becomes 14 characters. Shorter strings are returned unchanged.
     */
    fun shorten(text: String, maxLength: Int = 13): String {
        return if (text.length > maxLength) text.take(maxLength) + "…" else text
    }

    /**
     * Accepts a comma as decimal separator, so "24,5" becomes 24.5. A missing file, missing key,
     * unparsable value or read error keeps 16.0, and errors are printed.
     */
    private fun getHalberSpesensatz(context: Context): Double {
        val file = File(context.filesDir, "settings_log.txt")
        var halberSpesensatz = 16.0
        if (file.exists()) {
            try {
                val properties = Properties()
                file.inputStream().use { properties.load(it.reader(Charsets.UTF_8)) }
                properties.getProperty("HalberSpesensatz")?.replace(",", ".")?.toDoubleOrNull()?.let {
                    halberSpesensatz = it
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return halberSpesensatz
    }
    /**
     * Same lookup for VollerSpesensatz with default 30.0. Errors fall back silently. Each call
     * re-reads the file.
     */
    fun getVollerSpesensatz(context: Context): Double {
        val file = File(context.filesDir, "settings_log.txt")
        if (!file.exists()) return 30.0

        val properties = Properties()
        return try {
            file.inputStream().use { properties.load(it.reader(Charsets.UTF_8)) }
            properties.getProperty("VollerSpesensatz")?.replace(",", ".")?.toDoubleOrNull() ?: 30.0
        } catch (e: Exception) {
            30.0
        }
    }

    /**
     * The stored value is returned untrimmed. A missing file, missing key or read error gives
     * "EUR".
     */
    fun getWaehrungFromSettings(context: Context): String {
        val file = File(context.filesDir, "settings_log.txt")
        if (!file.exists()) return "EUR"

        val properties = Properties()

        return try {
            file.inputStream().use { properties.load(it.reader(Charsets.UTF_8)) }
            properties.getProperty("Waehrung", "EUR") // "EUR" als Fallback
        } catch (e: Exception) {
            e.printStackTrace()
            "EUR"
        }
    }
    /**
     * Builds a German "Month Year" text from the first entry, or "Unbekannt" for an empty list.
     */
    private fun getFormattedMonthYear(entries: List<TravelEntry>): String {
        val firstEntry = entries.firstOrNull()
        val date = firstEntry?.date ?: return "Unbekannt"
            val monthNameFull = date.month.getDisplayName(TextStyle.FULL, Locale.GERMANY)
            val year = date.year
            val capitalizedMonth = monthNameFull.replaceFirstChar { it.uppercaseChar() }
            return "$capitalizedMonth $year"
        }

    private fun getGermanMonthName(entries: List<TravelEntry>): String {
        val firstEntry = entries.firstOrNull()
        val date = firstEntry?.date ?: return "Unbekannt"
        // java.time supplies the German full month name, e.g. "März". The capitalisation step only
        // changes a lowercase first letter. For an empty list, "Unbekannt" also ends up in the
        // file name.
        return date.month.getDisplayName(TextStyle.FULL, Locale.GERMANY)
            .replaceFirstChar { c -> if (c.isLowerCase()) c.titlecase(Locale.getDefault()) else c.toString() }
    }
    /**
     * These name lookups read settings_log.txt as Properties, as the settings screen saves it. The
     * value is trimmed; a missing file or key gives the fallback text.
     */
    private fun getVornameFromSettings(context: Context): String {
        val file = File(context.filesDir, "settings_log.txt")
        if (!file.exists()) return "Unbekannt"
        // Unlike the rate lookups, errors from load are not caught here. They propagate out of
        // generate before the document is created.
        val vornameLine = Properties().apply { file.reader(Charsets.UTF_8).use { load(it) } }.getProperty("Vorname")
        return vornameLine?.trim() ?: "Unbekannt"
    }

    private fun getNameFromSettings(context: Context): String {
        val file = File(context.filesDir, "settings_log.txt")
        if (!file.exists()) return "Unbekannt"
        val nameLine = Properties().apply { file.reader(Charsets.UTF_8).use { load(it) } }.getProperty("Name")
        return nameLine?.trim() ?: "Unbekannt"
    }

    private fun getUnternehmensNameFromSettings(context: Context): String {
        val file = File(context.filesDir, "settings_log.txt")
        if (!file.exists()) return "Unbekanntes Unternehmen"
        val unternehmensLine = Properties().apply { file.reader(Charsets.UTF_8).use { load(it) } }.getProperty("Unternehmensname")
        return unternehmensLine?.trim() ?: "Unbekanntes Unternehmen"
    }
    }
