/*
 * Robolectric tests that start MainActivity with location and notification permissions granted and
 * drive it through its UI. They cover the drawer and navigation with an existing settings file,
 * the overflow menu, and the setup wizard from a first start through to the saved file, the
 * settings screen and a later blocked start. Whether settings_log.txt exists before startup
 * decides the path: tests that write it expect home and no dialog, and the one that does not
 * expects the wizard. waitFor drives the paused main looper until work that finishes
 * asynchronously, such as the header theme or the block check, has shown its result.
 */
package com.example.trackitall

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.example.trackitall.ui.wizardsettings.WizardQrScannerActivity
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.time.Duration
import java.util.Properties

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Each Robolectric test gets new folders, so the settings file starts absent unless a test
     * writes it.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val settingsFile = File(app.filesDir, "settings_log.txt")

    /** Starts the app as a user who has granted the permissions, and waits for setupUI. */
    private fun startApp(): MainActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { activity.findViewById<NavigationView>(R.id.nav_view) != null }
        return activity
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 20 seconds of wall time. Each round sleeps 20 ms for background threads,
        // then advances the main looper by 200 ms so posted and delayed tasks run.
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        // Checking once more makes a timeout fail the test instead of returning quietly.
        assertTrue(condition())
    }

    /**
     * Looks in the newest dialog, the wizard in these tests; !! turns a missing id into an
     * immediate failure.
     */
    private fun <T : View> wizardView(id: Int): T = ShadowDialog.getLatestDialog().findViewById<T>(id)!!

    private fun next() = wizardView<View>(R.id.button_next).performClick()

    private fun type(id: Int, text: String) = wizardView<EditText>(id).setText(text)

    @Test
    fun startWithSettingsShowsHomeAndADrawerWithItsDestinations() {
        // With these keys present before startup, the app is expected to open on home without the
        // wizard, as asserted below.
        settingsFile.writeText("Name=Muster\nVorname=Max\n")
        // Started before the activity, since the header subtitle below is expected to come from
        // the server.
        StubServer.ensureStarted()
        val activity = startApp()

        val navHost = activity.supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment
        assertEquals(R.id.nav_home, navHost.navController.currentDestination?.id)
        assertEquals("Arbeitszeit", activity.supportActionBar?.title)
        assertNull(ShadowDialog.getLatestDialog())

        val navView = activity.findViewById<NavigationView>(R.id.nav_view)!!
        val menu = navView.menu
        // Reads the items in menu order, so both the set and the order of destinations are
        // checked.
        val destinations = (0 until menu.size()).map { menu.getItem(it).itemId }
        assertEquals(listOf(R.id.nav_home, R.id.nav_gallery, R.id.nav_slideshow, R.id.nav_reisekosten,
            R.id.nav_reisezeiten, R.id.nav_zaehlererfassung), destinations)
        // Every drawer item must also be a node in the navigation graph, or navigating to it would
        // throw.
        destinations.forEach { assertNotNull(navHost.navController.graph.findNode(it)) }

        // the drawer header takes its subtitle and colours from the server's theme
        val subtitle = navView.getHeaderView(0).findViewById<TextView>(R.id.textView)!!
        waitFor { subtitle.text == "Design vom Server" }
        assertEquals(Color.WHITE, subtitle.currentTextColor)
        assertTrue(navView.getHeaderView(0).background is GradientDrawable)

        // a drawer item closes the drawer and opens its destination; "Arbeitszeit" leads back home
        navView.menu.performIdentifierAction(R.id.nav_reisekosten, 0)
        waitFor { navHost.navController.currentDestination?.id == R.id.nav_reisekosten }
        navView.menu.performIdentifierAction(R.id.nav_home, 0)
        waitFor { navHost.navController.currentDestination?.id == R.id.nav_home }
        // Home has no entry before it, so choosing it from nav_reisekosten did not stack home on
        // top of that screen.
        assertNull(navHost.navController.previousBackStackEntry)
    }

    @Test
    fun overflowOpensTheWizardAgainAndEndsTheApp() {
        settingsFile.writeText("Name=Muster\nVorname=Max\n")
        val activity = startApp()
        val navController = (activity.supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment).navController
        // clickMenuItem runs the activity's options-item handling for that id, as a tap in the
        // overflow would.
        shadowOf(activity).clickMenuItem(R.id.action_faq)
        assertEquals(R.id.nav_faq, navController.currentDestination?.id)
        shadowOf(activity).clickMenuItem(R.id.action_privacy)
        assertEquals(R.id.nav_privacy, navController.currentDestination?.id)
        shadowOf(activity).clickMenuItem(R.id.action_wizard)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The wizard opens at step 1 of 12 even though settings already exist.
        assertEquals("Einrichtung – Schritt 1 von 12", wizardView<TextView>(R.id.textViewWizardTitle).text)
        shadowOf(activity).clickMenuItem(R.id.action_exit)
        // action_exit is expected to finish the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun firstStartRunsTheWizardWhichWritesTheSettingsTheAppReadsBack() {
        val activity = startApp()
        // No settings file was written, so the wizard is expected on this first start.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // QR step: the scan button starts the scanner for a result, MainActivity hands it back
        next()
        // Next on the empty QR step stays there and shows that step's message.
        assertEquals("Bitte scannen Sie zuerst den QR-Code.", ShadowToast.getTextOfLatestToast())
        val page = wizardView<ViewGroup>(R.id.wizard_content).getChildAt(0) as ViewGroup
        page.getChildAt(page.childCount - 1).performClick() // "QR-Code scannen"
        // Robolectric records the intent instead of launching the scanner, so the request code and
        // target class can be checked.
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MainActivity.REQUEST_CODE_WIZARD_QR, scan.requestCode)
        assertEquals(WizardQrScannerActivity::class.java.name, scan.intent.component?.className)
        // Delivers the scan text as an activity result. The token value holds a second "=", which
        // the assertion below expects to be kept.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra("SCAN_RESULT", "Token=firma=1\nPersonalnummer=4711\n"))
        // With token and personal number set, step 0 now passes.
        next()

        type(R.id.input_vorname, "Jörg")
        type(R.id.input_name, "Müller")
        next()
        type(R.id.input_personalkategorie, "Angestellter")
        next()
        // These steps pass without typing, so their fields already hold valid values. The saved
        // Beschäftigungsgrad is asserted below as "100".
        next(); next(); next(); next() // Beschäftigungsgrad, Wochenstunden, Urlaubstage, verbleibend: defaults
        // A comma decimal, expected back as "28.5" on the settings screen.
        type(R.id.input_spesen_voll, "28,5")
        next(); next(); next(); next() // Spesen, Orte, Unternehmen, E-Mail
        assertEquals("Fertig", wizardView<TextView>(R.id.button_next).text)
        // On the last step, next checks every step, saves and closes the dialog.
        next()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Read back with UTF-8, the encoding the wizard writes, so keys with umlauts match.
        val saved = Properties().apply { InputStreamReader(FileInputStream(settingsFile), Charsets.UTF_8).use { load(it) } }
        assertEquals("firma=1", saved.getProperty("Token"))
        assertEquals("4711", saved.getProperty("Personalnummer"))
        assertEquals("100", saved.getProperty("Beschäftigungsgrad in %"))

        // the settings screen (SettingsFragment.loadSettings) shows what the wizard wrote
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        waitFor { activity.findViewById<EditText>(R.id.editTextVorname)?.text?.toString() == "Jörg" }
        assertEquals("Müller", activity.findViewById<EditText>(R.id.editTextName)!!.text.toString())
        assertEquals("28.5", activity.findViewById<EditText>(R.id.editTextVollerSpesensatz)!!.text.toString())
        // No currency was typed in the wizard, so this value was already in the field.
        assertEquals("CHF", activity.findViewById<EditText>(R.id.editTextWaehrung)!!.text.toString())

        // the next start goes straight to the home screen, and the block check reads Token, names and
        // Personalnummer: the stand-in portal lists this user as blocked
        File("target/stub-data/portal.example/unternehmen/firma=1/gesperrte_nutzer.json").apply { parentFile!!.mkdirs() }
            .writeText("""[{"vorname":"Jörg","name":"Müller","personalnummer":"4711"}]""")
        StubServer.ensureStarted()
        // A second start on the same files folder finds the saved settings and opens home
        // directly.
        val next = startApp()
        assertEquals(R.id.nav_home, (next.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main)
            as NavHostFragment).navController.currentDestination?.id)
        // The block dialog arrives asynchronously, so its title is polled rather than checked at
        // once.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } == "Zugang gesperrt" }
    }

    @Test
    fun nextOnAnEmptyOrInvalidFieldStaysOnTheStepWithItsMessage() {
        val wizard = startApp().settingsWizardDialog!!
        // Calls the wizard directly instead of going through a scan result. The text has neither
        // key, so it is rejected.
        wizard.onQrCodeScanned("nur Text ohne Schlüssel")
        assertEquals("Ungültiger QR-Code: Token und Personalnummer fehlen.", ShadowToast.getTextOfLatestToast())
        // A valid payload is accepted, and next moves past the QR step.
        wizard.onQrCodeScanned("Token=t1\nPersonalnummer=1")
        next()

        // Only the last name is typed, so step 2 must fail on the missing first name.
        type(R.id.input_name, "Müller")
        next()
        assertEquals("Einrichtung – Schritt 2 von 12", wizardView<TextView>(R.id.textViewWizardTitle).text)
        assertEquals("Bitte Vorname und Name eingeben.", ShadowToast.getTextOfLatestToast())
        // The typed last name survives because the page is not rebuilt when the failing step is
        // the current one.
        assertEquals("Müller", wizardView<EditText>(R.id.input_name).text.toString())

        // a number out of its range also keeps the step
        type(R.id.input_vorname, "Jörg")
        next()
        type(R.id.input_personalkategorie, "Angestellter")
        next()
        // 150 is outside 1..100, so next keeps step 4 and shows the range message.
        type(R.id.input_beschaeftigungsgrad, "150")
        next()
        assertEquals("Einrichtung – Schritt 4 von 12", wizardView<TextView>(R.id.textViewWizardTitle).text)
        assertEquals("Beschäftigungsgrad: eine Zahl von 1 bis 100.", ShadowToast.getTextOfLatestToast())
    }
}
