/*
 * Tests the meter-number capture screen: scanned or typed numbers go into a monthly working list
 * and can be deleted or exported as CSV. Before each test, open writes settings_log.txt with a
 * first and last name, which end up in the working list's file name and in its Monteur column, and
 * then hosts a fresh ZaehlerErfassungFragment. scanne answers the scanner activity the screen
 * starts, manuell fills the manual-entry dialog, and arbeitsliste reads back the current month's
 * list. The tests compare these files, the toasts and the started intents.
 */
package com.example.trackitall.ui.material

import android.app.Activity
import android.content.Intent
import android.media.ToneGenerator
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.trackitall.R
import com.google.zxing.client.android.Intents
import java.io.File
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.Properties
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ZaehlerErfassungFragmentTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var fragment: ZaehlerErfassungFragment
    /**
     * heute and monat are taken once per test instance and fill the expected rows and the working
     * list's file name.
     */
    private val heute = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date())
    private val monat = SimpleDateFormat("MM-yyyy", Locale.getDefault()).format(Date())

    @Before
    fun open() {
        com.example.trackitall.clearFileProviderRoots()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup, that is before onCreate, so the views inflate with the
        // app's theme.
        controller.get().setTheme(R.style.Theme_TrackItAll)
        activity = controller.setup().get()
        // settings_log.txt as SettingsFragment.saveSettings stores it
        OutputStreamWriter(File(activity.filesDir, "settings_log.txt").outputStream(), Charsets.UTF_8).use {
            // store(Writer) writes ö and ü unescaped, so the UTF-8 writer puts them into the file
            // as UTF-8.
            Properties().apply { setProperty("Vorname", "Jörg"); setProperty("Name", "Müller") }.store(it, null)
        }
        fragment = ZaehlerErfassungFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    /**
     * The working list's name holds the full name with its umlauts and the month as "MM-yyyy".
     */
    private fun arbeitsliste() = File(activity.getExternalFilesDir(null), "Zählerliste_Jörg Müller_$monat.csv").readLines()

    /** Clicks "scan" and answers the started scanner the way zxing's capture activity returns a code. */
    private fun scanne(code: String?) {
        fragment.requireView().findViewById<TextView>(R.id.btnScan).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CustomScannerActivity::class.java.name, started.intent.component!!.className)
        // A null code means the scan was cancelled: there is no data intent and the result is
        // RESULT_CANCELED.
        val data = code?.let { Intent().putExtra(Intents.Scan.RESULT, it) }
        shadowOf(activity).receiveResult(started.intent, if (code != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
        shadowOf(Looper.getMainLooper()).idle()
        // the screen starts the next scan by itself after a read
        if (code != null) shadowOf(activity).nextStartedActivityForResult
    }

    private fun manuell(nummer: String) {
        fragment.requireView().findViewById<TextView>(R.id.btnManuell).performClick()
        // The manual-entry dialog's view is the EditText itself.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText(nummer)
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun scanManualEntryDeleteAndExportWriteTheCsvFiles() {
        // The expected list shows "  Z-77 " stored trimmed, while "   " is rejected with a toast
        // and writes no row.
        scanne("4006381333931")
        manuell("  Z-77 ")
        manuell("   ")
        assertEquals("Keine Nummer eingegeben", ShadowToast.getTextOfLatestToast())
        manuell("Z-88")
        assertEquals(
            listOf("Zählernummer;Datum;Monteur", "4006381333931;$heute;Jörg Müller", "Z-77;$heute;Jörg Müller", "Z-88;$heute;Jörg Müller"),
            arbeitsliste()
        )
        // The counter shows 3 because the blank entry added nothing.
        assertEquals("Geladene Zähler heute: 3", fragment.requireView().findViewById<TextView>(R.id.textZaehlerCount).text)

        val liste = fragment.requireView().findViewById<RecyclerView>(R.id.zaehlerRecyclerView)
        // Measuring and laying out makes the RecyclerView create its rows; child 1 is the second
        // row, Z-77.
        liste.measure(0, 0); liste.layout(0, 0, 1000, 2000)
        liste.getChildAt(1).findViewById<android.view.View>(R.id.buttonDelete).performClick()
        fragment.requireView().findViewById<TextView>(R.id.btnExport).performClick()

        // The export name uses the date with underscores and only the surname; for example,
        // 05.03.2025 gives Zaehlerliste_05_03_2025_Müller.csv.
        val export = File(activity.getExternalFilesDir(null), "Zaehlerliste_${heute.replace(".", "_")}_Müller.csv")
        val erwartet = listOf("Zählernummer;Datum;Monteur", "4006381333931;$heute;Jörg Müller", "Z-88;$heute;Jörg Müller")
        assertEquals(erwartet, export.readLines(Charsets.UTF_8))
        // Deleting a row also removed it from the working list, not just from the export.
        assertEquals(erwartet, arbeitsliste())
        val geoeffnet = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, geoeffnet.action)
        assertEquals("text/csv", geoeffnet.type)
        // The CSV is opened through the app's FileProvider authority with the text/csv type.
        assertEquals("com.example.trackitall.provider", geoeffnet.data!!.authority)
    }

    @Test
    fun aCodeScannedAgainIsRemovedAndACancelledScanChangesNothing() {
        // Scanning 4711 a second time removes the existing entry instead of adding a duplicate, so
        // only 0815 remains.
        scanne("4711")
        scanne("0815")
        scanne("4711")
        scanne(null)
        assertEquals("Scan abgebrochen", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Zählernummer;Datum;Monteur", "0815;$heute;Jörg Müller"), arbeitsliste())
    }

    /**
     * The FreigabeZaehler shadow replaces ToneGenerator.release in this test only.
     */
    @Test
    @Config(shadows = [FreigabeZaehler::class])
    fun theToneOfEachNumberReleasesItsToneGenerator() {
        manuell("Z-1")
        manuell("Z-2")
        // Advancing the main looper by a second also runs releases that were posted with a delay
        // before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2, FreigabeZaehler.freigaben)
    }

    /** Counts the releases of the tone generators, each of which holds native audio resources. */
    @Implements(ToneGenerator::class)
    class FreigabeZaehler {
        /**
         * Counts each release call in the companion's freigaben.
         */
        @Implementation
        fun release() { freigaben++ }
        companion object { var freigaben = 0 }
    }
}
