/*
 * Shared helpers for the travel tests: the Robolectric application context, its external documents
 * directory, a settings file written as java.util.Properties, the installed places database, and a
 * bare AppCompatActivity that hosts a fragment. host and idle are meant to be used together: host
 * commits the fragment and then pumps the main looper, so work that the fragment posts while
 * starting has run before a test looks at its views.
 */
package com.example.trackitall.ui.reisekosten

import android.os.Environment
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.example.trackitall.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.Properties

/** Files, settings and places for the travel tests, and a plain host activity for a fragment. */
object TravelTestSupport {
    /**
     * A getter rather than a stored value, so each access reads the application that Robolectric
     * set up for the current test.
     */
    val context get() = RuntimeEnvironment.getApplication()
    /**
     * Throws if the external files directory is unavailable, which fails the test at once.
     */
    val documents: File get() = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!

    /** settings_log.txt as SettingsFragment.saveSettings writes it. */
    fun writeSettings(vararg values: Pair<String, String>) {
        val props = Properties()
        values.forEach { (key, value) -> props.setProperty(key, value) }
        // The Writer overload of Properties.store writes umlauts as they are in UTF-8 and escapes
        // separators such as "=" and ":" inside values. The null comment leaves only the timestamp
        // header line.
        File(context.filesDir, "settings_log.txt").writer(Charsets.UTF_8).use { props.store(it, null) }
    }

    /** The installed copy of ortsdaten.db, as the app copies it from its assets. */
    fun writePlaces() = ReisekostenFragment().copyDatabaseIfNeeded(context, "ortsdaten.db")

    fun <F : Fragment> host(fragment: F): Pair<AppCompatActivity, F> {
        com.example.trackitall.clearFileProviderRoots()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup, because setup runs onCreate and the AppCompat and
        // Material views need the theme's attributes when they inflate.
        controller.get().setTheme(R.style.Theme_TrackItAll)
        val activity = controller.setup().get()
        // commitNow attaches the fragment synchronously to the content root, so requireView works
        // as soon as host returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return activity to fragment
    }

    /** Runs the main looper until the condition holds (background threads post back to it). */
    fun idle(until: () -> Boolean = { true }) {
        // Each round advances the main looper by 100 ms of virtual time, checks the condition, and
        // then sleeps 20 ms of real time so background threads can post their results. After 20 s
        // of wall time the wait fails. With the default condition the first round returns.
        val deadline = System.currentTimeMillis() + 20_000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (until()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < deadline)
        throw AssertionError("timed out")
    }
}
