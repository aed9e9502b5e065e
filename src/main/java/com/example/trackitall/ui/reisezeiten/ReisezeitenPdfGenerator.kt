/*
 * Builds an A4 travel-time report PDF for one month. The document holds a centred title, year,
 * month and name lines, a seven-column table with one row per entry, and a bold sum of the paid
 * hours. The layout Document flows the table across pages. A PdfCanvas then draws the attestation
 * and signature line directly onto the last page at fixed coordinates inside the bottom margin,
 * and an optional signature image is placed beside it. The file goes to the app's external
 * Documents directory and is returned after closing.
 */
package com.example.trackitall.ui.reisezeiten

import android.content.Context
import android.os.Environment
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.colors.ColorConstants
import com.itextpdf.kernel.font.PdfFontFactory
import com.itextpdf.kernel.geom.PageSize
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.kernel.pdf.canvas.PdfCanvas
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Cell
import com.itextpdf.layout.element.Image
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Table
import com.itextpdf.layout.property.TextAlignment
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter

object ReisezeitenPdfGenerator {
    fun generate(
        context: Context,
        entries: List<TravelTimeEntry>,
        monthName: String,
        year: Int,
        companyName: String,
        userName: String,
        userLastNameForFileName : String,
        signatureFile: File? = null
    ): File {
        // Only spaces are replaced. For example, month "März" with last name "A B" gives
        // Reisezeiten_März_A_B.pdf.
        val safeLastName = userLastNameForFileName.replace(" ", "_")
        val fileName = "Reisezeiten_${monthName}_${safeLastName}.pdf"

        // Generating again for the same month and last name writes over the earlier file.
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), fileName)

        val pdfDoc = PdfDocument(PdfWriter(file))
        val doc = Document(pdfDoc, PageSize.A4)
        // The bottom 150 pt of each page stay free for the signature area below.
        doc.setMargins(36f, 36f, 150f, 36f)
        val dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy")

        // Header
        doc.add(Paragraph("Erfassung Reisezeiten – $companyName $year")
            .setFontSize(18f).setBold().setTextAlignment(TextAlignment.CENTER))

        doc.add(Paragraph("Jahr: $year"))
        doc.add(Paragraph("Monat: $monthName"))
        doc.add(Paragraph("Name: $userName"))
        doc.add(Paragraph("\n"))

        // Table
        val table = Table(7).useAllAvailableWidth()
        listOf("Datum", "Von", "Nach", "Beginn", "Ende", "Reisezeit", "bez. Rz.")
            .forEach {header ->
                table.addHeaderCell(Cell().add(Paragraph(header)).setBackgroundColor(ColorConstants.LIGHT_GRAY))
            }
        // Only paidTravelTimeHours is totalled; travelTimeHours is shown per row but not summed.
        var total = 0.0
        entries.forEach{entry ->
            table.addCell(entry.date.format(dateFormat))
            table.addCell(entry.from)
            table.addCell(entry.to)
            table.addCell(entry.startTime)
            table.addCell(entry.endTime)
            // String.format uses the default locale, so a German device prints 1,50 rather than
            // 1.50.
            table.addCell("%.2f".format(entry.travelTimeHours))
            table.addCell("%.2f".format(entry.paidTravelTimeHours))
            total += entry.paidTravelTimeHours
       }
        doc.add(table)
        doc.add(Paragraph("\n"))
        doc.add(
            Paragraph("Summe Reisezeiten $monthName: %.2f Std.".format(total))
                .setBold().setMarginTop(10f).setTextAlignment(TextAlignment.RIGHT)
        )

        // Unterschriftsbereich: on the last page, below the table and sum, where the image goes too
        val page = pdfDoc.lastPage
        val canvas = PdfCanvas(page)
        val font = PdfFontFactory.createFont("Helvetica")
        val textX = 50f
        val textY = 50f

        val today = LocalDate.now().format(dateFormat)

        // The first moveText puts the attestation baseline at (50, 80). The relative move of 20
        // puts the date and signature line above it at y = 100, both inside the 150 pt bottom
        // margin.
        canvas.beginText()
            .setFontAndSize(font, 10f)
            .moveText(textX.toDouble(), (textY + 30).toDouble())
            .showText("Diese Abrechnung spiegelt die Reisezeiten korrekt wider und wurde wahrheitsgetreu erstellt.")
            .moveText(0.0, 20.0)
            .showText("$today Unterschrift: ________________________________")
            .endText()

        // If the file is absent or missing, the image is skipped. scaleToFit keeps the aspect
        // ratio within 115 × 44 pt, and the lower-left corner lands at (190, 100), level with the
        // signature line's baseline.
        signatureFile?.takeIf { it.exists() }?.let{
            val imgData = ImageDataFactory.create(it.absolutePath)
            val image = Image(imgData)
            image.scaleToFit(115f, 44f)
            image.setFixedPosition(textX + 140f, textY + 50f)
            doc.add(image)
        }

        // Closing flushes the content and closes the writer; the file on disk is complete only
        // after this.
        doc.close()
        return file
    }

}
