/*
 * Drives the home screen's monthly export end to end under Robolectric. januaryLog writes the
 * settings and an azb log for January 2025, and pickJanuary presses the export button and confirms
 * January in the month picker. Each test then reads whatever dialog the app put on top: the first
 * stops at the plausibility text, the second goes on through the PDF, the signature pad and the
 * mail dialog to the chooser intent, and the third sends without a server and expects the
 * no-connection alert.
 */
package com.example.trackitall.ui.home

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.trackitall.R
import com.lowagie.text.pdf.PdfReader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MonthlyReportTest {

    @After
    fun finishHomeJobs() = awaitHomeJobs()

    /** Januar 2025: Neujahr (Mi) und ein Feiertag ohne Namen (Mo 06.01.), 11 Std. am 02.01., 50 Std. in KW 2. */
    private fun januaryLog() {
        // 40 contract hours a week give the 8-hour daily target behind the expected 168,00 (21 ×
        // 8).
        storeSettings("Name" to "Muster", "Vorname" to "Anna", "Wochenstunden laut Arbeitsvertrag" to "40",
            "Standard-Empfänger-Email" to "chef@example.com", "Standard-Email-Text" to "Anbei der Bericht")
        // Holidays carry "-" in the time field. Only 02.01. gets a Start/Stop pair here, 07:00 to
        // 18:00, which is the 11.00 hours the daily-limit check must report.
        val lines = mutableListOf("Feiertag; 01.01.2025; -; Neujahr", "Start; 02.01.2025; 07:00; Normal", "Stop; 02.01.2025; 18:00; Normal",
            "Feiertag; 06.01.2025; -; Feiertag")
        // Days 7 to 10 each run 07:00 to 19:30, that is 12.5 hours; four days give the 50.00 hours
        // of calendar week 2. Together with the holiday on 06.01. no weekday from 06.01. to 10.01.
        // is left empty.
        for (day in 7..10) lines += listOf("Start; %02d.01.2025; 07:00; Normal".format(day), "Stop; %02d.01.2025; 19:30; Normal".format(day))
        // The trailing newline ends the last entry like all the others.
        azbLog().writeText(lines.joinToString("\n") + "\n")
    }

    /** Exportknopf, Monat Januar 2025 im Monatsdialog. */
    private fun pickJanuary(fragment: HomeFragment) {
        fragment.find<View>(R.id.buttonExportPDF).performClick()
        // The export button opens the month picker as the latest dialog. updateDate counts months
        // from zero, so 0 is January.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2025, 0, 1)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the click handler and its posted work run before the caller reads the next dialog.
        idle()
    }

    @Test
    fun plausibilityCheckNamesDailyAndWeeklyLimitsAndMissingDays() {
        januaryLog()
        pickJanuary(launchHome())
        // Every assertTrue below passes the whole message first, so a failure prints the full
        // dialog text.
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textPlausibilityMessage).text.toString()
        assertTrue(message, message.startsWith("🗓️ Plausibilitätsprüfung für Januar 2025"))
        assertTrue(message, message.contains("❌ Überschreitung täglicher Arbeitszeit:\n• 02.01.2025: 11.00 Std.\n"))
        assertTrue(message, message.contains("❌ Überschreitung Wochenarbeitszeit:\n• KW 2 (06.01.2025 - 12.01.2025): 50.00 Std.\n"))
        // 03.01.2025 is a Friday without entries. 04./05. and 11./12. are weekends and 06.01. is a
        // holiday, so 13.01. follows 03.01. directly in the list.
        assertTrue(message, message.contains("❌ Fehlende Einträge:\n• 03.01.2025\n• 13.01.2025\n"))
        // The holiday 06.01. and the last logged day 10.01. must not be listed as missing.
        assertTrue(message, !message.contains("• 06.01.2025\n") && !message.contains("• 10.01.2025\n"))
    }

    @Test
    fun reportIsWrittenThenSignedAndMailedWithTheTypedSubject() {
        StubServer.ensureStarted()
        com.example.trackitall.clearFileProviderRoots()
        januaryLog()
        val fragment = launchHome()
        pickJanuary(fragment)
        // Continuing past the reported errors makes the app write the PDF next to the azb log,
        // named after the month and the surname.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonContinue).performClick()
        val pdf = File(azbLog().parentFile, "AZB Januar Muster.pdf")
        // The preview dialog with btnSend appears only after the export, and the test takes it as
        // the sign that the PDF can be read.
        waitUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSend) != null }

        // getPageContent returns the raw content stream. ISO-8859-1 maps each byte to one
        // character, so literal strings such as "(Muster, Anna)" can be matched as written.
        val text = String(PdfReader(pdf.path).getPageContent(1), Charsets.ISO_8859_1)
        assertTrue(text.contains("(Muster, Anna)"))
        assertTrue(text.contains("(Neujahr)") && text.contains("(06.01.2025)"))
        // Auch Tage ohne Eintrag zeigen Datum und Wochentag.
        assertTrue(text.contains("(04.01.2025)") && text.contains("(Sa)"))
        // 23 Werktage, 2 Feiertage: 21 × 8 Std.; 5 Tage mit je 0,75 Std. Pause: 57,25 Std.
        assertTrue(text.contains("(Sollarbeitszeit im Monat:)") && text.contains("(168,00)"))
        assertTrue(text.contains("(Total geleistete Stunden:)") && text.contains("(57,25)"))

        // btnSend opens the mail dialog, whose recipient field starts with the
        // Standard-Empfänger-Email setting.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSend).performClick()
        idle()
        val mail = ShadowDialog.getLatestDialog()
        assertEquals("chef@example.com", mail.findViewById<EditText>(R.id.emailEditText).text.toString())
        mail.findViewById<View>(R.id.buttonSign).performClick()
        idle()
        val signing = ShadowDialog.getLatestDialog()
        val pad = signing.findViewById<View>(R.id.signaturePad)
        // DOWN, MOVE and UP draw one stroke, so the pad is not empty when it is saved.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60f, 30f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90f, 20f, 0))
        signing.findViewById<View>(R.id.btnSave).performClick()
        idle()
        // The signed copy has the same path with "_signed" before ".pdf".
        val signed = File(pdf.path.replace(".pdf", "_signed.pdf"))
        assertTrue(signed.exists())
        // Die Unterschrift steht auf der Zeile "Unterschriften: MA:".
        val page = String(PdfReader(signed.path).getPageContent(1), Charsets.ISO_8859_1)
        // Takes the y value of the text matrix (the last number before Tm) of the black text line
        // that starts with "Unterschriften".
        val line = Regex("""([\d.]+) Tm\s+0 0 0 rg\s+\(Unterschriften""").find(page)!!.groupValues[1].toFloat()
        // The image is drawn through a cm matrix "w 0 0 h 170 y cm"; the regex takes its height
        // and its bottom y at x = 170.
        val (height, bottom) = Regex("""[\d.]+ 0 0 ([\d.]+) 170 ([\d.]+) cm""").find(page)!!.destructured
        // The text line must fall inside the image's vertical span. For example, with bottom 100
        // and height 40 it must lie in 100..140.
        assertTrue("$line", line in bottom.toFloat()..bottom.toFloat() + height.toFloat())

        // Das Gerät hat ein Netz mit Internet; ob es antwortet, prüft die App beim Stand-in.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Gives the active network the INTERNET capability so the app's connectivity check passes.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The typed subject replaces whatever the dialog proposed and is checked in the intent
        // below.
        mail.findViewById<EditText>(R.id.subjectEditText).setText("Bericht Januar")
        mail.findViewById<View>(R.id.buttonSend).performClick()
        val activity = fragment.requireActivity()
        var chooser: Intent? = null
        waitUntil {
            // nextStartedActivity returns null once the queue is empty, which ends the sequence.
            // Other intents are skipped, and "chooser ?:" keeps a chooser already found, because
            // the queue it came from is consumed.
            chooser = chooser ?: generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }
            chooser != null
        }
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Bericht Januar", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Anbei der Bericht", send.getStringExtra(Intent.EXTRA_TEXT))
        // The attachment must be the signed copy, not the plain export.
        assertTrue(send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().endsWith("_signed.pdf"))
    }

    @Test
    fun mailIsNotSentWithoutConnection() {
        // With the server stopped and no network capabilities set, the send has to fail before any
        // mail goes out.
        StubServer.stop()
        januaryLog()
        val fragment = launchHome()
        // The send path needs only an existing file that starts with a PDF header, so the test
        // calls showEmailDialog directly and skips the export.
        val pdf = File(azbLog().parentFile, "report.pdf").apply { writeText("%PDF-1.4") }
        fragment.showEmailDialog(pdf.path)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonSend).performClick()
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).title } == "Keine Internetverbindung" }
        // Starts the server again so the tests that follow find it running.
        StubServer.ensureStarted()
    }
}
