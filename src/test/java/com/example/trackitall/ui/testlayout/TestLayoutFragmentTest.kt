/*
 * Robolectric tests of TestLayoutFragment's monthly timesheet PDF. schreibeDaten writes the files
 * the fragment reads. waehleFebruar picks February 2024 in the date picker and runs the main
 * looper until the debug log reports success or failure. erzeugePdf checks that the WebView got
 * the pdf.js viewer URL for the cached copy, then extracts that copy's text with OpenPDF. The
 * layout comes from StubServer, so the tests start it, add a layout file to its data, or stop it
 * to reach the error path.
 */
package com.example.trackitall.ui.testlayout

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Environment
import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.trackitall.R
import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor
import java.io.File
import java.io.OutputStreamWriter
import java.util.Properties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class TestLayoutFragmentTest {
    /**
     * JUnit makes a new instance per test, so every test gets a fresh activity; the theme is set
     * before setup() so the fragment inflates under the app theme.
     */
    private val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.Theme_TrackItAll) }.setup().get()

    /** Feb 2024: a holiday on the 1st, holidays (Urlaub) on the 2nd, 8:00 to 17:00 with a pause on the 5th. */
    private fun schreibeDaten() {
        // Entries read "type; date; time; label", with "-" as the time of whole-day entries. Only
        // this log lives in the external documents directory; the other files are in internal
        // storage.
        File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt").writeText(
            "Feiertag; 01.02.2024; -; Feiertag\nUrlaub; 02.02.2024; -; Urlaub\nStart; 05.02.2024; 08:00; Arbeit\nStop; 05.02.2024; 17:00; Arbeit\n"
        )
        // A recorded pause of 0.5 h, from 12:00 to 12:30, on the 5th.
        File(activity.filesDir, "pausen_log.txt").writeText("2024-02-05; Start; 12:00\n2024-02-05; Stop; 12:30\n")
        File(activity.filesDir, "azb_details").mkdirs()
        // The details file is named after its day as dd-MM-yyyy; its text is what a {kommentar}
        // cell shows for that day.
        File(activity.filesDir, "azb_details/details_05-02-2024.txt").writeText("Baustelle Nord\n")
        // A UTF-8 writer keeps Jörg and Müller unescaped in the file.
        OutputStreamWriter(File(activity.filesDir, "settings_log.txt").outputStream(), Charsets.UTF_8).use {
            Properties().apply {
                setProperty("Vorname", "Jörg"); setProperty("Name", "Müller")
                setProperty("Wochenstunden laut Arbeitsvertrag", "40"); setProperty("Beschäftigungsgrad in %", "50")
                setProperty("Pausenregelungen", "6 Std. = 0.5 h Pause;9 Std. = 0.75 h Pause")
            }.store(it, null)
        }
    }

    /** Picks February 2024 in the month picker and waits until the job has ended. */
    private fun waehleFebruar(): TestLayoutFragment {
        val fragment = TestLayoutFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.requireView().findViewById<Button>(R.id.buttonGenerateTestPdf).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so 1 is February.
        picker.updateDate(2024, 1, 1)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val protokoll = fragment.requireView().findViewById<TextView>(R.id.debugLogView)
        // The wall-clock limit is 60 s; the loop stops as soon as either the success or the
        // failure message is logged.
        val ende = System.currentTimeMillis() + 60_000
        while (!protokoll.text.contains("PDF geladen unter") && !protokoll.text.contains("PDF konnte nicht") && System.currentTimeMillis() < ende) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One more idle runs whatever was posted together with the final message, such as the
        // toast or the WebView load.
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /** Returns the text of the PDF that the viewer shows, page by page. */
    private fun erzeugePdf(): List<String> {
        StubServer.ensureStarted()
        val fragment = waehleFebruar()
        val webView = fragment.requireView().findViewById<WebView>(R.id.testLayoutWebView)
        // This is the copy the viewer loads. The URL assertion makes sure the text checked below
        // comes from the PDF actually shown, and it reports the debug log if it fails.
        val kopie = File(activity.cacheDir, "pdfview_temp.pdf")
        val protokoll = fragment.requireView().findViewById<TextView>(R.id.debugLogView).text.toString()
        assertEquals(protokoll, "file:///android_asset/pdfjs/web/viewer.html?file=file://${kopie.absolutePath}", shadowOf(webView).lastLoadedUrl)
        val reader = PdfReader(kopie.absolutePath)
        // Page numbers in OpenPDF's reader start at 1.
        return (1..reader.numberOfPages).map { PdfTextExtractor(reader).getTextFromPage(it) }
    }

    @Test
    fun thePickedMonthIsDrawnFromTheLogAndShownInTheViewer() {
        schreibeDaten()
        val text = erzeugePdf().joinToString("\n")
        // the example layout of layouts.example
        for (erwartet in listOf("Arbeitszeit Februar 2024", "05.02.2024", "Mo", "08:15",
                // Soll: 20 weekdays without the holiday x 8 h x 50 %; Ist: 9 h less the 0.75 h pause
                "Ist 8:15", "Soll 80:00", "Saldo -71:45")) {
            // Saldo is Ist minus Soll: 8:15 − 80:00 = −71:45, so the Urlaub on the 2nd adds
            // nothing with this layout.
            assertTrue("$erwartet fehlt in:\n$text", text.contains(erwartet))
        }
        // Guards against the year appearing twice in a heading.
        assertTrue(text, !text.contains("2024 2024"))
    }

    @Test
    fun placeholdersCodesCommentsRunningTotalsAndFormulasAreFilledIn() {
        schreibeDaten()
        // The layout is placed in StubServer's data and removed in the finally block, so later
        // tests get the example layout again.
        val layout = File(StubServer.TEST_DATA, "layouts.example/config/layout_test1.json")
        layout.parentFile!!.mkdirs()
        // Positions and sizes are in mm, and the for-each cell repeats its row downwards once per
        // day of the month. Worked values: D3 = 3,5 × 2 × 100 = 700, E1 = 2 + 3,5 = 5,50, and F2 =
        // 08:15 + 08:15 = 16:30 in [h]:mm.
        layout.writeText("""{"page":{"orientation":"landscape","size":"A5","marginsMM":{"top":5,"right":5,"bottom":5,"left":5}},
            "cells":[
             {"id":"A1","x":5,"y":5,"width":80,"height":6,"content":"{vorname} {nachname} {monat_mm_yy}"},
             {"id":"B1","x":90,"y":5,"width":25,"height":6,"content":"1 Urlaub"},
             {"id":"A3","x":5,"y":20,"width":90,"height":6,"content":"{for each dayInMonth down}{dateInMonth}|{cd}|{kommentar}|{totalstunden_summiert}|{korr_std}{endfor}"},
             {"id":"D1","x":120,"y":5,"width":20,"height":6,"content":"2"},
             {"id":"D2","x":140,"y":5,"width":20,"height":6,"content":"3,5"},
             {"id":"D3","x":160,"y":5,"width":20,"height":6,"content":"=D2*D1*100"},
             {"id":"E1","x":120,"y":12,"width":20,"height":6,"content":"=SUM(D1:D2)"},
             {"id":"F1","x":120,"y":19,"width":20,"height":6,"content":"08:15"},
             {"id":"F2","x":140,"y":19,"width":20,"height":6,"content":"=F1+F1","numberFormat":"[h]:mm"}]}""")
        val seiten = try { erzeugePdf() } finally { layout.delete() }

        // an A5 landscape page is 148 mm high, so the days from y = 148 mm on go to page 2
        assertEquals(2, seiten.size)
        val text = seiten.joinToString("\n")
        // the 2nd is a day of the CD legend ("1 Urlaub"), so it gets the correction 40 h / 5 x 50 %
        for (erwartet in listOf("Jörg Müller 02.24", "02.02.2024|1|||4.00", "05.02.2024||Baustelle Nord|08:15|\n", "700", "5,50", "16:30")) {
            assertTrue("$erwartet fehlt in:\n$text", text.contains(erwartet))
        }
        // The last day of the month must be among the rows pushed onto page 2.
        assertTrue(seiten[1].contains("29.02.2024"))
    }

    @Test
    fun withoutTheLayoutHostNothingIsShown() {
        schreibeDaten()
        // Stopping the layout host means the PDF cannot be built, so only the failure path can
        // run.
        StubServer.stop()
        val fragment = waehleFebruar()
        assertTrue(fragment.requireView().findViewById<TextView>(R.id.debugLogView).text.contains("❌ PDF konnte nicht erzeugt werden"))
        assertEquals("PDF konnte nicht geladen werden", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(fragment.requireView().findViewById<WebView>(R.id.testLayoutWebView)).lastLoadedUrl)
    }
}
