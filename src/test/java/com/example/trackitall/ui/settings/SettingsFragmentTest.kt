/*
 * Exercises the settings screen end to end. Fields are loaded from and saved to the settings file,
 * including keys that the screen never shows. Switches write shared preferences at once and switch
 * each other off. The tests also cover the pause-rule list, the lock password, the seven-tap debug
 * unlock, the factory reset, and the weekly reminder alarms with ReminderReceiver's check against
 * the day's work log. Helpers such as openSettings, waitFor, prefs and savedSettings are used as
 * they stand.
 */
package com.example.trackitall.ui.settings

import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.NumberPicker
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import java.time.Duration
import com.example.trackitall.MainActivity
import com.example.trackitall.R
import com.example.trackitall.util.ReminderReceiver
import com.google.android.material.navigation.NavigationView
import org.robolectric.Robolectric
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    @Test
    fun savesEveryFieldKeepsTheHiddenKeysAndReadsItBack() {
        // Token, Personalnummer and lastUpdatedYear have no field on the screen, but they must
        // survive a save.
        saveSettingsFile("Token" to "T-1", "Personalnummer" to "4711", "lastUpdatedYear" to "2026",
            "Name" to "Alt", "Urlaubstage pro Jahr" to "28")
        val f = openSettings()
        assertEquals("Alt", f.text(R.id.editTextName))
        assertEquals("28", f.text(R.id.editTextUrlaubstage))
        // Beschaeftigungsgrad is absent from the file, so the field shows 100.
        assertEquals("100", f.text(R.id.editTextBeschaeftigungsgrad))

        f.type(R.id.editTextName, "Müller")
        f.type(R.id.editTextVerbleibendeUrlaubstage, "12")
        f.type(R.id.editTextHeimatort, "Köln")
        f.type(R.id.editTextWaehrung, "CHF")
        f.type(R.id.editTextMaxWeeklyHours, "48")
        // A newline, a colon and an equals sign are all characters that the properties format
        // escapes. The second screen must show them unchanged.
        f.type(R.id.editTextStandardEmailText, "Hallo,\nGrüße: Jörg = Team")
        f.click(R.id.buttonSave)
        waitFor { ShadowToast.showedToast("Einstellungen gespeichert") }

        val saved = savedSettings()
        assertEquals("Müller", saved["Name"])
        // The remaining-days field is stored under the key "davon verbleibend".
        assertEquals("12", saved["davon verbleibend"])
        assertEquals("Köln", saved["Heimatort"])
        assertEquals("CHF", saved["Waehrung"])
        assertEquals("48", saved["maxWeeklyHours"])
        // The two pause rules that were never touched are still saved, joined by ";".
        assertEquals("6 Std. = 0.5h Pause;9 Std. = 0.75h Pause", saved["Pausenregelungen"])
        assertEquals(listOf("T-1", "4711", "2026"), listOf(saved["Token"], saved["Personalnummer"], saved["lastUpdatedYear"]))

        val again = openSettings()
        // Loading is asynchronous, so the test waits for the multi-line text before it reads the
        // other fields.
        waitFor { again.text(R.id.editTextStandardEmailText) == "Hallo,\nGrüße: Jörg = Team" }
        assertEquals("Müller", again.text(R.id.editTextName))
        assertEquals("CHF", again.text(R.id.editTextWaehrung))
    }

    @Test
    fun switchesWriteTheirSettingsAtOnceAndExcludeEachOther() {
        val f = openSettings()
        // A switch writes its preference on the click, without Save, and a fresh screen reads it
        // back checked.
        f.click(R.id.switchShowPause)
        assertTrue(prefs.getBoolean("ShowPauseInReport", false))
        assertTrue(openSettings().v<CompoundButton>(R.id.switchShowPause).isChecked)
        f.click(R.id.switchActualEndTime)
        // UseActualEndTime starts on, so one click stores false.
        assertFalse(prefs.getBoolean("UseActualEndTime", true))
        f.click(R.id.switch_no_break_deduction)
        assertTrue(prefs.getBoolean("NoBreakDeduction", false))
        // Turning on no-break-deduction also stores ShowPauseInReport as false and disables its
        // switch.
        assertFalse(prefs.getBoolean("ShowPauseInReport", true))
        assertFalse(f.v<View>(R.id.switchShowPause).isEnabled)
        // each switch still saves after the other one has turned it off
        f.click(R.id.switch_no_break_deduction)
        f.click(R.id.switchManualPause)
        assertTrue(prefs.getBoolean("ManualPauseEnabled", false))

        prefs.edit().clear().commit()
        val other = openSettings()
        other.click(R.id.switchManualPause)
        assertTrue(prefs.getBoolean("ManualPauseEnabled", false))
        // The preferences were cleared, so this false was written when manual pause was turned on.
        assertFalse(prefs.getBoolean("UseActualEndTime", true))
        assertEquals(View.GONE, other.v<View>(R.id.layoutPauseRules).visibility)
        other.click(R.id.switchManualPause)
        other.click(R.id.switch_no_break_deduction)
        assertTrue(prefs.getBoolean("NoBreakDeduction", false))
    }

    @Test
    fun pauseRulesAreAddedDeletedAndADuplicateIsRefused() {
        val f = openSettings()
        val rules = f.v<RecyclerView>(R.id.recyclerViewPauseRules)
        f.click(R.id.textViewPauseRulesHeader)
        f.v<NumberPicker>(R.id.numberPickerWorkHours).value = 7
        f.v<NumberPicker>(R.id.numberPickerPauseHours).value = 2
        f.click(R.id.buttonAddPauseRule)
        // The two default rules plus the new 7-hour rule make three. Adding the same rule again is
        // refused and the count stays at three.
        assertEquals(3, rules.adapter!!.itemCount)
        f.click(R.id.buttonAddPauseRule)
        assertEquals("Diese Regel existiert bereits", toast())
        assertEquals(3, rules.adapter!!.itemCount)

        fun delete(rule: String) {
            // Rows are found by their exact label among the attached children, so the rule must be
            // on screen.
            val row = (0 until rules.childCount).map { rules.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.textViewPauseRule).text == rule }
            row.findViewById<Button>(R.id.buttonDeletePauseRule).performClick()
            // The main looper is run for a second of virtual time after each click, so the removal
            // is applied before the next row is searched.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        delete("6 Std. = 0.5h Pause")
        delete("7 Std. = 0.75 h Pause")
        f.click(R.id.buttonSave)
        waitFor { ShadowToast.showedToast("Einstellungen gespeichert") }
        // After both deletions only the 9-hour rule is saved.
        assertEquals("9 Std. = 0.75h Pause", savedSettings()["Pausenregelungen"])
    }

    @Test
    fun lockNeedsAConfirmedPasswordOfFourCharactersAndOnlyThatPasswordUnlocks() {
        val f = openSettings()
        f.click(R.id.textViewPauseRulesHeader)
        fun lockWith(first: String, second: String) {
            f.click(R.id.textViewLockSettings)
            latestDialog().run {
                findViewById<android.widget.EditText>(R.id.editPassword1).setText(first)
                findViewById<android.widget.EditText>(R.id.editPassword2).setText(second)
                confirm()
            }
        }
        lockWith("abc", "abc")
        assertEquals("Passwort muss mindestens 4 Zeichen lang sein!", toast())
        lockWith("abcd", "abce")
        assertEquals("Passwörter stimmen nicht überein!", toast())
        assertFalse(prefs.getBoolean("SettingsLocked", false))

        // Surrounding spaces are ignored: " abcd " matches "abcd", and later "abcd" alone unlocks.
        lockWith(" abcd ", "abcd")
        assertEquals("Einstellungen gesperrt", toast())
        assertTrue(prefs.getBoolean("SettingsLocked", false))
        assertEquals("Einstellungen entsperren", f.text(R.id.textViewLockSettings))
        listOf(R.id.editTextName, R.id.editTextBeschaeftigungsgrad, R.id.editTextWaehrung, R.id.switchManualPause)
            .forEach { assertFalse(f.v<View>(it).isEnabled) }
        val rules = f.v<RecyclerView>(R.id.recyclerViewPauseRules)
        // While the screen is locked, the delete button leaves both default rules in place.
        rules.getChildAt(0).findViewById<Button>(R.id.buttonDeletePauseRule).performClick()
        assertEquals(2, rules.adapter!!.itemCount)

        // a locked screen stays locked after loading, whatever the pause switches re-enable
        val again = openSettings()
        listOf(R.id.switchShowPause, R.id.switchManualPause, R.id.buttonAddPauseRule, R.id.switchActualEndTime)
            .forEach { assertFalse(again.v<View>(it).isEnabled) }

        f.click(R.id.textViewLockSettings)
        latestDialog().enter("abce")
        assertEquals("Falsches Passwort!", toast())
        assertTrue(prefs.getBoolean("SettingsLocked", false))
        f.click(R.id.textViewLockSettings)
        latestDialog().enter("abcd")
        assertEquals("Einstellungen entsperrt", toast())
        assertFalse(prefs.getBoolean("SettingsLocked", true))
        // Unlocking also removes the stored password.
        assertNull(prefs.getString("SettingsPassword", null))
        assertTrue(f.v<View>(R.id.editTextName).isEnabled)
    }

    @Test
    fun sevenTapsAndTheDebugPasswordUnlockTheTestLayout() {
        val f = openSettings()
        // Opening the screen shows a loading dialog. Six taps leave it as the latest dialog, and
        // only the seventh tap opens the password prompt.
        val loading = latestDialog()
        repeat(6) { f.click(R.id.textViewAdvancedSettings) }
        assertTrue(latestDialog() === loading)
        f.click(R.id.textViewAdvancedSettings)
        latestDialog().enter("geheim")
        assertEquals("Falsches Passwort", toast())
        // After a wrong password the count starts again, so seven more taps are needed.
        repeat(7) { f.click(R.id.textViewAdvancedSettings) }
        latestDialog().enter("DEBUG_PASSWORD_PLACEHOLDER")
        assertEquals("Debugmodus freigeschaltet", toast())
        assertTrue(prefs.getBoolean("DebugLayoutViewerEnabled", false))

        saveSettingsFile("Name" to "Muster", "Vorname" to "Max")
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.POST_NOTIFICATIONS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.findViewById<NavigationView>(R.id.nav_view) != null }
        // Once DebugLayoutViewerEnabled is set, MainActivity's navigation menu has the test-layout
        // item.
        assertNotNull(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_testlayout))
        // the overflow item opens this screen in the app
        shadowOf(main).clickMenuItem(R.id.action_settings)
        waitFor { main.findViewById<View>(R.id.buttonSave) != null }
    }

    @Test
    fun factoryResetClearsSettingsAndWorkLogThenRestarts() {
        saveSettingsFile("Name" to "Alt")
        val azbLog = File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")
        azbLog.writeText("Start; 01.12.2026; 08:00; Normal\n")
        prefs.edit().putBoolean("NoBreakDeduction", true).commit()
        val f = openSettings()
        // Confirming the reset clears every preference, deletes the settings log and azb_log.txt,
        // and finishes the activity after starting another.
        f.click(R.id.textResetSettings)
        latestDialog().confirm()
        assertTrue(prefs.all.isEmpty())
        assertFalse(settingsLog.exists() || azbLog.exists())
        waitFor { f.requireActivity().isFinishing }
        assertNotNull(shadowOf(f.requireActivity()).nextStartedActivity)
    }

    @Test
    fun savedReminderDaysAndTimesSetWeeklyAlarmsThatRemind() {
        // Exact alarms are allowed, so the reminder can be scheduled with its exact time.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val f = openSettings()
        f.v<CheckBox>(R.id.checkMon).isChecked = true
        // With only Monday checked and the end reminder off, exactly one alarm is expected.
        f.v<CheckBox>(R.id.checkEnableEnd).isChecked = false
        f.v<TimePicker>(R.id.timePickerStart).apply { hour = 7; minute = 30 }
        f.click(R.id.buttonSave)
        waitFor { ShadowToast.showedToast("Einstellungen gespeichert") }
        assertTrue(prefs.getBoolean("ReminderMon", false))
        assertFalse(prefs.getBoolean("ReminderEnableEnd", true))
        assertEquals(7, prefs.getInt("ReminderStartHour", 0))

        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = alarms.scheduledAlarms.single()
        // The alarm repeats every seven days and first fires on a Monday at 07:30 in local time.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.interval)
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(listOf(Calendar.MONDAY, 7, 30), listOf(at[Calendar.DAY_OF_WEEK], at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE]))

        // Firing the alarm delivers it to the receiver, which posts the start reminder as a
        // notification.
        alarms.fireAlarm(alarm)
        waitFor { shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isNotEmpty() }
        val note = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("⏰ Arbeitsbeginn nicht vergessen!", note.extras.getString("android.text"))
    }

    @Test
    fun reminderIsLeftOutWhenTheDayAlreadyHasThatEntry() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        // Today's log already has a Start line. With it, the reminder with id 102 posts nothing,
        // while id 202 still posts its message.
        File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt").writeText("Start; $today; 08:00; Normal\n")
        fun remind(id: Int) = ReminderReceiver().onReceive(app,
            Intent(app, ReminderReceiver::class.java).putExtra("message", "Erinnerung $id").putExtra("id", id))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        remind(102)
        assertTrue(notifications.allNotifications.isEmpty())
        remind(202)
        assertEquals("Erinnerung 202", notifications.allNotifications.single().extras.getString("android.text"))
    }
}
