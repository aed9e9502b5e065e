/*
 * Holds the HomeFragment tests and the shared helpers used by EditAzbDialogTest in the same
 * package. The helpers give file locations, setting stores, polling waits, launching of the
 * fragment, and access to the day card for a date. The tests seed azb_log.txt, the pause log and
 * the settings, launch the fragment or bind AzbAdapter directly, and check the texts and
 * visibilities on the cards and the files that clicks write. Every launched fragment is recorded
 * in launchedHomes, and awaitHomeJobs() must run after each test so no background job outlives it.
 */
package com.example.trackitall.ui.home

import android.content.Context
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.example.trackitall.R
import com.example.trackitall.uncaughtErrors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Properties
import kotlinx.coroutines.job

/**
 * Both are getters, so every use reads the current application and date afresh.
 */
val app: Context get() = RuntimeEnvironment.getApplication()
val today: LocalDate get() = LocalDate.now()
fun day(date: LocalDate): String = date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
/**
 * This log lives in the external Documents directory, unlike the other files, which are in
 * filesDir.
 */
fun azbLog() = File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")
fun settingsLog() = File(app.filesDir, "settings_log.txt")
fun appSettings() = app.getSharedPreferences("AppSettings", Context.MODE_PRIVATE)

/** Schreibt settings_log.txt so, wie SettingsFragment sie speichert (Properties.store, UTF-8). */
fun storeSettings(vararg values: Pair<String, String>) {
    val props = Properties().apply { values.forEach { setProperty(it.first, it.second) } }
    // Writing replaces the whole file, so only the given pairs remain.
    OutputStreamWriter(FileOutputStream(settingsLog()), Charsets.UTF_8).use { props.store(it, null) }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * The condition is checked before each sleep, so one that already holds costs no wait. After 20 s
 * the final assertTrue reports the failure.
 */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        Thread.sleep(20)
        idle()
    }
    assertTrue("Bedingung nicht erfüllt", condition())
}

/** Wartet, bis ein nachladender Hintergrundjob die Datei fertig geschrieben hat. */
fun <T> assertEventually(expected: T, actual: () -> T) {
    // The wait here is 10 s. A mismatch at the deadline fails with both values in the assertion.
    val deadline = System.currentTimeMillis() + 10_000
    while (actual() != expected && System.currentTimeMillis() < deadline) {
        Thread.sleep(20)
        idle()
    }
    assertEquals(expected, actual())
}

/**
 * This list is shared by every test in the process and is emptied only by awaitHomeJobs().
 */
private val launchedHomes = mutableListOf<HomeFragment>()

/** Startet HomeFragment in einer Activity und wartet, bis die Tagesliste geladen ist. */
fun launchHome(activity: AppCompatActivity = startActivity()): HomeFragment {
    val fragment = HomeFragment()
    // replace() swaps out any home screen that is already shown in the same activity, so a
    // relaunch gets a new fragment that loads from the files again.
    activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
    // The loading container is hidden only once the day list is loaded, so the cards can be read
    // after this line.
    waitUntil { fragment.find<View>(R.id.loadingContainer).visibility == View.GONE }
    launchedHomes += fragment
    return fragment
}

/**
 * Nach jedem Test: wartet, bis die Hintergrundjobs der gestarteten Startseiten (etwa das Nachladen nach
 * "azbDataUpdated") beendet sind. Robolectric löst das Dokumente-Verzeichnis bei jedem Aufruf neu auf; ein
 * Job, der zwischen zwei Tests noch läuft, legt es sonst im Ordner des alten Tests fest, und der nächste
 * Test liest dessen azb_log.txt.
 */
fun awaitHomeJobs() {
    // Only active child jobs count; completed or cancelled ones do not block the wait.
    waitUntil { launchedHomes.all { home -> home.lifecycleScope.coroutineContext.job.children.none { it.isActive } } }
    launchedHomes.clear()
}

fun startActivity(): AppCompatActivity {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    // The theme must be set before setup() creates the views.
    controller.get().setTheme(R.style.Theme_TrackItAll)
    return controller.setup().get()
}

fun <T : View> HomeFragment.find(id: Int): T = requireView().findViewById(id)

/** Die Karte zum Datum, nachdem die Liste gezeichnet ist. */
fun HomeFragment.card(date: LocalDate): View {
    val list = find<RecyclerView>(R.id.recyclerViewAzb)
    // The list puts newest first, so the position is the number of days back from today: today is
    // 0 and yesterday is 1.
    val position = ChronoUnitDays(date)
    // A height of 20000 px lays out every card of the month, so a view holder exists for each
    // position.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 20000)
    idle()
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

private fun ChronoUnitDays(date: LocalDate) = (today.toEpochDay() - date.toEpochDay()).toInt()

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    @After
    fun finishHomeJobs() = awaitHomeJobs()

    @Test
    fun startAndStopWriteTheDayWithItsPlace() {
        appSettings().edit().putBoolean("ManualPauseEnabled", true).commit()
        val fragment = launchHome()
        // The list holds one card per day from the 1st of the month to today, so on the 15th it
        // has 15 cards.
        assertEquals(today.dayOfMonth, fragment.find<RecyclerView>(R.id.recyclerViewAzb).adapter!!.itemCount)

        // The first click starts the day, which shows the pause icon. The second click stops it.
        fragment.find<View>(R.id.Button).performClick()
        assertEquals(View.VISIBLE, fragment.find<View>(R.id.iconPauseToggle).visibility)
        fragment.find<View>(R.id.Button).performClick()
        idle()
        // Der abgeschlossene Tag ist sofort gesperrt: Hinweis, kein Pausen-Icon, ein weiterer Tipp schreibt nichts.
        assertEquals(app.getString(R.string.arbeitszeit_abgeschlossen_hinweis), fragment.find<TextView>(R.id.textAbgeschlossenHinweis).text)
        assertEquals(View.VISIBLE, fragment.find<View>(R.id.textAbgeschlossenHinweis).visibility)
        assertEquals(View.GONE, fragment.find<View>(R.id.iconPauseToggle).visibility)
        fragment.find<View>(R.id.Button).performClick()
        // The third click on the finished day writes nothing, so the log keeps two lines.
        assertEquals(2, azbLog().readLines().size)

        val lines = azbLog().readLines()
        assertTrue(lines[0], lines[0].matches(Regex("Start; ${day(today)}; \\d\\d:\\d\\d; Normal")))
        assertTrue(lines[1], lines[1].matches(Regex("Stop; ${day(today)}; \\d\\d:\\d\\d; Normal")))
        val geolog = File(azbLog().parentFile, "azb_geolog.txt").readLines()
        // No location is available, so both geolog lines end with a dash for the location.
        assertTrue(geolog.toString(), geolog.all { it.endsWith("; Location: -") } && geolog.size == 2)
        // The place log repeats each work-time line with "; -" as the place.
        assertEquals(lines.map { "$it; -" }, File(app.filesDir, "arbeitszeit_location_log.txt").readLines())

        // Ein abgeschlossener Tag sperrt die Karte beim nächsten Laden.
        val reloaded = launchHome()
        assertEquals(View.VISIBLE, reloaded.find<View>(R.id.textAbgeschlossenHinweis).visibility)
    }

    @Test
    fun manualPauseIsKeptAcrossARestartAndEndsInThePauseLog() {
        appSettings().edit().putBoolean("ManualPauseEnabled", true).commit()
        azbLog().writeText("Start; ${day(today)}; 00:00; Normal\n")
        val activity = startActivity()
        val fragment = launchHome(activity)
        assertEquals(View.VISIBLE, fragment.find<View>(R.id.iconPauseToggle).visibility)
        // A day with a start and no stop shows "-" as its status.
        assertEquals("-", fragment.card(today).text(R.id.textStatus))

        fragment.find<View>(R.id.iconPauseToggle).performClick()
        assertEquals(View.VISIBLE, fragment.find<View>(R.id.buttonPauseBeenden).visibility)
        assertEquals(View.GONE, fragment.find<View>(R.id.Button).visibility)
        // "Pause beenden" beendet auch eine mit dem Icon begonnene Pause.
        fragment.find<View>(R.id.buttonPauseBeenden).performClick()
        // Ending the pause writes its Start and Stop lines and removes the stored start time from
        // AppState.
        assertEquals(2, File(app.filesDir, "pausen_log.txt").readLines().size)
        assertFalse(app.getSharedPreferences("AppState", Context.MODE_PRIVATE).contains("PauseStartTimeMillis"))

        fragment.find<View>(R.id.iconPauseToggle).performClick()
        // Relaunching in the same activity while the pause runs must restore it, so the pause
        // state must survive the new fragment.
        val restarted = launchHome(activity)
        assertEquals(View.VISIBLE, restarted.find<View>(R.id.buttonPauseBeenden).visibility)
        assertTrue(restarted.find<TextView>(R.id.textViewDatum).text.startsWith("⏸ Pause läuft seit"))
        assertTrue(restarted.find<TextView>(R.id.textUhr).text.startsWith("Pause: 0 Std."))

        restarted.find<View>(R.id.buttonPauseBeenden).performClick()
        val pauses = File(app.filesDir, "pausen_log.txt").readLines()
        assertTrue(pauses.toString(), pauses[2].startsWith("$today; Start; ") && pauses[3].startsWith("$today; Stop; "))
        // Pauses never touch the work-time log; only the original start line is there.
        assertEquals(listOf("Start; ${day(today)}; 00:00; Normal"), azbLog().readLines())
        assertFalse(app.getSharedPreferences("AppState", Context.MODE_PRIVATE).contains("PauseStartTimeMillis"))
        assertEquals(View.VISIBLE, restarted.find<View>(R.id.Button).visibility)
    }

    @Test
    fun dayListShowsTypeBreakCommentAndActivities() {
        storeSettings("Pausenregelungen" to "6 Std. = 0.5 h Pause;9 Std. = 0.75 h Pause")
        val d = day(today)
        azbLog().writeText("Start; $d; 00:10; Normal\nStop; $d; 09:40; Normal\n")
        File(app.filesDir, "azb_details").mkdirs()
        File(app.filesDir, "azb_details/details_${d.replace(".", "-")}.txt").writeText("Kundentermin")
        File(app.filesDir, "azb_details_log.txt").writeText("$d | Tätigkeiten: Montage: 2,00 Std\n")

        val card = launchHome().card(today)
        // The day spans 00:10 to 09:40, which is 9 h 30 min. That reaches the 9-hour rule, so the
        // pause is 0.75 h, or 45 min.
        assertEquals("0.75 Std", card.text(R.id.textPause))
        // The shown end is the stop time moved back by the pause: 09:40 − 45 min = 08:55.
        assertEquals("08:55", card.text(R.id.textEnd))
        // The total is 9 h 30 min − 45 min = 8 h 45 min.
        assertEquals("8 Std. 45 Min.", card.text(R.id.textGesamt))
        assertEquals("Kundentermin", card.text(R.id.textKommentar))
        assertEquals("Montage: 2,00 Std", card.text(R.id.textInfo))
    }

    @Test
    fun breakFollowsTheHighestReachedRuleAndPausesSplitTheDayIntoBlocks() {
        storeSettings("Pausenregelungen" to "6 Std. = 0.5 h Pause;9 Std. = 0.75 h Pause")
        val (d0, d1, d2) = (0L..2L).map { today.minusDays(it) }
        azbLog().writeText(listOf(d0 to "05:00", d1 to "07:00", d2 to "09:00").joinToString("") { (date, stop) ->
            "Start; ${day(date)}; 00:00; Normal\nStop; ${day(date)}; $stop; Normal\n"
        })
        val home = launchHome()
        // Five hours stays below the lowest 6-hour rule, so the day gets no automatic pause.
        assertEquals("-", home.card(d0).text(R.id.textPause))
        assertEquals("5 Std.", home.card(d0).text(R.id.textStatus))
        assertEquals("0.50 Std", home.card(d1).text(R.id.textPause))
        // Seven hours reaches only the 6-hour rule, so 30 min is deducted, giving 6 h 30 min.
        assertEquals("6 Std. 30 Min.", home.card(d1).text(R.id.textGesamt))

        appSettings().edit().putBoolean("ManualPauseEnabled", true).commit()
        // With manual pauses on, this pause replaces the rule. The 00:00–09:00 day splits into
        // blocks of 00:00–02:00 and 02:45–09:00.
        File(app.filesDir, "pausen_log.txt").writeText("$d2; Start; 02:00\n$d2; Stop; 02:45\n")
        val card = launchHome().card(d2)
        val table = card.findViewById<android.widget.TableLayout>(R.id.tableMultiBlock)
        assertEquals(View.VISIBLE, table.visibility)
        assertEquals(3, table.childCount)
        // The two blocks add up to 2 h + 6 h 15 min = 8 h 15 min.
        assertEquals("8 Std. 15 Min.", card.text(R.id.textStatus))
    }

    @Test
    fun aRecycledCardShowsItsTimesAgainAfterABlockCard() {
        appSettings().edit().putBoolean("ManualPauseEnabled", true).commit()
        val blocks = AzbEntry(today, "", "08:00", "17:00", null, null, null, null, null, "Normal", listOf("08:00" to "12:00", "12:30" to "17:00"))
        val adapter = AzbAdapter(listOf(blocks, blocks.copy(arbeitsBloecke = emptyList())), startActivity())
        val holder = adapter.onCreateViewHolder(android.widget.FrameLayout(app), 0)
        adapter.onBindViewHolder(holder, 0)
        // The same holder is bound to a block entry and then to a plain one. The plain binding
        // must show the start and end fields again and hide the block table.
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.start.visibility)
        assertEquals(View.GONE, holder.multiBlockTable.visibility)
    }

    @Test
    fun aCardWithABlankEndShowsNoTotalAndKeepsTheEntrysCommentAndActivities() {
        val activity = startActivity()
        val entry = AzbEntry(today, "", "08:00", "", null, null, null, "Kundentermin", "Montage: 2,00 Std", "Normal")
        val adapter = AzbAdapter(listOf(entry), activity)
        val holder = adapter.onCreateViewHolder(android.widget.FrameLayout(app), 0)
        adapter.onBindViewHolder(holder, 0)
        // Binding starts work in the activity's scope, so the texts are read only after those jobs
        // finish.
        waitUntil { activity.lifecycleScope.coroutineContext.job.children.none { it.isActive } }
        // With a blank end no total can be computed, so "-" is shown.
        assertEquals("-", holder.gesamt.text.toString())
        assertEquals("Kundentermin", holder.kommentar.text.toString())
        assertEquals("Montage: 2,00 Std", holder.info.text.toString())
    }

    @Test
    fun leavingTheScreenWhileItLoadsEndsTheLoadWithoutACrash() {
        val errors = uncaughtErrors {
            val activity = startActivity()
            val home = HomeFragment()
            activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, home).commitNow()
            // Another screen on top: the view goes, the fragment stays on the back stack.
            activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, androidx.fragment.app.Fragment())
                .addToBackStack(null).commit()
            // executePendingTransactions() runs the commit now, which destroys the home fragment's
            // view while its load may still run.
            activity.supportFragmentManager.executePendingTransactions()
            waitUntil { home.lifecycleScope.coroutineContext.job.children.all { it.isCompleted } }
        }
        assertTrue(errors.toString(), errors.isEmpty())
    }

    @Test
    fun afterMidnightTheButtonOfAFinishedDayStartsTheNewDay() {
        azbLog().writeText("Start; ${day(today)}; 00:00; Normal\nStop; ${day(today)}; 00:01; Normal\n")
        val fragment = launchHome()
        // Emptying the log means the next click does not see today as already finished in the
        // file.
        azbLog().writeText("")
        // Advancing the looper 25 hours runs every callback posted with a delay up to then.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofHours(25))
        fragment.find<View>(R.id.Button).performClick()
        assertTrue(azbLog().readText(), azbLog().readText().startsWith("Start; ${day(today)}; "))
    }

    @Test
    fun loadingCleansTheLogAndTopsUpVacationInANewYear() {
        storeSettings("Urlaubstage pro Jahr" to "30", "davon verbleibend" to "5")
        settingsLog().appendText("lastUpdatedYear=${today.year - 1}\n")
        val d = day(today)
        // The last line glues two entries together without a newline. Loading must split it into a
        // Start line and a Stop line.
        azbLog().writeText("Urlaub; $d; -; Urlaub\nStart; $d; 08:00; Normal\nStart; 01.01.2000; 08:00; NormalStop; 01.01.2000; 09:00; Normal\n")
        File(app.filesDir, "arbeitszeit_location_log.txt").writeText("")

        launchHome()

        // After loading, only the older day's two lines remain; today's Urlaub and Start lines are
        // gone.
        assertEquals(listOf("Start; 01.01.2000; 08:00; Normal", "Stop; 01.01.2000; 09:00; Normal"), azbLog().readLines())
        val settings = Properties().apply { settingsLog().reader().use { load(it) } }
        // lastUpdatedYear is last year, so the yearly 30 days are added to the 5 remaining: 5 + 30
        // = 35. The year is then set to the current one, so a second load adds nothing.
        assertEquals("35", settings.getProperty("davon verbleibend"))
        assertEquals("${today.year}", settings.getProperty("lastUpdatedYear"))
    }
}
