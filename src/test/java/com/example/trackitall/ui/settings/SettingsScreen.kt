/*
 * Robolectric helpers for the settings tests: they host a fragment in a themed AppCompatActivity,
 * drive its views, act on the latest alert dialog and toast, and read or write the settings file
 * as Java properties. Each action that can post work idles the main looper afterwards, so the next
 * assertion sees its effect. The view helpers go through requireView(), so a fragment must be
 * hosted first.
 */
package com.example.trackitall.ui.settings

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.example.trackitall.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Properties

/** Test helpers: a plain themed host activity for the fragments, and the screen's files. */
val app: Context get() = RuntimeEnvironment.getApplication()
val prefs get() = app.getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
val settingsLog get() = File(app.filesDir, "settings_log.txt")

fun <F : Fragment> host(fragment: F): F {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    // The theme is set before setup() runs onCreate, so the fragment's views inflate under the app
    // theme.
    controller.get().setTheme(R.style.Theme_TrackItAll)
    // commitNow() attaches the fragment synchronously, so its view exists when host returns.
    controller.setup().get().supportFragmentManager.beginTransaction()
        .add(android.R.id.content, fragment).commitNow()
    return fragment
}

/**
 * Polls for up to 15 s of wall time. Each round sleeps 20 ms so background threads can progress,
 * then moves the main looper's clock on by 200 ms so delayed posts run. A condition still false at
 * the deadline fails the test.
 */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }
    assertTrue(condition())
}

/** Opens the settings screen and waits until its loading dialog has gone. */
fun openSettings(): SettingsFragment = host(SettingsFragment()).also { f ->
    waitFor { !ShadowAlertDialog.getLatestAlertDialog().isShowing && f.text(R.id.editTextBeschaeftigungsgrad).isNotEmpty() }
}

fun <V : View> Fragment.v(id: Int): V = requireView().findViewById(id)
fun Fragment.text(id: Int) = v<TextView>(id).text.toString()
fun Fragment.type(id: Int, value: String) = v<EditText>(id).setText(value)
fun Fragment.click(id: Int) { v<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }

fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
fun AlertDialog.confirm() { getButton(DialogInterface.BUTTON_POSITIVE).performClick(); shadowOf(Looper.getMainLooper()).idle() }
/**
 * Assumes the dialog's custom view is the EditText itself; any other view throws
 * ClassCastException.
 */
fun AlertDialog.enter(value: String) { (shadowOf(this).view as EditText).setText(value); confirm() }
fun toast(): String? = ShadowToast.getTextOfLatestToast()

fun savedSettings() = Properties().apply { settingsLog.reader(Charsets.UTF_8).use { load(it) } }
fun saveSettingsFile(vararg pairs: Pair<String, String>) = settingsLog.writer(Charsets.UTF_8).use { w ->
    Properties().apply { pairs.forEach { (k, value) -> setProperty(k, value) } }.store(w, null)
}
