/*
 * Exercises the edit dialog of today's card on the home screen. It reuses the top-level helpers of
 * HomeFragmentTest for paths, waiting and launching. Each test opens the dialog through a real
 * click on azbEdit, chooses a status, fills fields and saves. It then checks the work-time log,
 * the place log, the details files, the pause log and the vacation balance in settings. The tests
 * also cover the validation toasts and the place-correction hints that save() raises. Tests that
 * stop StubServer rely on the @After method to start it again.
 */
package com.example.trackitall.ui.home

import android.app.AlertDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import com.example.trackitall.R
import com.example.trackitall.ui.databases.DatabaseUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EditAzbDialogTest {

    /**
     * d is today's date in dd.MM.yyyy, the form the log lines use.
     */
    private val d = day(today)
    private fun locationLog() = File(app.filesDir, "arbeitszeit_location_log.txt")

    @Before
    fun setUp() {
        // Wie MainActivity beim Start: Ortsdatenbank aus den Assets.
        DatabaseUtils.copyDatabaseFromAssetsIfNeeded(app)
        StubServer.ensureStarted()
    }

    @After
    fun restartServerAfterHomeJobs() {
        // Background jobs of the launched home screens must finish before the next test, because
        // they resolve the Documents directory at run time.
        awaitHomeJobs()
        StubServer.ensureStarted()
    }

    /** Öffnet den Bearbeiten-Dialog der heutigen Karte, wie ein Tipp auf azbEdit. */
    private fun openEditDialog(): Dialog {
        launchHome().card(today).findViewById<View>(R.id.azbEdit).performClick()
        idle()
        // The dialog shown last is the edit dialog, because the click above opened it.
        return ShadowDialog.getLatestDialog()
    }

    private fun <T : View> Dialog.find(id: Int): T = findViewById(id)

    private fun Dialog.status(status: String) {
        val spinner = find<Spinner>(R.id.spinnerStatus)
        // This picks the entry whose label equals status. first() throws if no entry matches,
        // which fails the test at once.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == status })
        idle()
    }

    private fun Dialog.save() {
        find<View>(R.id.buttonSave).performClick()
        idle()
    }

    @Test
    fun normalDayIsSavedWithCheckedPlacesActivitiesFromTheServerAndComment() {
        // Pauses taken while manual pauses were on stay when the day is saved without them.
        val pauses = File(app.filesDir, "pausen_log.txt").apply { writeText("$today; Start; 12:00\n$today; Stop; 12:30\n") }
        val dialog = openEditDialog()
        // The five activity entries arrive from the server, so the form is only filled once they
        // are there.
        waitUntil { dialog.find<Spinner>(R.id.spinnerTaetigkeit).count == 5 }
        dialog.status("Normal")
        dialog.find<EditText>(R.id.editStart).setText("07:30")
        dialog.find<EditText>(R.id.editEnd).setText("16:00")
        dialog.find<EditText>(R.id.editStartOrt).setText("1. münchen")
        dialog.find<EditText>(R.id.editZielOrt).setText("baden-baden")
        val taetigkeit = dialog.find<Spinner>(R.id.spinnerTaetigkeit)
        taetigkeit.setSelection((0 until 5).first { taetigkeit.getItemAtPosition(it) == "Montage" })
        dialog.find<EditText>(R.id.editTaetigkeitDauer).setText("2,00 Std")
        dialog.find<View>(R.id.buttonAddTaetigkeit).performClick()
        dialog.find<EditText>(R.id.editKommentar).setText("Kundentermin")
        dialog.save()

        val hint = ShadowDialog.getLatestDialog() as AlertDialog
        // Both places are corrected against the place database, and the hint lists each correction
        // before anything is written.
        assertTrue(shadowMessage(hint).contains("Startort wurde automatisch bereinigt:\n→ München"))
        assertTrue(shadowMessage(hint).contains("Zielort wurde automatisch bereinigt:\n→ Baden-Baden"))
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // The work-time log gets one Start and one Stop line in the form "Type; date; time;
        // status". The place log repeats them with the cleaned place appended.
        assertEventually(listOf("Start; $d; 07:30; Normal", "Stop; $d; 16:00; Normal")) { azbLog().readLines() }
        assertEventually(listOf("Start; $d; 07:30; Normal; München", "Stop; $d; 16:00; Normal; Baden-Baden")) { locationLog().readLines() }
        assertEquals(listOf("$d | Tätigkeiten: Montage: 2,00 Std"), File(app.filesDir, "azb_details_log.txt").readLines())
        // The comment file name uses the date with dots replaced by dashes.
        assertEquals("Kundentermin", File(app.filesDir, "azb_details/details_${d.replace(".", "-")}.txt").readText())
        assertFalse(dialog.isShowing)
        assertEquals(listOf("$today; Start; 12:00", "$today; Stop; 12:30"), pauses.readLines())
        // The server's job list is cached to extra_jobs_cached.json, which the second open reads
        // after the server is stopped.
        assertTrue(File(app.filesDir, "extra_jobs_cached.json").readText().contains("Schulung"))

        // Ohne Server kommt die Liste aus dem Cache; die Tätigkeit mit Dezimalkomma bleibt ein Eintrag.
        StubServer.stop()
        val again = openEditDialog()
        waitUntil { again.find<Spinner>(R.id.spinnerTaetigkeit).count == 5 }
        // The saved activity "Montage: 2,00 Std" comes back as one row, so its decimal comma is
        // not read as a separator.
        assertEquals(1, again.find<LinearLayout>(R.id.containerTaetigkeiten).childCount)
    }

    @Test
    fun addingAnActivityBeforeAnyJobIsListedAddsNothing() {
        StubServer.stop()
        // An empty cached list together with no server leaves the spinner with an adapter but no
        // entries.
        File(app.filesDir, "extra_jobs_cached.json").writeText("[]")
        val dialog = openEditDialog()
        waitUntil { dialog.find<Spinner>(R.id.spinnerTaetigkeit).adapter != null }
        dialog.find<EditText>(R.id.editTaetigkeitDauer).setText("1,00 Std")
        dialog.find<View>(R.id.buttonAddTaetigkeit).performClick()
        // Without a selected job the add button adds no row, even though a duration is filled in.
        assertEquals(0, dialog.find<LinearLayout>(R.id.containerTaetigkeiten).childCount)
    }

    @Test
    fun specialDaysReplaceTheDayInBothLogs() {
        storeSettings("davon verbleibend" to "5")
        azbLog().writeText("Start; $d; 08:00; Normal\nStop; $d; 16:00; Normal\n")
        val dialog = openEditDialog()
        dialog.status("Urlaub")
        dialog.save()
        // A special day replaces the day's Start and Stop lines with a single line whose time is
        // "-".
        assertEventually(listOf("Urlaub; $d; -; Urlaub")) { azbLog().readLines() }
        // The new vacation day is deducted once; saving the same day as Urlaub again deducts nothing.
        assertTrue(settingsLog().readLines().contains("davon\\ verbleibend=4"))
        val again = openEditDialog()
        again.status("Urlaub")
        again.save()
        assertTrue(settingsLog().readLines().contains("davon\\ verbleibend=4"))
    }

    @Test
    fun deleteDayRemovesItsLinesAfterConfirmation() {
        azbLog().writeText("Start; 01.01.2000; 08:00; Normal\nStart; $d; 08:00; Normal\nStop; $d; 16:00; Normal\n")
        openEditDialog().find<View>(R.id.buttonDeleteDay).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Only lines with today's date go; the other day's line stays untouched.
        assertEventually(listOf("Start; 01.01.2000; 08:00; Normal")) { azbLog().readLines() }
        assertEquals("Alle Einträge für $d wurden gelöscht.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun saveChecksTimesHolidayNameAndPlaces() {
        val dialog = openEditDialog()
        dialog.status("Normal")
        dialog.save()
        // The first check is that both times are present.
        assertEquals("Bitte Start- und Endzeit angeben", ShadowToast.getTextOfLatestToast())
        dialog.find<EditText>(R.id.editStart).setText("08:00")
        dialog.find<EditText>(R.id.editEnd).setText("08:00")
        dialog.save()
        // Equal start and end times are rejected, and the dialog stays open for correction.
        assertEquals("Start- und Endzeit dürfen nicht gleich sein", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        dialog.find<EditText>(R.id.editEnd).setText("12:00")
        dialog.find<EditText>(R.id.editStartOrt).setText("Atlantis")
        dialog.save()
        val hint = ShadowDialog.getLatestDialog() as AlertDialog
        // An unknown place raises a hint dialog and does not save. The negative button returns to
        // the form.
        assertTrue(shadowMessage(hint).contains("Startort nicht gefunden:\n→ \"Atlantis\""))
        hint.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        dialog.find<EditText>(R.id.editStartOrt).setText("")
        dialog.status("Feiertag")
        dialog.find<EditText>(R.id.editFeiertagName).setText("")
        dialog.save()
        assertEquals("Bitte Feiertagsbezeichnung angeben", ShadowToast.getTextOfLatestToast())
        // None of the rejected saves may have written to the work-time log.
        assertFalse(azbLog().exists() && azbLog().readText().isNotBlank())
        assertTrue(dialog.isShowing)
    }

    @Test
    fun workBlocksComeFromThePauseLogAndMayNotOverlap() {
        // Work blocks are only shown when manual pauses are on.
        appSettings().edit().putBoolean("ManualPauseEnabled", true).commit()
        azbLog().writeText("Start; $d; 08:00; Normal\nStop; $d; 17:00; Normal\n")
        File(app.filesDir, "pausen_log.txt").writeText("$today; Start; 12:00\n$today; Stop; 12:30\n")
        val dialog = openEditDialog()
        val blocks = dialog.find<LinearLayout>(R.id.containerArbeitsBloeckeInner)
        val rows = (0 until blocks.childCount).map { blocks.getChildAt(it) }
        // The 12:00–12:30 pause splits the 08:00–17:00 day into two blocks.
        assertEquals(listOf("08:00-12:00", "12:30-17:00"), rows.map {
            it.findViewById<EditText>(R.id.editBlockStart).text.toString() + "-" + it.findViewById<EditText>(R.id.editBlockEnd).text
        })

        // A second block may not start at 11:00, which is before the first block ends at 12:00.
        // The toast reports this.
        pickTime(rows[1].findViewById(R.id.editBlockStart), 11, 0)
        assertEquals("⛔ Startzeit darf nicht vor vorherigem Block-Ende liegen", ShadowToast.getTextOfLatestToast())
        // A first block that would end at 07:00, before its 08:00 start, is rejected.
        pickTime(rows[0].findViewById(R.id.editBlockEnd), 7, 0)
        assertEquals("⛔ Endzeit muss nach Startzeit liegen", ShadowToast.getTextOfLatestToast())
        pickTime(rows[1].findViewById(R.id.editBlockStart), 13, 0)
        // 13:00 is accepted because it follows the first block's 12:00 end.
        assertEquals("13:00", rows[1].findViewById<EditText>(R.id.editBlockStart).text.toString())

        dialog.save()
        assertEventually(listOf("Start; $d; 08:00; Normal", "Stop; $d; 17:00; Normal")) { azbLog().readLines() }
        // Saving keeps the day's Start and Stop lines and moves the pause end to the new block
        // start, so the pause becomes 12:00–13:00.
        assertEquals(listOf("$today; Start; 12:00", "$today; Stop; 13:00"), File(app.filesDir, "pausen_log.txt").readLines())
    }

    /** Tippt auf ein Zeitfeld und wählt im Zeitdialog die Uhrzeit. */
    private fun pickTime(field: EditText, hour: Int, minute: Int) {
        // The time fields react to a touch-up and not to a click, so a synthetic ACTION_UP is what
        // opens the TimePickerDialog.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * This reads the message view of the AlertDialog, which holds the text that was set on it.
     */
    private fun shadowMessage(dialog: AlertDialog) =
        dialog.findViewById<android.widget.TextView>(android.R.id.message).text.toString()
}
