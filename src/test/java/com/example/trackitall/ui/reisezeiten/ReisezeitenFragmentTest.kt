/*
 * Drives the travel-time screen against a travel_entries.json written in setUp. The tests cover
 * the list with its paid times and deletion, the add dialog that takes its suggestion from
 * reisezeiten_log.txt, closing of that dialog on recreation, the PDF report and its mail through
 * StubServer, sending a mail while the activity is recreated, and the paging of the PDF with its
 * signature. Every date is derived from the current month, and each test opens the fragment
 * through TravelTestSupport.host and idle, waiting until at least two rows are bound.
 */
package com.example.trackitall.ui.reisezeiten

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.example.trackitall.R
import com.example.trackitall.ui.reisekosten.TravelTestSupport
import com.example.trackitall.ui.reisekosten.TravelTestSupport.context
import com.example.trackitall.ui.reisekosten.TravelTestSupport.documents
import com.example.trackitall.ui.reisekosten.TravelTestSupport.host
import com.example.trackitall.ui.reisekosten.TravelTestSupport.idle
import com.example.trackitall.uncaughtErrors
import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.awt.image.BufferedImage
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.TemporalAdjusters
import java.util.Locale
import javax.imageio.ImageIO

/**
 * The very tall screen lets every row be laid out, so findViewHolderForAdapterPosition finds a
 * holder for each position.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ReisezeitenFragmentTest {
    private val month = YearMonth.now()
    /**
     * This is the first Sunday of the month, at most the 7th, so the Wednesday three days later is
     * at most the 10th and always in the same month.
     */
    private val sunday = month.atDay(1).with(TemporalAdjusters.firstInMonth(DayOfWeek.SUNDAY))
    // The Wednesday after the first Sunday is no nationwide holiday in any month.
    private val wednesday = sunday.plusDays(3)
    private val earlier = month.minusMonths(1).atDay(15)
    private val json = File(context.filesDir, "travel_entries.json")

    /**
     * Every trip goes from Hamburg to Köln starting at 08:00 with the deduction enabled. The date
     * is interpolated through toString, which gives the ISO form for a LocalDate.
     */
    private fun entry(date: Any, end: String, hours: Double, paid: Double) =
        """{"date":"$date","from":"Hamburg","to":"Köln","startTime":"08:00","endTime":"$end","travelTimeHours":$hours,"paidTravelTimeHours":$paid,"vehicle":"Auto","abzugDeaktiviert":false}"""

    @Before
    fun setUp() {
        TravelTestSupport.writePlaces()
        TravelTestSupport.writeSettings(
            "Name" to "Müller", "Vorname" to "Anna", "Unternehmensname" to "Beispiel GmbH",
            "Standard-Empfänger-Email" to "chef@example.org", "Standard-Email-Text" to "Grüße"
        )
        // Wednesday 08:00–12:30 is 4.5 h with 2.5 h paid after the 2 h deduction. The earlier trip
        // is 2 h with 0 paid, and Sunday is 4 h, all of it paid. The file is deliberately not in
        // date order.
        json.writeText("[" + listOf(entry(wednesday, "12:30", 4.5, 2.5), entry(earlier, "10:00", 2.0, 0.0),
            entry(sunday, "12:00", 4.0, 4.0)).joinToString(",") + "]")
    }

    private fun open(): Pair<ReisezeitenFragment, RecyclerView> {
        val (_, fragment) = host(ReisezeitenFragment())
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerViewTravelTimes)
        idle { list.findViewHolderForAdapterPosition(1) != null }
        return fragment to list
    }

    /**
     * Fails with a NullPointerException if the row at that position is not laid out.
     */
    private fun RecyclerView.text(position: Int, id: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun listShowsPaidTimeAndDeletesOnlyTheRow() {
        val (_, list) = open()

        // Row 0 is Sunday and row 1 is Wednesday, so only the current month's trips are shown, in
        // date order, although the file lists Wednesday first.
        assertEquals(sunday.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")), list.text(0, R.id.textDate))
        assertEquals("4.00 Std.", list.text(0, R.id.textPaidTravelTime))
        assertTrue(list.text(0, R.id.textDeductionReason).contains("Sonntag"))
        assertEquals("4.50 Std.", list.text(1, R.id.textTravelTime))
        assertEquals("2.50 Std.", list.text(1, R.id.textPaidTravelTime))

        // Deleting the Wednesday row leaves the hidden previous-month trip and Sunday in the file
        // in their original order.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.buttonDelete).performClick()
        val stored = loadTravelEntries(context).map { it.date }
        assertEquals(listOf(earlier, sunday), stored)
    }

    @Test
    fun addedTravelTimeTakesTheSuggestionAndIsStored() {
        // One log line names Sunday with München and Wien. The dialog's from field is expected to
        // take its value from this line.
        File(context.filesDir, "reisezeiten_log.txt")
            .writeText("${sunday.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))};München;Wien\n")
        val (fragment, _) = open()
        fragment.requireView().findViewById<Button>(R.id.buttonAddTravelTime).performClick()
        // The dialog is a fragment tagged "TravelTimeDialog", and its view exists only after the
        // looper has run the show transaction.
        idle { fragment.parentFragmentManager.findFragmentByTag("TravelTimeDialog")?.view != null }
        val dialog = fragment.parentFragmentManager.findFragmentByTag("TravelTimeDialog")!!.requireView()
        assertEquals("München", dialog.findViewById<EditText>(R.id.editFrom).text.toString())
        dialog.findViewById<EditText>(R.id.editStartTime).setText("07:00")
        dialog.findViewById<EditText>(R.id.editEndTime).setText("10:10")
        dialog.findViewById<Button>(R.id.buttonSave).performClick()

        // single means only one Sunday entry remains, so saving replaced the Sunday trip from
        // setUp instead of adding a second one.
        val saved = loadTravelEntries(context).single { it.date == sunday }
        // 3 h 10 min round to 3.25 h, and on a Sunday no 2 hours are deducted.
        assertEquals(listOf("München", "Wien", "07:00", "10:10"), listOf(saved.from, saved.to, saved.startTime, saved.endTime))
        assertEquals(3.25, saved.travelTimeHours, 0.0)
        assertEquals(3.25, saved.paidTravelTimeHours, 0.0)
    }

    @Test
    fun openTravelTimeDialogClosesOnRotation() {
        val (fragment, _) = open()
        fragment.requireView().findViewById<Button>(R.id.buttonAddTravelTime).performClick()
        idle { fragment.parentFragmentManager.findFragmentByTag("TravelTimeDialog")?.view != null }

        // After recreate the old fragment and activity are stale, so the dialog is looked up on
        // the newly resumed activity.
        fragment.requireActivity().recreate()
        idle()
        val activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
        assertNull((activity as AppCompatActivity).supportFragmentManager.findFragmentByTag("TravelTimeDialog"))
    }

    @Test
    fun reportIsWrittenAndMailed() {
        StubServer.ensureStarted()
        val (fragment, _) = open()
        // The PDF is read right after the click with no idle, so submitting writes the file
        // synchronously before the send dialog is used.
        fragment.requireView().findViewById<Button>(R.id.submitButton).performClick()
        val dialog = ShadowDialog.getLatestDialog()

        val monthName = month.month.getDisplayName(TextStyle.FULL, Locale.GERMANY)
        // The file name is built from the German month name and the surname from the settings.
        val pdf = File(documents, "Reisezeiten_${monthName}_Müller.pdf")
        val reader = PdfReader(pdf.path)
        val text = PdfTextExtractor(reader).getTextFromPage(1)
        assertTrue(text, text.contains("Erfassung Reisezeiten – Beispiel GmbH ${month.year}"))
        assertTrue(text, text.contains("Name: Anna Müller"))
        // The sum is of paid hours in the current month: 2.5 plus 4.0 gives 6.50. The travel hours
        // would sum to 8.5.
        assertTrue(text, text.contains("Summe Reisezeiten $monthName: 6.50 Std."))

        // With the field emptied, the sender takes the recipient from the settings.
        dialog.findViewById<EditText>(R.id.emailEditText).setText("")
        dialog.findViewById<Button>(R.id.buttonSend).performClick()
        idle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("E-Mail gesendet", ShadowToast.getTextOfLatestToast())
        // Each stored message is a directory holding message.txt. Taking the newest one whose
        // subject matches skips mails left over from other tests.
        val mail = StubServer.OUTBOX.listFiles()!!.sortedBy { it.lastModified() }.map { File(it, "message.txt").readText() }
            .last { it.contains("Subject: Reisezeiten_${monthName}_Müller\n") }
        // The header must name the sender and then the default recipient from the settings,
        // because the field was emptied.
        assertTrue(mail, mail.startsWith("From: <arbeitszeitbericht@mg.example>\nTo: chef@example.org\n"))
        // The body ends with the default mail text from the settings.
        assertTrue(mail.endsWith("\n\nGrüße"))
    }

    @Test
    fun mailSentWhileRotatingDoesNotCrash() {
        StubServer.ensureStarted()
        val crashes = uncaughtErrors {
            val (fragment, _) = open()
            fragment.requireView().findViewById<Button>(R.id.submitButton).performClick()
            // The outbox count is taken before sending, so the wait below ends only when a new
            // message arrives.
            val sent = StubServer.OUTBOX.list()?.size ?: 0
            ShadowDialog.getLatestDialog().findViewById<Button>(R.id.buttonSend).performClick()
            // Recreating right after the click makes the background send finish after the original
            // activity is gone, and the test requires that no uncaught throwable results.
            fragment.requireActivity().recreate()
            idle { (StubServer.OUTBOX.list()?.size ?: 0) > sent }
            // One extra second of real time gives callbacks posted after the mail arrives a chance
            // to run and throw.
            Thread.sleep(1000)
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun signatureFollowsTheSumOnTheLastPage() {
        // 22 trips fill the first page.
        val entries = (1..22).map { TravelTimeEntry(LocalDate.of(2025, 5, it), "Hamburg", "Köln", "08:00", "12:30", 4.5, 2.5, "Auto") }
        // A blank 60×20 ARGB image serves as the signature file.
        val signature = File(context.cacheDir, "unterschrift.png")
        ImageIO.write(BufferedImage(60, 20, BufferedImage.TYPE_INT_ARGB), "png", signature)
        val pdf = ReisezeitenPdfGenerator.generate(context, entries, "Mai", 2025, "Beispiel GmbH", "Anna Müller", "Müller", signature)

        val reader = PdfReader(pdf.path)
        val pages = (1..reader.numberOfPages).map { PdfTextExtractor(reader).getTextFromPage(it) }
        // Only the last page may contain the signature label. Its sum is 22 × 2.5 paid hours,
        // which is 55.00.
        assertEquals(listOf(pages.last()), pages.filter { it.contains("Unterschrift:") })
        assertTrue(pages.last().contains("Summe Reisezeiten Mai: 55.00 Std."))
        // The image sits on the signature line (y 100), and all rows and the sum stay above it.
        val content = String(reader.getPageContent(pages.size), Charsets.ISO_8859_1)
        // A cm operator ending in "190 100" moves the image to x 190, y 100.
        assertTrue(content.contains(" 190 100 cm"))
        // The last number before Tm in each text matrix is the y position of a line of text. Every
        // line must lie above 144 so that it stays clear of the signature.
        val rows = Regex("""1 0 0 1 [\d.]+ ([\d.]+) Tm""").findAll(content).map { it.groupValues[1].toFloat() }
        assertTrue(rows.all { it > 144f })
    }
}
