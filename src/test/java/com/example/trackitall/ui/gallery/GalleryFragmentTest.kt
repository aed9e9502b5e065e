/*
 * Drives GalleryFragment inside a plain AppCompatActivity. One file of defined positions
 * (id;name;amount) and one log of recorded services (name;amount;timestamp) are both kept in
 * filesDir. Each test seeds these files and opens the fragment via oeffne(), which also writes the
 * name and currency settings. It then clicks views and polls with warte() until the background
 * work has rewritten files or views, and checks the exact file contents, the generated buttons,
 * the monthly total and the exported PDF.
 */
package com.example.trackitall.ui.gallery

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.example.trackitall.R
import com.example.trackitall.uncaughtErrors
import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor
import java.io.File
import java.io.OutputStreamWriter
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Properties
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GalleryFragmentTest {
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.Theme_TrackItAll) }
    private val activity: AppCompatActivity = controller.setup().get()
    /**
     * Each line holds id;name;amount, with the amount written with two decimals and a dot.
     */
    private val positionen = File(activity.filesDir, "leistungs_positions.txt")
    private val log = File(activity.filesDir, "leistungen_log.txt")

    /**
     * This helper polls for up to 60 s, idling the main looper each round so posted results land.
     * On timeout it fails and includes the latest toast text, which usually names the error the
     * fragment reported.
     */
    private fun warte(bis: () -> Boolean) {
        val ende = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < ende) {
            shadowOf(Looper.getMainLooper()).idle()
            if (bis()) return
            Thread.sleep(20)
        }
        throw AssertionError("Zeit abgelaufen, zuletzt: " + ShadowToast.getTextOfLatestToast())
    }

    private fun oeffne(): View {
        com.example.trackitall.clearFileProviderRoots()
        // The settings are stored with Properties in UTF-8, so the umlauts in the name survive.
        // Waehrung sets the currency that appears in the totals and the PDF.
        OutputStreamWriter(File(activity.filesDir, "settings_log.txt").outputStream(), Charsets.UTF_8).use {
            Properties().apply { setProperty("Vorname", "Jörg"); setProperty("Name", "Müller"); setProperty("Waehrung", "CHF") }.store(it, null)
        }
        val fragment = GalleryFragment()
        // commitNow() runs the transaction at once, so requireView() below already has a view.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    @Test
    fun positionsAreDefinedInlineAndInTheDialogAndDeleted() {
        positionen.writeText("5;Kontrolle;10.00\n")
        val view = oeffne()
        val knoepfe = view.findViewById<LinearLayout>(R.id.buttonContainer)
        // One seeded position gives exactly one button.
        warte { knoepfe.childCount == 1 }
        view.findViewById<EditText>(R.id.etLeistungsBezeichnung).setText("Arzt")
        view.findViewById<EditText>(R.id.etLeistungsVerguetung).setText("125,5")
        view.findViewById<Button>(R.id.btnAddLeistungsposition).performClick()
        // The new id is the next after the highest, so 5 becomes 6. The comma decimal "125,5" is
        // stored as 125.50.
        warte { positionen.readText() == "5;Kontrolle;10.00\n6;Arzt;125.50\n" }

        view.findViewById<Button>(R.id.btnEditPositions).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<Button>(R.id.btnAddPosition).performClick()
        // Clicking with both fields empty must only show the toast and add nothing.
        assertEquals("Bitte beide Felder ausfüllen", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.etPositionBezeichnung).setText("Fahrt;Bahn")
        dialog.findViewById<EditText>(R.id.etPositionVerguetung).setText("30")
        dialog.findViewById<Button>(R.id.btnAddPosition).performClick()
        assertEquals("Position hinzugefügt", ShadowToast.getTextOfLatestToast())
        // The semicolon in "Fahrt;Bahn" is turned into a comma, so the line still splits into
        // exactly three fields. The id continues at 7.
        warte { positionen.readText() == "5;Kontrolle;10.00\n6;Arzt;125.50\n7;Fahrt,Bahn;30.00\n" }
        val zeilen = dialog.findViewById<LinearLayout>(R.id.llPositionsContainer)
        assertEquals("Fahrt,Bahn", zeilen.getChildAt(2).findViewById<TextView>(R.id.tvPositionName).text)
        // Row 0 is the position with id 5. Deleting it leaves the other two lines in their order.
        zeilen.getChildAt(0).findViewById<View>(R.id.btnDeletePosition).performClick()
        warte { positionen.readText() == "6;Arzt;125.50\n7;Fahrt,Bahn;30.00\n" }
        dialog.findViewById<Button>(R.id.btnCloseDialog).performClick()

        // The button row is rebuilt after the dialog closes: two positions give two buttons.
        warte { knoepfe.childCount == 2 }
        assertEquals("Arzt hinzufügen", knoepfe.getChildAt(0).findViewById<Button>(R.id.btnPosition).text)
        assertEquals("Fahrt,Bahn hinzufügen", knoepfe.getChildAt(1).findViewById<Button>(R.id.btnPosition).text)
    }

    @Test
    fun leavingTheScreenWhileThePositionsLoadDoesNotCrash() {
        positionen.writeText("5;Kontrolle;10.00\n")
        val abstuerze = uncaughtErrors {
            oeffne()
            val fragment = activity.supportFragmentManager.findFragmentById(android.R.id.content)!!
            // as when "Einstellungen" opens from the overflow: the view goes, the fragment stays on the back stack
            activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
            // The wait ends once no coroutine is left in the fragment's scope. Any crash they
            // caused is then already in the captured list.
            warte { fragment.lifecycleScope.coroutineContext.job.children.none() }
        }
        assertEquals(emptyList<Throwable>(), abstuerze)
    }

    @Test
    fun servicesAreRecordedTotalledDeletedAndExportedAsPdf() {
        // This entry lies four months back, so it is outside the current month.
        val alt = LocalDateTime.now().minusMonths(4)
        log.writeText("Alt;1.00;$alt\nArzt;125.00;${LocalDateTime.now().minusSeconds(5)}\n")
        positionen.writeText("3;Fahrt;30.00\n")
        val view = oeffne()
        val knoepfe = view.findViewById<LinearLayout>(R.id.buttonContainer)
        warte { knoepfe.childCount == 1 }
        knoepfe.getChildAt(0).findViewById<Button>(R.id.btnPosition).performClick()
        // After loading and one click, the log holds exactly two lines: the old entry is gone,
        // Arzt is kept and the new Fahrt line is appended.
        warte { log.readLines().size == 2 && log.readLines()[1].startsWith("Fahrt;30.00;") }
        assertEquals("Arzt;125.00;", log.readLines()[0].substring(0, 12))

        val liste = view.findViewById<RecyclerView>(R.id.recyclerLeistungen)
        warte { liste.adapter!!.itemCount == 2 }
        view.findViewById<Switch>(R.id.switchLV).isChecked = true
        val betrag = view.findViewById<TextView>(R.id.tvLVBetrag)
        // The monthly total is 125.00 + 30.00 = 155.00 CHF, taken over this month's entries only.
        warte { betrag.text == "Aktueller Monatsrichtsatz: 155.00 CHF" }

        view.findViewById<Button>(R.id.btnExportPDF).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val dokumente = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!
        // Export runs in the background, so the test waits until the fragment fires the intent
        // that views the PDF.
        warte { shadowOf(activity).peekNextStartedActivity() != null }
        val geoeffnet = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, geoeffnet.action)
        assertEquals("application/pdf", geoeffnet.type)
        // The PDF is opened through the app's FileProvider authority, so the viewer gets a content
        // URI and not a file path.
        assertEquals("com.example.trackitall.provider", geoeffnet.data!!.authority)
        // single() also checks that exactly one export file exists in the Documents directory.
        val pdf = dokumente.listFiles()!!.single { it.name.startsWith("Leistungen_") }
        // The text is pulled from every page with OpenPDF, so a line that wrapped onto a later
        // page is still found.
        val text = PdfReader(pdf.absolutePath).let { r -> (1..r.numberOfPages).joinToString("\n") { PdfTextExtractor(r).getTextFromPage(it) } }
        // The month name is formatted in the default locale, like the PDF heading it must match.
        val monat = java.text.SimpleDateFormat("MMMM", java.util.Locale.getDefault()).format(java.util.Date())
        for (erwartet in listOf("Jörg Müller", "Leistungen $monat ${LocalDate.now().year}", "Betrag (CHF)",
                "125.00 CHF", "1 x 30.00 CHF = 30.00 CHF", "Gesamtsumme", "155.00 CHF")) {
            assertTrue("$erwartet fehlt in:\n$text", text.contains(erwartet))
        }

        // delete the newest entry (shown first): list, file and total follow
        liste.measure(0, 0); liste.layout(0, 0, 1000, 2000)
        liste.getChildAt(0).findViewById<View>(R.id.btnDelete).performClick()
        // Removing the Fahrt entry brings the total back to 125.00 CHF, and only the Arzt line
        // remains in the log.
        warte { betrag.text == "Aktueller Monatsrichtsatz: 125.00 CHF" }
        assertEquals(1, log.readLines().filter { it.isNotBlank() }.size)
        assertTrue(log.readText().startsWith("Arzt;125.00;"))
    }
}
