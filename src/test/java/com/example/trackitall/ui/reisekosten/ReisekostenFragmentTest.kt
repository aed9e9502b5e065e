/*
 * Tests the travel-expense screen, which builds its table of travel days from the work log and the
 * location log. setUp writes settings, work days 10 to 12 of the current month in azb_log.txt (day
 * 11 with an extra Pause start) and a geolog that places them in Wien. open hosts the fragment and
 * waits for its adapter, and rows turns each entry with a purpose into "day purpose country
 * from-to rate". The tests cover the table, overrides in reisekosten_override.txt, PDF paging, and
 * the submit, sign and mail path against StubServer.
 */
package com.example.trackitall.ui.reisekosten

import android.content.Intent
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.example.trackitall.R
import com.example.trackitall.ui.reisekosten.TravelTestSupport.context
import com.example.trackitall.ui.reisekosten.TravelTestSupport.documents
import com.example.trackitall.ui.reisekosten.TravelTestSupport.host
import com.example.trackitall.ui.reisekosten.TravelTestSupport.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer
import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor
import android.view.MotionEvent
import com.github.gcacace.signaturepad.views.SignaturePad
import java.time.format.TextStyle
import java.util.Locale
import java.io.File
import java.time.YearMonth
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class ReisekostenFragmentTest {
    /**
     * All dates come from the current month through day(), so the expected strings fit whatever
     * month the tests run in.
     */
    private val month = YearMonth.now()
    private val fmt = DateTimeFormatter.ofPattern("dd.MM.yyyy")
    private fun day(d: Int) = month.atDay(d).format(fmt)

    @Before
    fun setUp() {
        TravelTestSupport.writeSettings(
            "Name" to "Müller", "Vorname" to "Anna", "VollerSpesensatz" to "28,00", "HalberSpesensatz" to "14",
            "Heimatort" to "München", "StandardUebernachtungsort" to "Wien", "Waehrung" to "€",
            "Unternehmensname" to "Beispiel GmbH: Nord", "Standard-Empfänger-Email" to "chef@example.org",
            "Standard-Email-Text" to "Anbei"
        )
        // Work days 10 to 12 of this month as the home screen logs them, day 11 with a pause.
        File(documents, "azb_log.txt").writeText(
            (10..12).joinToString("") { "Start; ${day(it)}; 08:00; Normal\nStop; ${day(it)}; 17:00; Normal\n" }
                .replace("Start; ${day(11)}; 08:00; Normal\n", "Start; ${day(11)}; 08:00; Normal\nStart; ${day(11)}; 12:00; Pause\n")
        )
        // With Wien as the location and München as Heimatort, the expected rows treat these days
        // as a stay in AT.
        File(documents, "azb_geolog.txt").writeText(
            (10..12).joinToString("") { "Start; ${day(it)}; 08:00; Location: Wien\nStop; ${day(it)}; 17:00; Location: Wien\n" }
        )
    }

    private fun open(): Pair<ReisekostenFragment, RecyclerView> {
        val (_, fragment) = host(ReisekostenFragment())
        val table = fragment.requireView().findViewById<RecyclerView>(R.id.travelTableRecyclerView)
        // The table fills asynchronously; idle polls until the adapter is set.
        idle { table.adapter != null }
        return fragment to table
    }

    /**
     * Days without travel have a blank purpose and drop out; the rate prints as a Double, for
     * example 14.0.
     */
    private fun rows(table: RecyclerView) =
        (table.adapter as TravelTableAdapter).getCurrentEntries().filter { it.purpose.isNotBlank() }
            .map { "${it.date.dayOfMonth} ${it.purpose} ${it.country} ${it.from}-${it.to} ${it.rate}" }

    @Test
    fun tableMarksTravelDaysWithRatesAndCountries() {
        // Two earlier reports in the external files folder must show up as two entries in the list
        // of previous reports.
        File(context.getExternalFilesDir(null), "Reisekosten_Mai_M_ller.pdf").writeText("%PDF")
        File(context.getExternalFilesDir(null), "Reisekosten_Juni_M_ller.pdf").writeText("%PDF")
        val (fragment, table) = open()

        // Arrival falls on day 9, one day before the first work day, and departure on day 12.
        // Travel days get the half rate 14 and nights away the full 28, even though the settings
        // write 28,00 with a comma and 14 without decimals.
        assertEquals(
            listOf("9 Anreise DE München-Wien 14.0", "10 Übernachtung AT Wien-Wien 28.0",
                "11 Übernachtung AT Wien-Wien 28.0", "12 Abreise DE Wien-München 14.0"),
            rows(table)
        )
        // Both Starts of day 11 stay in azb_log.txt.
        val azbLog = File(documents, "azb_log.txt").readText()
        assertTrue(azbLog, azbLog.contains("${day(11)}; 08:00; Normal\n") && azbLog.contains("12:00; Pause\n"))
        val reports = fragment.requireView().findViewById<LinearLayout>(R.id.previousReportsContainer)
        assertEquals(2, reports.childCount)
        reports.getChildAt(0).performClick()
        // Opening a previous report goes through a chooser that wraps an ACTION_VIEW intent for
        // the PDF.
        val opened = shadowOf(fragment.requireActivity()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW to "application/pdf", opened.action to opened.type)

        // The previous month has no work days.
        fragment.requireView().findViewById<Button>(R.id.monthButton2).performClick()
        // Waits until the table has switched, seen by its first entry falling in the previous
        // month.
        idle { (table.adapter as TravelTableAdapter).getCurrentEntries().first().date.month == month.minusMonths(1).month }
        assertEquals(emptyList<String>(), rows(table))
    }

    @Test
    fun editedDayIsSavedAndShownThenHidden() {
        val (fragment, table) = open()
        val entry = (table.adapter as TravelTableAdapter).getCurrentEntries().first { it.date.dayOfMonth == 11 }
        fragment.showEditEntryDialog(entry) {}
        val dialog = ShadowDialog.getLatestDialog()
        // Spinner position 4 is the purpose that is saved as "Normal" below.
        dialog.findViewById<Spinner>(R.id.editPurposeSpinner).setSelection(4)
        dialog.findViewById<EditText>(R.id.editFromText).setText("Köln")
        dialog.findViewById<EditText>(R.id.editRateText).setText("30.5")
        dialog.findViewById<Button>(R.id.saveButton).performClick()
        idle { rows(table).any { it.startsWith("11 ") && it.contains("Köln") } }

        // An override is stored as "date;purpose;country;from;to;rate".
        assertEquals("${day(11)};Normal;AT;Köln;Wien;30.5", File(context.filesDir, "reisekosten_override.txt").readText())
        assertTrue(rows(table).contains("11 Normal AT Köln-Wien 30.5"))

        fragment.showEditEntryDialog(entry) {}
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.deleteEntryButton).performClick()
        // Deleting keeps the date, empties the other fields and sets the rate to 0.0, which hides
        // that day.
        assertEquals("${day(11)};;;;;0.0", File(context.filesDir, "reisekosten_override.txt").readText())
        assertEquals("Eintrag für ${day(11)} dauerhaft ausgeblendet.", ShadowToast.getTextOfLatestToast())
    }

    /**
     * The 4000dp-tall screen lets the rows bind down to position 10, day 11, without scrolling.
     */
    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    fun shownRowKeepsASavedNormalDay() {
        File(context.filesDir, "reisekosten_override.txt").writeText("${day(11)};Normal;AT;Köln;Wien;30.5")
        val (_, table) = open()
        // Position 10 is day 11 because the table starts at day 1; binding that row must not
        // overwrite the saved override.
        idle { table.findViewHolderForAdapterPosition(10) != null }
        idle()
        assertTrue(rows(table).contains("11 Normal AT Köln-Wien 30.5"))
    }

    @Test
    fun aFullMonthOfRowsContinuesOnASecondPage() {
        // One Übernachtung entry for every day of the month, 28 to 31 rows.
        val entries = (1..month.lengthOfMonth()).map { TravelEntry(month.atDay(it), "Übernachtung", "AT", "Wien", "Wien", 28.0) }
        val reader = PdfReader(ReisekostenPdfGenerator.generate(context, entries).path)
        // A full month does not fit on one page; the last day and the "Gesamt:" line must be on
        // page 2.
        assertEquals(2, reader.numberOfPages)
        val second = PdfTextExtractor(reader).getTextFromPage(2)
        listOf(day(month.lengthOfMonth()), "Gesamt:").forEach { assertTrue("$it in $second", second.contains(it)) }
    }

    @Test
    fun reportIsWrittenSignedAndMailed() {
        StubServer.ensureStarted()
        val (fragment, _) = open()
        fragment.requireView().findViewById<Button>(R.id.submitButton).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val monthName = month.month.getDisplayName(TextStyle.FULL, Locale.GERMANY)
        // The surname Müller appears as "M_ller" in the file name.
        val pdf = File(context.getExternalFilesDir(null), "Reisekosten_${monthName}_M_ller.pdf")
        val text = PdfTextExtractor(PdfReader(pdf.path)).getTextFromPage(1)
        listOf("Reisekostenabrechnung Beispiel GmbH: Nord", "Müller, Anna", "$monthName ${month.year}",
            "${day(9)} Anreise DE München Wien 14.00 €", "2 x An- Abreise je 14.00 € =28.00 €",
            "2 x Übernachtungen je 28.00 € =56.00 €", "Gesamt: 84.00 €"
        ).forEach { assertTrue("$it in $text", text.replace("\n", " ").contains(it)) }
        val preview = File(context.cacheDir, "cached_viewer.pdf")
        // The preview shows a same-length copy in the cache directory through the bundled pdf.js
        // viewer.
        assertEquals(pdf.length(), preview.length())
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=file://${preview.absolutePath}",
            shadowOf(dialog.findViewById<WebView>(R.id.pdfWebView)).lastLoadedUrl)
        // The trip's arrival and departure are handed to the travel times, newest first.
        assertEquals("${day(12)};Wien;München\n${day(9)};München;Wien\n",
            File(context.filesDir, "reisezeiten_log.txt").readText())

        dialog.findViewById<Button>(R.id.buttonSign).performClick()
        val signature = ShadowDialog.getLatestDialog()
        val pad = signature.findViewById<SignaturePad>(R.id.signaturePad)
        // Touches only land on the pad once it has been laid out with a width.
        idle { pad.width > 0 }
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 90f)
            .forEach { (action, x) -> pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, x / 2, 0)) }
        signature.findViewById<Button>(R.id.btnSave).performClick()
        assertEquals("Unterschrift gespeichert", ShadowToast.getTextOfLatestToast())

        dialog.findViewById<Button>(R.id.buttonSend).performClick()
        // Sending reports with a new toast, so the test waits until the signature toast has been
        // replaced.
        idle { ShadowToast.getTextOfLatestToast() != "Unterschrift gespeichert" }
        assertEquals("E-Mail gesendet", ShadowToast.getTextOfLatestToast())
        // Each sent message gets its own outbox folder; the newest one holding this PDF is the one
        // checked.
        val sent = StubServer.OUTBOX.listFiles()!!.filter { File(it, pdf.name).exists() }.maxBy { it.lastModified() }
        // The subject is the PDF's file name without ".pdf", and the body is the
        // Standard-Email-Text.
        assertEquals("From: <arbeitszeitbericht@mail.example>\nTo: chef@example.org\n" +
            "Subject: Reisekosten_${monthName}_M_ller\n\nAnbei", File(sent, "message.txt").readText())
    }
}
