/*
 * Main screen that runs the start-up sequence and hosts the navigation drawer. `onCreate` first
 * cleans stored settings, creates the reminder notification channel and starts a background access
 * check, then installs the splash screen and requests missing permissions. Whether the request is
 * granted or declined, `initializeAppAsync` copies the database off the main thread and then calls
 * `setupUI`, which builds the binding, navigation, drawer header and, when needed, the settings
 * wizard. The activity shares `settingsWizardDialog` between the wizard, the options menu and QR
 * scan results. `binding` and `appBarConfiguration` are only usable after `setupUI` has run.
 */
package com.example.trackitall

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.onNavDestinationSelected
import androidx.navigation.ui.setupActionBarWithNavController
import com.example.trackitall.databinding.ActivityMainBinding
import com.example.trackitall.ui.config.ThemeManager
import com.example.trackitall.ui.databases.DatabaseUtils
import com.example.trackitall.ui.wizardsettings.SettingsWizardDialog
import java.io.File
import java.net.URL
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * Relies on the launch order where `onCreate` requests permissions, and either the grant path or
 * `onRequestPermissionsResult` calls `initializeAppAsync`, which calls `setupUI` exactly once per
 * start.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Rebuilt on each check, so it holds only the permissions that are still missing at that
     * moment.
     */
    private val requiredPermissions = mutableListOf<String>()
    private lateinit var toggle: ActionBarDrawerToggle
    /**
     * Shared by the start-up wizard, the wizard menu action and QR results so that a scan always
     * reaches the dialog that is currently open.
     */
    var settingsWizardDialog: SettingsWizardDialog? = null
    companion object {
        const val REQUEST_CODE_WIZARD_QR = 1234
    }



    /* ----------------------------------------------------------
     *  1) SYSTEM‑ZUORDNUNG
     * ---------------------------------------------------------- */
    override fun onCreate(savedInstanceState: Bundle?) {

        // These three steps run before `super.onCreate`, so they use only the context and
        // preferences, not views. `checkAccessBlocked` returns at once and does its network work
        // on its own thread.
        sanitizeSharedPreferences()
        createNotificationChannel()
        checkAccessBlocked(this)

        // Splash bis Theme geladen
        val splash = installSplashScreen()
        // The splash stays visible until `ThemeManager` reports it has loaded, which happens only
        // after `setupUI` calls `loadTheme`. A slow database copy or a pending permission dialog
        // therefore keeps the splash up.
        splash.setKeepOnScreenCondition { !ThemeManager.isLoaded }
        // The theme must be set before `super.onCreate` so the window is created with it instead
        // of the splash theme.
        setTheme(R.style.Theme_TrackItAll) // dein eigentliches Theme

        super.onCreate(savedInstanceState)

        // Berechtigungen & Start‑Logik
        checkAndRequestPermissions()

    }

    /* ----------------------------------------------------------
     *  2) Als String gespeicherte Boolean-Einstellungen entfernen
     * ---------------------------------------------------------- */
    private fun sanitizeSharedPreferences() {

        // Boolean keys must not hold the strings "true" or "false", because `getBoolean` on a key
        // stored as a String throws `ClassCastException`. Such entries are dropped so that later
        // reads fall back to their defaults.
        val prefs = getSharedPreferences("AppSettings", MODE_PRIVATE)

        // Liste aller Boolean-Keys
        val booleanKeys = listOf(
            "NoBreakDeduction",
            "ManualPauseEnabled",
            "ShowPauseInReport",
            "UseActualEndTime",
            "ReminderEnableStart",
            "ReminderEnableEnd",
            "ReminderMon", "ReminderTue", "ReminderWed", "ReminderThu",
            "ReminderFri", "ReminderSat", "ReminderSun",
        )

        val editor = prefs.edit()
        var changed = false

        for (key in booleanKeys) {
            // Any other value, such as a real Boolean, a missing key or a String other than "true"
            // or "false", is left unchanged.
            val value = prefs.all[key]
            // Wenn als String und "true"/"false", entfernen
            if (value is String && (value == "true" || value == "false")) {
                editor.remove(key)
                changed = true
                Log.w("SharedPreferencesSanity", "Key $key war als String gespeichert und wurde entfernt.")
            }
        }
        // Writes only when something was removed. `apply` saves asynchronously and does not block
        // start-up.
        if (changed) editor.apply()
    }

    // Berechtigungen prüfen/anfordern → asynchroner Start
    private fun checkAndRequestPermissions() {
        requiredPermissions.clear()

        // Standortberechtigung
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            requiredPermissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
        }
        // Notification für Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                requiredPermissions.add(android.Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        if (requiredPermissions.isNotEmpty()) {
            // The request code 1002 must match the check in `onRequestPermissionsResult`, because
            // that callback is the only thing that continues start-up on this path.
            ActivityCompat.requestPermissions(this, requiredPermissions.toTypedArray(), 1002)
        } else {
            // Every permission is already granted, so no callback will come and start-up must
            // continue directly from here.
            initializeAppAsync()
        }

    }

    /* ----------------------------------------------------------
    *  3) Asynchroner App‑Start   →  löst im IO‑Thread alle
    *     dateizugriffe bzw. blockierenden Aufgaben
    * ---------------------------------------------------------- */
    private fun initializeAppAsync() {
        // `lifecycleScope` runs on the main thread and is cancelled when the activity is
        // destroyed. If the activity dies during the copy, `setupUI` is never reached.
        lifecycleScope.launch {      // UI‑Thread → Coroutine
            withContext(Dispatchers.IO) {
                DatabaseUtils.copyDatabaseFromAssetsIfNeeded(applicationContext)
            }
            // This resumes on the main thread after the IO block has finished, so views are built
            // only once the database file is in place.
            setupUI()                // Rückkehr auf UI‑Thread
        }
    }

    /* ----------------------------------------------------------
     *  4) UI‑Initialisierung
     * ---------------------------------------------------------- */
    private fun setupUI() {
        // --- View Binding -----------------------------------------------------
        binding = ActivityMainBinding.inflate(layoutInflater)
        // `setupUI` is the only place where `binding` is assigned, so any earlier access to it
        // would throw an uninitialised-property error.
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // --- Navigation Controller -------------------------------------------
        val navController = (supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment)
            .navController

        // --- App‑Bar / Drawer -------------------------------------------------
        val topLevelIds = setOf(R.id.nav_home, R.id.nav_gallery, R.id.nav_slideshow)
        // These three destinations count as top level, so they show the drawer icon instead of an
        // up arrow. The fallback returning false means that up navigation with nothing to pop does
        // nothing more.
        appBarConfiguration = AppBarConfiguration.Builder(topLevelIds)
            .setOpenableLayout(binding.drawerLayout)
            .setFallbackOnNavigateUpListener { false }
            .build()

        setupActionBarWithNavController(navController, appBarConfiguration)
        // Keeps the drawer unlocked so it can be opened by swipe as well as by the toggle.
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

        // --- Drawer‑Toggle ----------------------------------------------------
        toggle = ActionBarDrawerToggle(
            this, binding.drawerLayout, binding.toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        // The toggle must be registered as a listener for its icon to animate with the drawer, and
        // `syncState` matches the icon to the drawer's current open or closed state.
        binding.drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        // --- Navigation Menu --------------------------------------------------
        binding.navView.setNavigationItemSelectedListener { menuItem ->
            binding.drawerLayout.closeDrawers()
            // Navigation waits 250 ms so it begins after the drawer has started closing. The
            // listener still returns true at once, which marks the item as selected.
            binding.drawerLayout.postDelayed({
                // Choosing Home from any other screen clears the back stack up to and including
                // Home and relaunches it as a single top entry. Back from Home then leaves the app
                // instead of returning to earlier screens.
                if (menuItem.itemId == R.id.nav_home &&
                    navController.currentDestination?.id != R.id.nav_home
                ) {
                    navController.navigate(
                        R.id.nav_home, null,
                        NavOptions.Builder()
                            .setPopUpTo(R.id.nav_home, inclusive = true)
                            .setLaunchSingleTop(true)
                            .build()
                    )
                } else {
                    menuItem.onNavDestinationSelected(navController)
                }
            }, 250)
            // Returning true marks the item as handled and shows it as selected in the drawer.
            true
        }

        // --- Theme laden & Header anpassen ---------------------
        ThemeManager.loadTheme(this) {
            // This callback runs once `ThemeManager` has loaded a theme, and that same load lifts
            // the splash screen.
            val theme = ThemeManager.currentTheme
            Log.i("ThemeDebug", "Theme geladen: $theme")
            val headerView = binding.navView.getHeaderView(0)

            with(theme) {
                val start = gradientStartColor
                val center = gradientCenterColor
                val end = gradientEndColor
                // A gradient is used only when all three colours are set. If even one is null or
                // blank, the header uses the drawable resource instead.
                if (!start.isNullOrBlank() &&
                    !center.isNullOrBlank() &&
                    !end.isNullOrBlank()
                ) {
                    // The colours are laid out from bottom right to top left, with start at the
                    // bottom-right corner.
                    val gradient = GradientDrawable(
                        GradientDrawable.Orientation.BR_TL,
                        intArrayOf(
                            ThemeManager.getColor(start),
                            ThemeManager.getColor(center),
                            ThemeManager.getColor(end)
                        )
                    )
                    headerView.background = gradient
                } else {
                    headerView.setBackgroundResource(R.drawable.side_nav_bar)
                }

                // The `?.apply` makes a header without these text views a no-op instead of a
                // crash.
                headerView.findViewById<TextView>(R.id.textView)?.apply {
                    text = drawerHeaderSubtitle
                    setTextColor(ThemeManager.getColor(drawerHeaderSubtitleColor))
                    setBackgroundColor(Color.TRANSPARENT)
                }

                headerView.findViewById<TextView>(R.id.textViewTitle)?.apply {
                    setTextColor(ThemeManager.getColor(drawerTextColor))
                    setBackgroundColor(Color.TRANSPARENT)
                }
            }
        }

        // --- Debug‑Layout‑Viewer ---------------
        val debugEnabled = getSharedPreferences("AppSettings", MODE_PRIVATE)
            .getBoolean("DebugLayoutViewerEnabled", false)
        // `setNavigationItemSelectedListener` replaces the earlier listener. The debug listener
        // therefore repeats the Home and default handling and adds the test layout entry.
        if (debugEnabled) {
            val menu = binding.navView.menu
            // The existence check stops the entry from being added twice if `setupUI` runs again.
            if (menu.findItem(R.id.nav_testlayout) == null) {
                menu.add(0, R.id.nav_testlayout, 0, "\uD83D\uDCC4 Testlayout")
                    .setIcon(R.drawable.ic_launcher_foreground)
            }
            binding.navView.setNavigationItemSelectedListener { item ->
                binding.drawerLayout.closeDrawers()
                binding.drawerLayout.postDelayed({
                    if (item.itemId == R.id.nav_testlayout) {
                        val navHostDbg = supportFragmentManager
                            .findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment
                        navHostDbg.navController.navigate(R.id.nav_testlayout)
                    } else if (item.itemId == R.id.nav_home && navController.currentDestination?.id != R.id.nav_home) {
                        navController.navigate(R.id.nav_home, null, NavOptions.Builder()
                            .setPopUpTo(R.id.nav_home, inclusive = true).setLaunchSingleTop(true).build())
                    } else {
                        item.onNavDestinationSelected(navController)
                    }
                }, 250)
                true
            }
        }

        // --- Wizard-Dialog nur anzeigen, wenn Anmeldung nicht persistiert wurde
        val logFile = File(filesDir, "settings_log.txt")

        // Both checks are case sensitive. For example, a file containing only "Vorname=Max" has no
        // "Name=" (the text holds lowercase "name="), so the wizard still opens.
        val logText = if (logFile.exists()) logFile.readText() else ""
        val hasName = logText.contains("Name=")
        val hasVorname = logText.contains("Vorname=")

        if (!hasName || !hasVorname) {
            // The QR callback reads the field at call time, so it reaches the dialog being created
            // here once the assignment has completed.
            settingsWizardDialog = SettingsWizardDialog(
                this,
                { _ -> },
                { qrContent -> settingsWizardDialog?.onQrCodeScanned(qrContent) }
            )
            settingsWizardDialog?.show()
        }


    }

    // NotificationChannel
    private fun createNotificationChannel() {
        // Creating a channel that already exists with the same ID does not make a duplicate, so
        // calling this on every start is harmless.
        val name = "Zeamex Erinnerungen"
        val descriptionText = "Benachrichtigungen für Arbeitszeit-Erinnerungen"
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel("zeamex_channel", name, importance).apply {
            description = descriptionText
        }
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(channel)
    }




    // --- UI und Navigation ---
    private lateinit var binding: ActivityMainBinding
    /**
     * Assigned only in `setupUI`, and read by `onSupportNavigateUp`.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration

    // --- Menü-Handling ---
    override fun onCreateOptionsMenu(menu: Menu): Boolean { menuInflater.inflate(R.menu.main, menu); return true }
    /**
     * The navigation controller is looked up on each call instead of being cached, because it is
     * only available after `setupUI` has set the content view.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val navController = (supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment).navController

        return when (item.itemId) {
            R.id.action_settings -> {
                navController.navigate(R.id.nav_settings)
                true
            }
            R.id.action_wizard -> {
                // Each selection creates a new dialog and overwrites the field. A previously open
                // wizard is not dismissed here, and only the newest one receives QR results.
                settingsWizardDialog = SettingsWizardDialog(
                    this,
                    { _ -> },
                    { qrContent -> settingsWizardDialog?.onQrCodeScanned(qrContent) }
                )
                settingsWizardDialog?.show()
                true
            }
            R.id.action_faq -> {
                navController.navigate(R.id.nav_faq)
                true
            }
            R.id.action_privacy -> {
                navController.navigate(R.id.nav_privacy)
                true
            }
            R.id.action_exit -> {
                // Beendet alle Activities des Tasks und entfernt den Task
                finishAndRemoveTask()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        // Dismissing an open wizard before destruction stops its window from leaking when the
        // activity goes away.
        settingsWizardDialog?.dismiss()
        super.onDestroy()
    }

    // --- Berechtigungen nachgereicht verarbeiten ---
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Start-up continues whatever the user chose. Any feature that needs a declined permission
        // must check it again when it runs.
        if (requestCode == 1002) {
            // danach weitermachen – egal ob erteilt oder nicht
            initializeAppAsync()
        }
    }


    // --- Navigationslogik für AppBar ---
    override fun onSupportNavigateUp(): Boolean {
        val navController = (supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment).navController
        // At a top-level destination, `navigateUp` opens the drawer, because the configuration
        // names the drawer as its openable layout. Otherwise it pops the back stack.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    // --- QR-Code Ergebnis (für Wizard-Integration) ---
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The `SCAN_RESULT` string is forwarded only for this request code and a successful
        // result. Cancelled scans and missing extras are ignored.
        if (requestCode == REQUEST_CODE_WIZARD_QR && resultCode == Activity.RESULT_OK) {
            val scanResult = data?.getStringExtra("SCAN_RESULT")
            if (scanResult != null) settingsWizardDialog?.onQrCodeScanned(scanResult)
        }
    }

    /**
     * Shows a blocking "access disabled" dialog when the stored person appears in a remote list.
     * Each missing precondition (no settings file, no token, any identity field missing or blank,
     * or no network) makes it return silently without checking.
     */
    private fun checkAccessBlocked(context: Context) {
        val configFile = File(context.filesDir, "settings_log.txt")
        if (!configFile.exists()) return

        // settings_log.txt is written with Properties.store in UTF-8 (escapes such as "\=" included)
        val logData = Properties().apply { configFile.reader(Charsets.UTF_8).use { load(it) } }

        // Each `?: return` stops the check at the first missing key.
        val token = logData.getProperty("Token") ?: return
        val vorname = logData.getProperty("Vorname") ?: return
        val name = logData.getProperty("Name") ?: return
        val personalnummer = logData.getProperty("Personalnummer") ?: return
        if (vorname.isBlank() || name.isBlank() || personalnummer.isBlank()) return

        // Online-Check
        val connectivityManager = ContextCompat.getSystemService(context, ConnectivityManager::class.java)
        // Uses the legacy `activeNetworkInfo` connectivity query. Any null along the chain counts
        // as offline.
        val isOnline = connectivityManager?.activeNetworkInfo?.isConnected == true
        if (!isOnline) return // kein Check ohne Internet!

        val url = "https://portal.example/unternehmen/$token/gesperrte_nutzer.json"
        // Network access is not allowed on the main thread, so the fetch runs on a plain thread
        // that is not tied to the activity lifecycle.
        Thread {
            try {
                val conn = URL(url).openConnection()
                // Connecting and reading are each limited to 5000 ms, so an unreachable server
                // ends the check within about ten seconds.
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                val response = conn.getInputStream().bufferedReader().use { it.readText() }
                // The response must be a JSON array of objects. Missing fields read as empty
                // strings.
                val arr = JSONArray(response)
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    val gv = obj.optString("vorname", "").trim().lowercase()
                    val gn = obj.optString("name", "").trim().lowercase()
                    val gp = obj.optString("personalnummer", "").trim()
                    // First and last names are compared trimmed and without regard to case, while
                    // the personnel number must match exactly after trimming. For example, " MAX "
                    // matches "max", but "007" does not match "7".
                    if (gv == vorname.trim().lowercase() &&
                        gn == name.trim().lowercase() &&
                        gp == personalnummer.trim()
                    ) {
                        (context as Activity).runOnUiThread {
                            // The dialog cannot be cancelled, so the only way out is the button,
                            // which finishes every activity in this task's affinity.
                            AlertDialog.Builder(context)
                                .setTitle("Zugang gesperrt")
                                .setMessage("Ihr Zugang wurde deaktiviert.\nBitte wenden Sie sich an Ihre Personalabteilung.")
                                .setCancelable(false)
                                .setPositiveButton("App beenden") { _, _ ->
                                    (context as Activity).finishAffinity()
                                }
                                .show()
                        }
                        // The loop stops at the first match, so at most one dialog is shown.
                        return@Thread
                    }
                }
            } catch (e: Exception) {
                // Network, parse and cast failures are only logged, and the app keeps running as
                // if the user were not blocked.
                Log.w("ZUGANG", "Keine Sperrprüfung möglich: ${e.message}")
            }
        }.start()
    }

}
