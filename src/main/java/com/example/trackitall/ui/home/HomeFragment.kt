/*
 * Drives the home screen of a working-time tracker. Start and Stop taps append lines to
 * azb_log.txt in the app's external Documents folder, along with two location logs, and manual
 * pauses go to pausen_log.txt and the "AppState" preferences. onCreateView starts
 * startBackgroundLoading on the IO dispatcher, which cleans the log, rolls vacation days over on a
 * new year and parses the log into AzbEntry cards, then hands off to updateUIWithLoadedData on the
 * main thread to set the button, top card, pause handling, midnight refresh and permission
 * request. The export path runs from the month picker through the plausibility check to
 * exportToPDF on IO, then an options dialog, the email dialog with its pdf.js preview, and the
 * signature stamp. isWorking, pauseStartTimeMillis, pauseTicker and lastSignedPdfPath are shared
 * across these paths, and Start/Stop taps are ignored until initialLoadComplete is set.
 */
package com.example.trackitall.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextClock
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.trackitall.R
import com.example.trackitall.databinding.DialogPdfOptionsBinding
import com.example.trackitall.databinding.DialogProgressPdfBinding
import com.example.trackitall.databinding.FragmentHomeBinding
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.colors.ColorConstants
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.borders.Border
import com.itextpdf.layout.borders.SolidBorder
import com.itextpdf.layout.element.Cell
import com.itextpdf.layout.element.Image
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Table
import com.itextpdf.layout.element.Text
import com.itextpdf.layout.property.TextAlignment
import com.itextpdf.layout.property.UnitValue
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Properties
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * HomeFragment ist verantwortlich für die Steuerung der Home-Seite, insbesondere der Arbeitszeiterfassung.
 * Diese Klasse behandelt die Anzeige der Arbeitszeitdaten, das Starten und Stoppen
 * von Arbeitszeiten sowie Pausen.
 *
 * @property binding Referenzierung auf das `FragmentHomeBinding` für View-Interaktionen.
 */
class HomeFragment : Fragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView; everything that touches
     * views goes through the getter below.
     */
    private var _binding: FragmentHomeBinding? = null
    /**
     * The `!!` throws if a coroutine, handler or listener reaches the binding before onCreateView
     * or after onDestroyView has set the backing field to null.
     */
    private val binding get() = _binding!!
    /**
     * True while today's workday runs. It is set from isWorkdayRunningToday on every load and
     * flipped by each Start/Stop tap, and it drives the button label, the pause icon's visibility
     * and the date line.
     */
    private var isWorking: Boolean = false
    private var azbAdapter: AzbAdapter? = null
    /**
     * Epoch milliseconds at which the current pause began, or null when no pause runs. It is
     * mirrored in "AppState" under "PauseStartTimeMillis", so a new view can restore the pause
     * after the old one is destroyed.
     */
    private var pauseStartTimeMillis: Long? = null
    /**
     * Main-looper handler that redraws the pause runtime. Its pending posts are removed when a
     * pause ends and in onDestroyView, so no tick writes into a destroyed view.
     */
    private var pauseTicker: Handler? = null
    /**
     * Must be registered in onCreate, because activity-result launchers have to exist before the
     * fragment starts. It is launched from checkAndRequestPermissions on each completed load.
     */
    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Set only at the end of updateUIWithLoadedData. handleStartStopClick returns early while it
     * is false, so no Start or Stop is logged before the day's state has been read from the log.
     */
    private var initialLoadComplete = false
    /**
     * The load currently in flight. startBackgroundLoading cancels it before launching a new one,
     * so a second "azbDataUpdated" result replaces an older load.
     */
    private var backgroundLoadingJob: Job? = null
    private var cleanupJob: Job? = null
    /**
     * Path that the email dialog prefers for preview and sending when the file exists.
     * generatePDFAsync sets it to the freshly exported file, addSignatureToPdf's caller sets it to
     * the "_signed.pdf" copy, and exportToPDF resets it to null at the start of each export.
     */
    private var lastSignedPdfPath: String? = null

    /**
     * Der Handler zum Setzen der Zeit einmal am Tag mithife des Runnables
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Einmal am Tag um 00:00 Uhr wird text im jeweiligen Tag erneuert.
     */
    private val updateDateRunnable = object : Runnable {
        // Each run refreshes the date line, re-enables the card if today's workday is not
        // finished, then posts itself again for the next local midnight. onDestroyView's
        // removeCallbacks drops every pending post of this runnable.
        override fun run() {
            updateDate(isWorking)

            // Button, TopCard und Pause-Icon aktivieren, wenn Arbeitstag nicht abgeschlossen ist
            if (!isWorkdayFinishedToday()) {
                // Only the unfinished case is handled here; a finished day keeps the disabled
                // state set by updateUIWithLoadedData or updateTopCardState.
                binding.topCard.isEnabled = true
                binding.topCard.alpha = 1f
                binding.Button.isEnabled = true
                binding.iconPauseToggle.isEnabled = true
                updateTopCardState()
            }

            // nextMidnight starts from the current time, has hour, minute and second zeroed and
            // one day added; the milliseconds field is left as it was, so it nearly cancels
            // against now.
            val now = Calendar.getInstance()
            val nextMidnight = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                add(Calendar.DATE, 1)
            }
            // Example: at 22:30:00 the next midnight lies 90 minutes ahead, so the delay is
            // 5,400,000 ms.
            val delayMillis = nextMidnight.timeInMillis - now.timeInMillis
            handler.postDelayed(this, delayMillis)
        }
    }

    /**
     * Die onCreate-Methode wird aufgerufen, wenn das Fragment erstellt wird. Hier werden die notwendigen Vorbereitungen getroffen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Only the permission callback is set up here; views do not exist yet, so everything
        // view-related waits for onCreateView.
        super.onCreate(savedInstanceState)
        Log.d("HomeFragment", "onCreate() wird aufgerufen")

        // Berechtigungs-Launcher nur registrieren
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            val allGranted = permissions.values.all { it }
            // all { it } is true only when every requested permission was granted. A single denial
            // just logs the error, and getCurrentLocation is not called from here.
            if (allGranted) {
                Log.d("HomeFragment", "All permissions granted")
                // Einmal beim Start Standort holen
                getCurrentLocation { }
            } else {
                Log.e("HomeFragment", "Not all permissions granted")
            }
        }
    }

    /**
     * Erweiterter onCreateView mit Lazy Loading
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("HomeFragment", "onCreateView() wird aufgerufen")
        // The binding is inflated with attachToRoot false, because the fragment framework attaches
        // the returned root itself. setupInitialUI must run before startBackgroundLoading: it
        // creates the location client and the views that the load writes into.
        _binding = FragmentHomeBinding.inflate(inflater, container, false)

        // Initialisierung der grundlegenden UI-Elemente
        setupInitialUI()

        // Starte den Hintergrund-Loading-Prozess
        startBackgroundLoading()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener is registered on the activity's fragment manager but bound to
        // viewLifecycleOwner, so results are delivered only while this view exists and the
        // listener is dropped with the view.
        requireActivity().supportFragmentManager.setFragmentResultListener(
            "azbDataUpdated",
            viewLifecycleOwner
        ) { _, result ->
            Log.d("HomeFragment", "FragmentResultListener ausgelöst: azbDataUpdated – Starte Reload")
            // A result whose "event" is "Urlaub" lowers the remaining vacation in settings_log.txt
            // by one day before the log is reloaded; any other event only reloads.
            if (result.getString("event") == "Urlaub") updateRemainingVacationDays(-1)
            startBackgroundLoading()
        }
    }

    /**
     * Setzt die sofort sichtbare UI vor
     */
    private fun setupInitialUI() {
        // fusedLocationClient is lateinit, and getCurrentLocation reads it. It must therefore be
        // assigned before the permission callback or logEvent can ask for a location.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())

        // UI-Elemente, die sofort sichtbar sein sollen
        binding.loadingContainer.visibility = View.VISIBLE
        // The list stays hidden behind the loading overlay until updateUIWithLoadedData swaps both
        // visibilities.
        binding.recyclerViewAzb.visibility = View.GONE
        // Pausen-Icon initial unsichtbar
        binding.iconPauseToggle.visibility = View.GONE

        // Listener für Buttons können sofort gesetzt werden
        setupClickListeners()
    }

    /**
     * Listener für Swipe etc. einrichten
     */
    private fun setupClickListeners() {
        // The listener is attached at once, but handleStartStopClick ignores taps until
        // initialLoadComplete. updateUIWithLoadedData and updateTopCardState replace it with an
        // empty lambda once today has both a Start and a Stop.
        binding.Button.setOnClickListener {
            handleStartStopClick()
        }

        // The picker yields the year and a month from 1 to 12. showPlausibilityCheckDialog then
        // either goes straight to the PDF or shows warnings first.
        binding.buttonExportPDF.setOnClickListener {
            showMonthYearPickerDialog { year, month ->
                showPlausibilityCheckDialog(year, month)
            }
        }
    }

    /**
     * Hintergrundladevorgänge
     */
    private fun startBackgroundLoading() {
        // Cancelt vorherige Jobs falls vorhanden
        backgroundLoadingJob?.cancel()

        // Runs on IO in the fragment's lifecycleScope. The steps run in order: the log is
        // normalized before vacation rollover, and both happen before loadAzbEntries parses the
        // file, so the list shows the cleaned data. On the JVM the imported
        // java.util.concurrent.CancellationException is the type that coroutine cancellation
        // throws, so a cancelled load is only logged, while any other exception shows the error
        // toast on Main.
        backgroundLoadingJob = lifecycleScope.launch(Dispatchers.IO) {
            try {
                updateLoadingText("Bereinige Logdateien...")
                // cleanAzbLogFile is @Synchronized, so two overlapping loads cannot rewrite
                // azb_log.txt at the same time.
                cleanAzbLogFile()

                updateLoadingText("Aktualisiere Urlaubstage...")
                // Reads and may rewrite settings_log.txt. It runs before the entries are loaded,
                // but the list does not depend on its outcome.
                updateVacationDaysIfNewYear()

                updateLoadingText("Lade Arbeitszeitdaten...")
                // AzbEntries laden
                val entries = loadAzbEntries()

                // UI-Update auf dem Main-Thread
                withContext(Dispatchers.Main) {
                    // Switches to Main because updateUIWithLoadedData touches views,
                    // requireContext and the permission launcher.
                    updateUIWithLoadedData(entries)
                }

            } catch (e: CancellationException) {
                Log.d("HomeFragment", "Background loading cancelled")
            } catch (e: Exception) {
                Log.e("HomeFragment", "Error during background loading", e)
                withContext(Dispatchers.Main) {
                    showErrorState()
                }
            }
        }
    }

    /**
     * Aktualisiert den Ladetext auf dem Main-Thread
     */
    private suspend fun updateLoadingText(text: String) {
        // Suspends the IO coroutine until the main thread has set the text. Cancellation from
        // onDestroyView takes effect at these suspension points.
        withContext(Dispatchers.Main) {
            binding.loadingText.text = text
        }
    }

    /**
     * Zeigt die geladenen AzbEntry-Objekte in der RecyclerView an und aktualisiert den Zustand der Oberfläche.
     */
    internal fun updateUIWithLoadedData(entries: List<AzbEntry>) {
        // Lade-Animation ausblenden
        binding.loadingContainer.visibility = View.GONE

        // RecyclerView anzeigen und Daten setzen
        binding.recyclerViewAzb.visibility = View.VISIBLE
        // showAzbCards installs a new adapter and layout manager on each call instead of updating
        // an existing adapter.
        showAzbCards(entries)

        // Arbeitsstatus ermitteln
        isWorking = isWorkdayRunningToday()

        // ==================================================================
        // UI-Updates mit Einzel-Views
        // ==================================================================
        if (isWorkdayFinishedToday()) {
            // Aktualisiere die Hauptplakette manuell
            binding.topCard.isEnabled = false
            // A finished day dims the card to 60 % opacity, swaps the Start/Stop click for a no-op
            // and disables the pause icon. Setting isSelected on the hint is what lets a marquee
            // TextView scroll.
            binding.topCard.alpha = 0.6f

            // Deaktiviere die Klick-Logik des Start/Stop-Buttons.
            binding.Button.setOnClickListener { }
            // Deaktiviere den manuellen Pausen-Button
            binding.iconPauseToggle.isEnabled = false
            binding.iconPauseToggle.visibility = View.GONE

            // Zeige die korrekte Hinweis-Plakette mit horizontalem Scrollen.
            binding.textAbgeschlossenHinweis.apply {
                text = getString(R.string.arbeitszeit_abgeschlossen_hinweis)
                visibility = View.VISIBLE
                isSelected = true
            }

        } else {
            // Die UI für einen aktiven oder noch nicht begonnenen Arbeitstag.
            // Lasse die Hauptplakette aktiv.
            binding.topCard.isEnabled = true
            // An open or not-yet-started day restores full opacity. The button label names the
            // next action: "end" while working, "start" otherwise.
            binding.topCard.alpha = 1f

            // Verberge den Hinweis zum Abschluss des Arbeitstages, wir sind nicht am Ende der Arbeit.
            binding.textAbgeschlossenHinweis.visibility = View.GONE

            // Setze den Button-Text basierend auf Arbeitsstatus.
            binding.Button.text = if (isWorking) {
                getString(R.string.arbeitszeit_beenden)
            } else {
                getString(R.string.arbeitszeit_starten)
            }
        }

        // Must follow the assignment of isWorking above, because the icon is shown only while a
        // workday runs.
        updatePauseIconVisibility()
        // Methoden rund um die Pause einleiten.
        setupPauseHandling()

        // Datum und Zeit starten
        updateDate(isWorking)
        // Calling run() directly updates the date line now and posts the next run for midnight.
        // updateDate(isWorking) just above already set the same text.
        updateDateRunnable.run() // Startet den täglichen Runnable.

        // Permission-Check
        checkAndRequestPermissions()

        // From here on Start/Stop taps are accepted.
        initialLoadComplete = true
    }

    /**
     * Hier wird ein Fehler geliefert, falls die Initialisierung nicht verläuft.
     */
    internal fun showErrorState() {
        // The overlay is hidden, but the list stays GONE and initialLoadComplete stays false, so
        // Start/Stop taps do nothing until a later load succeeds.
        binding.loadingContainer.visibility = View.GONE
        Toast.makeText(
            requireContext(),
            "Fehler beim Laden der Daten. Bitte App neu starten.",
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Start oder Stop der Arbeitszeit auslösen.
     */
    private fun handleStartStopClick() {
        // Without this guard a tap during loading could log a Start while isWorking still holds
        // its default false.
        if (!initialLoadComplete) return

        // Time "HH:mm" and date "dd.MM.yyyy" are the formats that isWorkdayFinishedToday,
        // isWorkdayRunningToday, loadAzbEntries and exportToPDF parse back. A line reads, for
        // example, "Start; <dd.MM.yyyy>; 08:15; Normal".
        val currentTime =
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        val currentDate =
            SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date())

        // The label is set to the following action before isWorking flips: logging a Stop shows
        // "start" again, logging a Start shows "end".
        if (isWorking) {
            binding.Button.text = getString(R.string.arbeitszeit_starten)
            logEvent("Stop", currentDate, currentTime, "Normal")
        } else {
            binding.Button.text = getString(R.string.arbeitszeit_beenden)
            logEvent("Start", currentDate, currentTime, "Normal")
        }

        // Flipped after logging, so logEvent gets the event that matches the state before the tap.
        isWorking = !isWorking
        // Top card, button and pause icon as a reload of home would show them.
        updateTopCardState()
        // After a Stop, today has both a Start and a Stop, so updateTopCardState disables the card
        // and the pause icon is hidden because isWorking is now false.
        updatePauseIconVisibility()

        // Aktualisiere die Anzeige im Hintergrund
        lifecycleScope.launch(Dispatchers.IO) {
            // The log is re-read on IO and the cards are rebuilt on Main, because the new line has
            // just been appended to azb_log.txt.
            val entries = loadAzbEntries()
            withContext(Dispatchers.Main) {
                showAzbCards(entries)
            }
        }
    }

    /**
     * Teardown cancels the jobs and removes the pause ticker and midnight callbacks before the
     * binding is nulled, so none of them can run against a missing view. A running pause stays
     * stored in "AppState".
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Laufenden Cleanup-Job abbrechen
        cleanupJob?.cancel()
        backgroundLoadingJob?.cancel()
        // The pause ticker writes into this view; a running pause is restored with the next view.
        pauseTicker?.removeCallbacksAndMessages(null)

        // Entferne Callbacks
        handler.removeCallbacks(updateDateRunnable)
        // After this the binding getter throws until the next onCreateView.
        _binding = null
    }

    // =================================================================================================

    /**
     * Richtet die Event-Handler für den Pausenvorgang ein.
     * Nutzt ein allgemeines Schlüssel-Wert-Paar ("PauseStartTimeMillis"), um den Zustand aller Pausenarten zu speichern.
     */
    private fun setupPauseHandling() {
        // "AppState" holds "PauseStartTimeMillis" for a running pause and the per-day
        // "PauseMinutes_" totals written by addPauseMinutes.
        val appState = requireContext().getSharedPreferences("AppState", Context.MODE_PRIVATE)

        // UI-Elemente für die Pausenfunktion
        val buttonPauseBeenden: Button = binding.buttonPauseBeenden
        val buttonStartWork: Button = binding.Button
        val buttonPauseToggle: ImageView = binding.iconPauseToggle
        val pausenTextView: TextView = binding.textViewDatum
        val textClock: TextClock = binding.textClock
        val textUhr: TextView = binding.textUhr

        // Stellt die Anzeige einer bereits laufenden Pause wieder her.
        fun restorePause(pauseStart: Long) {
            // This local restorePause shadows the member of the same name. It rebuilds the pause
            // layout from a stored start time and restarts the ticker, so the runtime keeps
            // counting from the original start.
            pausenTextView.text = getString(R.string.pause_label)
            pausenTextView.visibility = View.VISIBLE
            textClock.visibility = View.GONE
            textUhr.visibility = View.VISIBLE
            buttonStartWork.visibility = View.GONE
            buttonPauseToggle.visibility = View.GONE
            buttonPauseBeenden.visibility = View.VISIBLE
            pauseStartTimeMillis = pauseStart
            startPauseTimerUI()
        }

        // Logik zum Beenden der Pause, für das Pausen-Icon und den "Pause beenden" Button.
        fun endPause() {
            // The start is read from preferences, with 0 as the default. The callers invoke
            // endPause only while pauseStartTimeMillis is set, which is written together with the
            // preference.
            val pauseStart = appState.getLong("PauseStartTimeMillis", 0L)
            val pauseEnd = System.currentTimeMillis()
            val durationMs = pauseEnd - pauseStart
            // Minutes are truncated. Example: a pause from 12:00:00 to 12:45:30 lasts 2,730,000
            // ms, which gives 45 minutes.
            val durationMinutes = (durationMs / 1000 / 60).toInt()
            val startTime = SimpleDateFormat("HH:mm", Locale.GERMAN).format(pauseStart)
            val endTime = SimpleDateFormat("HH:mm", Locale.GERMAN).format(pauseEnd)
            val dateNow = SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(Date())
            // A pause is logged only when it ends, as a Start/Stop pair in pausen_log.txt.
            logPauseEvent("Start", pauseStart)
            logPauseEvent("Stop", pauseEnd)
            // The minutes are added under the date on which the pause ends, so a pause across
            // midnight counts toward the later day.
            addPauseMinutes(requireContext(), durationMinutes)
            // Removing the key is what makes updateDate and the next setupPauseHandling see no
            // running pause; the ticker and the in-memory start are cleared right after.
            appState.edit().remove("PauseStartTimeMillis").apply()
            pauseTicker?.removeCallbacksAndMessages(null)
            pauseTicker = null
            pauseStartTimeMillis = null
            binding.Button.visibility = View.VISIBLE
            binding.iconPauseToggle.visibility = View.VISIBLE
            // Back to the normal layout: the Start/Stop button and the pause icon reappear, and
            // the icon shows the pause symbol again.
            binding.iconPauseToggle.setImageResource(R.drawable.ic_pause)
            buttonPauseBeenden.visibility = View.GONE
            textUhr.visibility = View.GONE
            pausenTextView.visibility = View.GONE
            textClock.visibility = View.VISIBLE
        }

        // Direkter Listener für den "Pause beenden" Button
        buttonPauseBeenden.setOnClickListener {
            // Taps while no pause runs are ignored.
            if (pauseStartTimeMillis != null) endPause()
        }

        // Prüft beim Einrichten, ob eine Pause bereits läuft.
        val pauseStartTime = appState.getLong("PauseStartTimeMillis", -1L)
        // The default of -1 means that only a stored positive start counts as a running pause.
        // Because this runs on every load, a pause begun before the view was recreated is shown
        // again.
        if (pauseStartTime > 0) {
            restorePause(pauseStartTime)
        }

        // Einrichtung des Listeners für das Pausen-Icon
        buttonPauseToggle.setOnClickListener {
            // The icon toggles: with a pause running it ends the pause, otherwise it starts one.
            if (pauseStartTimeMillis != null) { // Wenn eine Pause aktiv ist -> Beenden
                endPause()
            } else { // Wenn keine Pause aktiv ist -> Starten
                // The start is kept in memory for the ticker and in preferences for restoring.
                // core-ktx's edit {} applies asynchronously by default.
                pauseStartTimeMillis = System.currentTimeMillis()
                appState.edit {
                    putLong("PauseStartTimeMillis", pauseStartTimeMillis!!)
                }
                binding.iconPauseToggle.setImageResource(R.drawable.ic_play)
                binding.Button.visibility = View.GONE
                pausenTextView.text = getString(R.string.pause_label)
                // Any queued ticks are cleared. startPauseTimer, called through startPauseTimerUI,
                // then assigns a fresh Handler to pauseTicker and posts the first tick itself.
                if (pauseTicker == null) {
                    pauseTicker = Handler(Looper.getMainLooper())
                }
                pauseTicker?.removeCallbacksAndMessages(null)
                textUhr.visibility = View.VISIBLE
                textClock.visibility = View.GONE
                buttonPauseBeenden.visibility = View.VISIBLE
                pausenTextView.visibility = View.VISIBLE
                startPauseTimerUI()
            }
        }
    }


    // 🔹 Konstanten
    private val PAUSEN_LOG_KEEP_DAYS = 90 // log-Aufbewarung in Tage

    // 🔹 UI/Status-Variablen

    // Top-Card Zustand

    // 🔹 Hilfsfunktion: erzeugt reaktives Laufzeit-Textfeld
    private fun createLaufzeitView(): TextView {
        // Builds a standalone runtime label with a generated id. applyPauseLayout adds it next to
        // the clock, and the matching stop handler must remove it again.
        val view = TextView(requireContext()).apply {
            id = View.generateViewId()
            textSize = 18f
            setTextColor(resources.getColor(R.color.primaryTextOnLight, null))
        }
        return view
    }

    // 🔹 Timer für reaktive Anzeige starten
    private fun startPauseTimer(view: TextView) {
        // The runnable posts itself again only while pauseStartTimeMillis is set, so clearing that
        // field ends the loop even if no one removes its callbacks.
        pauseTicker = Handler(Looper.getMainLooper())
        val runnable = object : Runnable {
            override fun run() {
                pauseStartTimeMillis?.let { start ->
                    val diff = System.currentTimeMillis() - start
                    // Example: 5,430,000 ms since the start gives 1 hour (integer division by
                    // 3,600,000) and 90 % 60 = 30 minutes.
                    val hours = diff / (1000 * 60 * 60)
                    val minutes = (diff / (1000 * 60)) % 60
                    view.text = getString(R.string.pause_runtime, hours.toInt(), minutes.toInt())
                    // A 30-second period means the minute shown can lag the real time by up to
                    // half a minute.
                    pauseTicker?.postDelayed(this, 30_000)//es wird idR alle 30 sec geprueft
                }
            }
        }
        // post() runs the first update right away rather than after the first 30 seconds.
        pauseTicker?.post(runnable)
    }

    // 🔹 UI-Layout für Pause aktivieren
    private fun applyPauseLayout(
        textClock: TextClock,
        textUhr: TextView,
        startArbeitszeitButton: Button,
        pauseToggleIcon: ImageView,
        pauseBeendenButton: Button,
        laufzeitView: TextView
    ) {
        // Hides every working-mode control and shows only the end-pause button. The runtime label
        // is added to the clock's parent, so that parent must be a ViewGroup.
        textClock.visibility = View.GONE
        textUhr.visibility = View.GONE
        startArbeitszeitButton.visibility = View.GONE
        pauseToggleIcon.visibility = View.GONE
        pauseBeendenButton.visibility = View.VISIBLE
        (textClock.parent as ViewGroup).addView(laufzeitView)
    }

    // 🔹 Pause wiederherstellen (z. B. nach Neustart)
    private fun restorePause(
        marqueeText: TextView,
        pauseBeendenButton: Button,
        textClock: TextClock,
        textUhr: TextView,
        startArbeitszeitButton: Button,
        pauseToggleIcon: ImageView,
        statePrefs: SharedPreferences,
        pauseStart: Long
    ) {
        // The member variant takes every view as a parameter. It shows "running since HH:mm" in
        // the marquee text and a separate runtime label, and wires the end button to
        // onRestorePauseClick.
        pauseStartTimeMillis = pauseStart

        val laufzeitView = createLaufzeitView()
        applyPauseLayout(
            textClock,
            textUhr,
            startArbeitszeitButton,
            pauseToggleIcon,
            pauseBeendenButton,
            laufzeitView
        )

        val startTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(pauseStart))
        marqueeText.text = getString(R.string.pause_laeuft_seit, startTime)

        startPauseTimer(laufzeitView)

        // A view keeps one click listener, so this replaces whatever listener the end-pause button
        // had before.
        pauseBeendenButton.setOnClickListener {
            onRestorePauseClick(
                textClock,
                laufzeitView,
                statePrefs,
                textUhr,
                startArbeitszeitButton,
                pauseToggleIcon,
                pauseBeendenButton
            )
        }
    }

    // 🔹 Wiederhergestellte Pause beenden
    private fun onRestorePauseClick(
        textClock: TextClock,
        laufzeitView: TextView,
        statePrefs: SharedPreferences,
        textUhr: TextView,
        startArbeitszeitButton: Button,
        pauseToggleIcon: ImageView,
        pauseBeendenButton: Button
    ) {
        // Reverses applyPauseLayout and clears the pause in memory and in preferences. Only a Stop
        // line is written here; the matching Start is written when a pause begins through
        // onStartPause.
        pauseTicker?.removeCallbacksAndMessages(null)

        // neues TextView entfernen
        (textClock.parent as ViewGroup).removeView(laufzeitView)

        pauseStartTimeMillis = null
        // logPauseEvent rewrites pausen_log.txt, dropping lines older than the retention window as
        // it goes.
        logPauseEvent("Stop", System.currentTimeMillis())
        statePrefs.edit().remove("PauseStartTimeMillis").apply()

        // ursprünglicher Zustand
        textClock.visibility = View.VISIBLE
        textUhr.visibility = View.VISIBLE
        startArbeitszeitButton.visibility = View.VISIBLE
        pauseToggleIcon.visibility = View.VISIBLE
        pauseBeendenButton.visibility = View.GONE

        // The pause key was removed just above, so updateDate now shows the working or idle text
        // instead of the pause text.
        updateDate(isWorking)
        // The button stays disabled for three seconds, counting "(3)", "(2)", "(1)" after the
        // given label, and is then enabled with the plain label.
        disableWithCountdown(
            startArbeitszeitButton,
            3,
            getString(com.example.trackitall.R.string.arbeitszeit_beenden)
        )
    }

    // 🔹 📌 Pause Start-Handler

    private fun onStartPause(
        statePrefs: SharedPreferences,
        marqueeText: TextView,
        pauseBeendenButton: Button,
        textClock: TextClock,
        textUhr: TextView,
        startArbeitszeitButton: Button,
        pauseToggleIcon: ImageView
    ) {
        // Unlike the toggle in setupPauseHandling, which writes both lines when the pause ends,
        // this path writes the Start line as soon as the pause begins.
        val now = System.currentTimeMillis()
        pauseStartTimeMillis = now
        // The line is written before the preference is stored; both carry the same timestamp
        // `now`.
        logPauseEvent("Start", now)
        statePrefs.edit().putLong("PauseStartTimeMillis", now).apply()

        val laufzeitView = createLaufzeitView()
        applyPauseLayout(
            textClock,
            textUhr,
            startArbeitszeitButton,
            pauseToggleIcon,
            pauseBeendenButton,
            laufzeitView
        )

        val startTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(now))
        marqueeText.text = getString(R.string.pause_laeuft_seit, startTime)

        startPauseTimer(laufzeitView)

        pauseBeendenButton.setOnClickListener {
            onStopPause(
                textClock,
                laufzeitView,
                statePrefs,
                textUhr,
                startArbeitszeitButton,
                pauseToggleIcon,
                pauseBeendenButton
            )
        }
    }

    // 🔹 Pause stoppen (neu gestartet)
    internal fun onStopPause(
        textClock: TextClock,
        laufzeitView: TextView,
        statePrefs: SharedPreferences,
        textUhr: TextView,
        startArbeitszeitButton: Button,
        pauseToggleIcon: ImageView,
        pauseBeendenButton: Button
    ) {
        // Same teardown as onRestorePauseClick: the ticker stops, the runtime label is removed,
        // the state is cleared and a Stop line is appended.
        pauseTicker?.removeCallbacksAndMessages(null)
        (textClock.parent as ViewGroup).removeView(laufzeitView)

        // Clearing the field also stops the ticker runnable from posting itself again.
        pauseStartTimeMillis = null
        statePrefs.edit().remove("PauseStartTimeMillis").apply()
        logPauseEvent("Stop", System.currentTimeMillis())

        textClock.visibility = View.VISIBLE
        textUhr.visibility = View.VISIBLE
        startArbeitszeitButton.visibility = View.VISIBLE
        pauseToggleIcon.visibility = View.VISIBLE
        pauseBeendenButton.visibility = View.GONE

        updateDate(isWorking)
        disableWithCountdown(
            startArbeitszeitButton,
            3,
            getString(com.example.trackitall.R.string.arbeitszeit_beenden)
        )
    }

    // 🔹 📌 Logging innerhalb der pausen_log.txt

    private fun logPauseEvent(eventType: String, millis: Long) {
        // Each line reads "yyyy-MM-dd; Start|Stop; HH:mm". The whole file is rewritten on every
        // call, without a trailing newline.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val datum = dateFormat.format(Date(millis))
        val uhrzeit = timeFormat.format(Date(millis))
        val logEntry = "$datum; $eventType; $uhrzeit"
        val logFile = File(requireContext().filesDir, "pausen_log.txt")
        // A missing file starts as an empty list, and writeText below creates it.
        val existingLines =
            if (logFile.exists()) logFile.readLines().toMutableList() else mutableListOf()
        // The cutoff keeps the current time of day. An entry dated exactly 90 days ago parses to
        // midnight, which lies before a cutoff of, say, 14:00, so it is dropped; an entry from 89
        // days ago is kept.
        val aufbewarungsZeitraumInTage = Calendar.getInstance()
        aufbewarungsZeitraumInTage.add(Calendar.DAY_OF_YEAR, -PAUSEN_LOG_KEEP_DAYS)
        val grenzDatum = aufbewarungsZeitraumInTage.time

        val updatedLines = existingLines.filter { line ->
            try {
                // The first field is the ISO date. Lines that fail to parse are kept by the catch
                // below rather than deleted.
                val eintragsDatum =
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(line.split(";")[0].trim())
                eintragsDatum != null && !eintragsDatum.before(grenzDatum)
            } catch (e: Exception) {
                true
            }
        }.toMutableList()
        updatedLines.add(logEntry)
        logFile.writeText(updatedLines.joinToString("\n"))
    }

    /**
     * Splits a day into work blocks: from the first Start to the first pause line, between pause
     * pairs, and from the last pause end to the first Stop. Both log files must exist, and the day
     * needs a Start and a Stop; otherwise the list is empty.
     */
    private fun generateArbeitsBloeckeForDate(date: LocalDate): List<Pair<String, String>> {
        val logDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val logFile = File(logDir, "azb_log.txt")

        val pausenFile = File(requireContext().filesDir, "pausen_log.txt")

        if (!logFile.exists()) {
            Log.w("generateArbeitsBloeckeForDate", "azb_log.txt nicht gefunden!")
            return emptyList()
        }

        if (!pausenFile.exists()) {
            Log.w("generateArbeitsBloeckeForDate", "pausen_log.txt nicht gefunden!")
            return emptyList()
        }

        // azb_log.txt stores dates as "dd.MM.yyyy", while pausen_log.txt uses the ISO form that
        // LocalDate.toString gives, so both forms are built.
        val inputFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
        val dateString = date.format(inputFormatter)
        val isoDateStr = date.toString()

        val azbLines = logFile.readLines()
        val pausenLines = pausenFile.readLines()

        // Matches the line prefix "Start; <date>" written by logEvent; the third field is the
        // time.
        val arbeitsStart = azbLines.firstOrNull { it.startsWith("Start; $dateString") }
            ?.split(";")?.getOrNull(2)?.trim()

        val arbeitsStopp = azbLines.firstOrNull { it.startsWith("Stop; $dateString") }
            ?.split(";")?.getOrNull(2)?.trim()

        if (arbeitsStart.isNullOrBlank() || arbeitsStopp.isNullOrBlank()) {
            Log.d(
                "generateArbeitsBloeckeForDate",
                "Keine gültigen Start/Stop-Zeiten für $dateString gefunden."
            )
            return emptyList()
        }

        // LocalTime.parse expects "HH:mm". A malformed time throws, and the exception reaches the
        // caller of loadAzbEntries.
        val startTime = LocalTime.parse(arbeitsStart)
        val stoppTime = LocalTime.parse(arbeitsStopp)

        // Only lines with exactly three fields are used, reduced to (event, time).
        val pausen = pausenLines
            .filter { it.startsWith(isoDateStr) }
            .mapNotNull {
                val parts = it.split(";").map { p -> p.trim() }
                if (parts.size == 3) parts[1] to parts[2] else null
            }

        // With fewer than two pause lines the loop below adds nothing, and the result is the
        // single block from start to stop.
        if (pausen.size<2)
        {
            //nur eine pause oder weniger
            Log.d("generateArbeitsBloeckeForDate","Weniger als eine vollständige Pause erkannt.")
        }

        val bloecke: MutableList<Pair<String, String>> = mutableListOf()
        var currentStart = startTime

        // Lines are paired by position, not by their Start/Stop labels. An odd last line is
        // skipped by the break.
        val maxIndex = pausen.size - 1
        //2-er schritte und nur wenn pausen->size gross genug (die div 2 in der suche)
        for (i in 0..maxIndex step 2) {
            if (i + 1 >= pausen.size) break // Sicherstellen, dass mindestens 2 Pausen existieren

            val pauseStart = LocalTime.parse(pausen[i].second)
            val pauseEnde = LocalTime.parse(pausen[i + 1].second)

            bloecke.add(currentStart.toString() to pauseStart.toString())
            currentStart = pauseEnde
        }

        // The final block runs from the last pause end, or from the work start when there were no
        // pairs, to the recorded Stop.
        bloecke.add(currentStart.toString() to stoppTime.toString())

        Log.d("generateArbeitsBloeckeForDate", "Arbeitsblöcke für $dateString: $bloecke")
        return bloecke
    }

    // 🔹 📌 Lade Einstellungen
    private suspend fun loadSettingsAsync(): Map<String, String> {
        // Moves loadSettings' file and preference reads onto the IO dispatcher.
        return withContext(Dispatchers.IO) {
            loadSettings()
        }
    }

    // ==================================================================
    // UI-Updates für manuellen Pausen-Button.
    // ==================================================================
    private fun updatePauseIconVisibility() {
        // The icon is shown only when all four conditions hold; turning off break deduction also
        // hides manual pauses.
        val prefs = requireContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        val manualPauseEnabled = prefs.getBoolean("ManualPauseEnabled", false)
        val noBreakDeduction = prefs.getBoolean("NoBreakDeduction", false)

        // Der Pausen-Button ist nur sichtbar, wenn manuelle Pausen aktiviert sind, der Pausenabzug
        // nicht abgeschaltet ist und ein noch nicht abgeschlossener Arbeitstag läuft.
        binding.iconPauseToggle.visibility =
            if (manualPauseEnabled && !noBreakDeduction && isWorking && !isWorkdayFinishedToday()) View.VISIBLE else View.GONE
    }

    // 🔹 📌 Top Card Helper
    private fun updateTopCardState() {
        // Mirrors the branch in updateUIWithLoadedData. The unfinished case also puts back the
        // real Start/Stop listener, undoing the no-op listener that a finished state sets. It does
        // not change the button text.
        if (isWorkdayFinishedToday()) {
            binding.topCard.isEnabled = false
            binding.topCard.alpha = 0.6f
            binding.Button.setOnClickListener { }
            binding.iconPauseToggle.isEnabled = false
            binding.textAbgeschlossenHinweis.visibility = View.VISIBLE
            binding.textAbgeschlossenHinweis.isSelected = true
        } else {
            binding.topCard.isEnabled = true
            binding.topCard.alpha = 1f
            binding.Button.isEnabled = true
            // Reattached on every call, so a card re-enabled after midnight reacts to taps again.
            binding.Button.setOnClickListener { handleStartStopClick() }
            binding.iconPauseToggle.isEnabled = true
            binding.textAbgeschlossenHinweis.visibility = View.GONE
        }
    }


    private lateinit var fusedLocationClient: FusedLocationProviderClient

    private fun checkAndRequestPermissions() {
        // Fine location and both storage permissions are requested together, and the result
        // arrives in the callback registered in onCreate.
        val permissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // Runs on every completed load. The system asks only for permissions not yet granted.
        permissionLauncher.launch(permissions)
    }

    // Liefert den Ort der letzten bekannten Position, sonst Koordinaten oder "-"
    @SuppressLint("MissingPermission")
    private fun getCurrentLocation(callback: (String) -> Unit) {
        // The result always comes through the callback: "-" without permission, without a last
        // known location or when the lookup fails; otherwise the locality, or "latitude,longitude"
        // when no locality is found. Without permission the callback runs synchronously; otherwise
        // it runs later from the Task listener.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                if (location != null) {
                    val geocoder = Geocoder(requireContext(), Locale.getDefault())
                    // From API 33 the geocoder answers through GeocodeListener. Older versions use
                    // the deprecated blocking call inside the success listener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        geocoder.getFromLocation(
                            location.latitude,
                            location.longitude,
                            1,
                            object : Geocoder.GeocodeListener {
                                override fun onGeocode(addresses: MutableList<Address>) {
                                    // locality can be null for some places; the coordinates are
                                    // then passed on as text.
                                    val city = addresses.firstOrNull()?.locality
                                        ?: "${location.latitude},${location.longitude}"
                                    callback(city)
                                }

                                override fun onError(errorMessage: String?) {
                                    callback("${location.latitude},${location.longitude}")
                                }
                            }
                        )
                    } else {
                        // The blocking geocoder call can throw, for example an IOException when
                        // the service is unreachable; the coordinates are then returned.
                        try {
                            @Suppress("DEPRECATION")
                            val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                            val city = addresses?.firstOrNull()?.locality ?: "${location.latitude},${location.longitude}"
                            callback(city)
                        } catch (e: Exception) {
                            Log.e("HomeFragment", "Geocoder error", e)
                            callback("${location.latitude},${location.longitude}")
                        }
                    }
                } else callback("-")
            }.addOnFailureListener { callback("-") }
        } else callback("-")
    }

    /**
     * The coroutine reloads settings and then rebuilds the list; the two lines after the launch
     * block also rebuild it at once on the calling thread, so the list is shown twice.
     */
    private fun updateSettingsAndReloadData() {
        lifecycleScope.launch {
            // Warte, bis die Settings geladen sind
            val geladeneSettings = loadSettingsAsync()
            Log.d("HomeFragment", "\uD83D\uDCE5 NEU GELADENE SETTINGS: $geladeneSettings")

            // Rufe die Datenverarbeitung erst nach dem Laden auf
            val azbEntries = loadAzbEntries()
            showAzbCards(azbEntries)
        }
        // Daten sofort neu einlesen und UI aktualisieren
        val azbEntries = loadAzbEntries()
        showAzbCards(azbEntries)
    }

    /**
     * Both files must exist. If either is missing, neither file is rewritten.
     */
    // One reload at a time: a second "azbDataUpdated" starts another load while this one rewrites
    // the file, and reading it half-written could lose the whole log.
    @Synchronized
    private fun cleanAzbLogFile() {
        // Normalizes azb_log.txt so every line is one event and each day has alternating
        // Start/Stop lines, then does the same for the location log. Both files must exist;
        // otherwise neither is touched.
        val externalDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val azbFile = File(externalDir, "azb_log.txt")
        val azbLocFile = File(requireContext().filesDir, "arbeitszeit_location_log.txt")

        if (!azbFile.exists()) {
            Log.w("HomeFragment", "\u274C azb_log.txt nicht gefunden \u2013 Bereinigung \u00FCbersprungen.")
            return
        }
        if (!azbLocFile.exists()) {
            Log.w("HomeFragment", "\u274C arbeitszeit_location_log.txt nicht gefunden \u2013 Bereinigung \u00FCbersprungen.")
            return
        }

        // === 1) AZB-Log normalisieren und nach Datum gruppieren ===
        val rawLines: List<String> = azbFile.readText()
            .replace("Start;", "\nStart;")
            .replace("Stop;", "\nStop;")
            .replace("Feiertag;", "\nFeiertag;")
            .replace("Urlaub;", "\nUrlaub;")
            .replace("Krankheit;", "\nKrankheit;")
            .replace("\u00DCberzeit;", "\n\u00DCberzeit;")
            .lines()
            .map { it.trim() }
            .filter { it.isNotEmpty() }

        // groupBy keeps first-seen order for both days and lines, so a day's lines keep their
        // order but days are regrouped. Lines with fewer than two fields land under "UNKNOWN" and
        // pass through the same checks.
        val azbLineGroups: Map<String, List<String>> = rawLines.groupBy { line ->
            val parts = line.split(";")
            if (parts.size >= 2) parts[1].trim() else "UNKNOWN"
        }

        val cleanedAzbLines: MutableList<String> = mutableListOf()

        for ((datum, zeilen) in azbLineGroups) {
            // The conflict rule drops a day completely. Example: "Urlaub; <date>; ..." plus
            // "Start; <date>; 08:00; Normal" removes both lines.
            val hatKonflikt = zeilen.any {
                it.startsWith("Feiertag;") || it.startsWith("Urlaub;") ||
                        it.startsWith("Krankheit;") || it.startsWith("\u00DCberzeit;")
            }
            val hatStartStop = zeilen.any {
                it.startsWith("Start;") || it.startsWith("Stop;")
            }

            if (hatKonflikt && hatStartStop) {
                Log.w("AZB-Korrektur", "\u26A0\uFE0F Konflikt am $datum erkannt \u2013 alle AZB-Eintr\u00E4ge entfernt")
                continue
            }

            // Only alternating lines survive. Example: Start 08:00, Start 08:05, Stop 17:00 and
            // Stop 17:10 keep only Start 08:00 and Stop 17:00; a lone trailing Start, as on a
            // running day, is kept.
            var erwarteStart = true
            for (zeile in zeilen) {
                when {
                    zeile.startsWith("Feiertag;") ||
                            zeile.startsWith("Urlaub;") ||
                            zeile.startsWith("Krankheit;") ||
                            zeile.startsWith("\u00DCberzeit;") -> {
                        cleanedAzbLines.add(zeile)
                    }
                    zeile.startsWith("Start;") && erwarteStart -> {
                        cleanedAzbLines.add(zeile)
                        erwarteStart = false
                    }
                    zeile.startsWith("Stop;") && !erwarteStart -> {
                        cleanedAzbLines.add(zeile)
                        erwarteStart = true
                    }
                    else -> {
                        Log.w("AZB-Korrektur", "\u274C Ung\u00FCltige AZB-Zeile ignoriert: $zeile")
                    }
                }
            }
        }

        // The file is rewritten with a trailing newline, so logEvent's next append starts on a
        // fresh line.
        azbFile.writeText(cleanedAzbLines.joinToString("\n") + "\n")
        Log.i("AZB-Korrektur", "\u2714\uFE0F azb_log.txt bereinigt (${cleanedAzbLines.size} g\u00FCltige Zeilen)")

        // === 2) Standort-Log einlesen und nach Datum gruppieren ===
        val standortText: String = azbLocFile.readText()
            .replace("Start;", "\nStart;")
            .replace("Stop;", "\nStop;")

        // Only lines with at least five fields count, matching the "event; date; time; category;
        // location" lines that logEvent appends.
        val standortZeilen: List<String> = standortText.lines()
            .map { it.trim() }
            .filter { it.isNotEmpty() && it.split(";").size >= 5 }

        // The second field is the date that lines are grouped by, as with azb_log.txt above.
        val groupedLocationLines: Map<String, List<String>> = standortZeilen.groupBy { zeile ->
            zeile.split(";")[1].trim()
        }

        val geocoder = Geocoder(requireContext(), Locale.getDefault())

        // The location rewrite is launched in a MainScope coroutine on the main thread. That scope
        // is not tied to the fragment, and the rewrite runs after this function has returned and
        // released its lock.
        MainScope().launch {
            // Standortzeilen je Datum auf abwechselnde Start/Stop-Paare reduzieren
            val cleanedLocationLines: MutableList<String> = mutableListOf()
            for ((_, zeilen) in groupedLocationLines) {
                var erwarteStart = true
                for (zeile in zeilen) {
                    when {
                        zeile.startsWith("Start;") && erwarteStart -> {
                            cleanedLocationLines.add(zeile)
                            erwarteStart = false
                        }
                        zeile.startsWith("Stop;") && !erwarteStart -> {
                            cleanedLocationLines.add(zeile)
                            erwarteStart = true
                        }
                        else -> {
                            Log.w("AZB-Korrektur", "\u274C Ung\u00FCltige Standort-Zeile ignoriert: $zeile")
                        }
                    }
                }
            }
            azbLocFile.writeText(cleanedLocationLines.joinToString("\n") + "\n")
        }
    }

    /**
     * Applies 90-day retention to azb_details_log.txt ("dd.MM.yyyy | ..." lines) and to
     * details_dd-MM-yyyy.txt files in azb_details.
     */
    private fun cleanAzbDetailsOlderThan(context: Context) {
        val keepDays = 90
        // The cutoff is a plain date, so an entry exactly 90 days old is not before it and is
        // kept.
        val cutoffDate = LocalDate.now().minusDays(keepDays.toLong())
        val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")

        // Bereinigung azb_details_log.txt
        val logFile = File(context.filesDir, "azb_details_log.txt")
        if (logFile.exists()) {
            // The date is the text before the first " | ". Lines whose date does not parse are
            // kept.
            val bereinigteZeilen = logFile.readLines().filter { zeile ->
                val datumTeil = zeile.split(" | ").firstOrNull()?.trim()
                try {
                    val datum = LocalDate.parse(datumTeil, formatter)
                    !datum.isBefore(cutoffDate)
                } catch (e: Exception) {
                    true // bei Fehler lieber behalten
                }
            }
            logFile.writeText(bereinigteZeilen.joinToString("\n") + "\n")
            Log.i("AutoCleanup", "\uD83D\uDCC4 azb_details_log.txt bereinigt")
        }

        // Bereinigung alter Kommentar-Dateien (details_dd-MM-yyyy.txt)
        val kommentarOrdner = File(context.filesDir, "azb_details")
        if (kommentarOrdner.exists()) {
            // listFiles() returns null when the folder cannot be read; the safe call then skips
            // the loop.
            kommentarOrdner.listFiles()?.forEach { file ->
                if (file.name.startsWith("details_") && file.name.endsWith(".txt")) {
                    val datumsString = file.name
                        .removePrefix("details_")
                        .removeSuffix(".txt")

                    try {
                        // File names use dashes ("dd-MM-yyyy"), unlike the dotted dates inside the
                        // log lines.
                        val datum = LocalDate.parse(datumsString, DateTimeFormatter.ofPattern("dd-MM-yyyy"))
                        if (datum.isBefore(cutoffDate)) {
                            file.delete()
                            Log.i("AutoCleanup", "\uD83D\uDDD1\uFE0F Kommentar-Datei gel\u00F6scht: ${file.name}")
                        }
                    } catch (e: Exception) {
                        Log.w("AutoCleanup", "\u26A0\uFE0F Ung\u00FCltiger Dateiname: ${file.name}")
                    }
                }
            }
        }
    }


    // Timestamp und Event speichern
    private fun logEvent(event: String, date: String, time: String, category: String) {
        // Each line reads "event; dd.MM.yyyy; HH:mm; category". The "; " separator with a space is
        // what the readers that split on "; " expect.
        val logEntry = "$event; $date; $time; $category"
        val azbLogFile =
            File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")

        try {
            if (!azbLogFile.exists()) {
                azbLogFile.createNewFile()
            }

            // If the file does not end in a newline, one is written first, so the new entry cannot
            // be glued onto the last line.
            val lastEntryExists = azbLogFile.length() > 0 && !azbLogFile.readText().endsWith("\n")

            // FileWriter with append = true adds to the end of the file, and use {} closes it even
            // when writing throws.
            FileWriter(azbLogFile, true).use { writer ->
                if (lastEntryExists) {
                    writer.append("\n")  // Add a newline if the last line was incomplete
                }
                writer.append(logEntry).append('\n') // Add the new entry with a newline
            }
        } catch (e: IOException) {
            Log.e("HomeFragment", "Error writing to AZB log file", e)
        }

// Aktualisiere die verbleibenden Urlaubstage, wenn das Event "Urlaub" ist
        if (event == "Urlaub") {
            // Each "Urlaub" event lowers the remaining vacation in settings_log.txt by one day.
            updateRemainingVacationDays(-1)
        }

// Standort nur für relevante Events speichern (keine Systemkategorien)
        if (category !in listOf("Feiertag", "Krankheit", "Überzeit", "Urlaub")) {
            // The lookup is asynchronous, so both location lines are written after logEvent
            // returns. Absence categories get no location.
            getCurrentLocation { location ->
                val regionLogEntry =
                    "$event; $date; $time; Location: ${location.ifEmpty { "Region: ${getCurrentRegion()}" }}"
                val regionLogFile = File(
                    requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                    "azb_geolog.txt"
                )

                try {
                    if (!regionLogFile.exists()) {
                        regionLogFile.createNewFile()
                    }
                    FileWriter(regionLogFile, true).use {
                        it.appendLine(regionLogEntry)
                    }
                    // The edit dialog and the log cleaning read the day's place from the location log.
                    File(requireContext().filesDir, "arbeitszeit_location_log.txt")
                        .appendText("$event; $date; $time; $category; $location\n")
                } catch (e: IOException) {
                    Log.e("HomeFragment", "Error writing to Region log file", e)
                }
            }
        }
    }

    /**
     * Builds the settings map from settings_log.txt, a Java Properties file whose keys have their
     * spaces escaped, falling back to the "AppSettings" preferences and then to fixed defaults per
     * key. The three boolean options come only from preferences, stored as "true"/"false".
     */
    private fun loadSettings(): Map<String, String> {
        val settingsFile = File(requireContext().filesDir, "settings_log.txt")
        val settingsProperties = Properties()
        val settings = mutableMapOf<String, String>()

        // Hier holen wir uns die SharedPreferences
        val sharedPreferences = requireContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)

        // Versuche die Datei zu laden
        try {
            // Wenn die Datei nicht existiert, verwenden wir nur SharedPreferences
            if (!settingsFile.exists()) {
                // A missing file is not an error: every key then takes its value from preferences
                // or its default.
                Log.w("HomeFragment", "⚠️ settings_log.txt existiert nicht, SharedPreferences als Fallback!")
            } else {
                // Properties.load with a UTF-8 reader decodes keys such as "Beschäftigungsgrad in
                // %" correctly.
                FileInputStream(settingsFile).use { fis ->
                    InputStreamReader(fis, Charsets.UTF_8).use { reader ->
                        settingsProperties.load(reader)
                    }
                }
                Log.d("HomeFragment", "📥 Einstellungen aus Datei geladen: $settingsProperties")
            }

            // Wenn Daten fehlen, versuche sie aus SharedPreferences zu laden
            settings["Name"] = settingsProperties.getProperty("Name", sharedPreferences.getString("Name", "") ?: "")
            settings["Vorname"] = settingsProperties.getProperty("Vorname", sharedPreferences.getString("Vorname", "") ?: "")
            settings["Personalkategorie"] = settingsProperties.getProperty(
                "Personalkategorie",
                sharedPreferences.getString("Personalkategorie", "Angestellter") ?: ""
            )
            settings["Beschäftigungsgrad in %"] = settingsProperties.getProperty(
                "Beschäftigungsgrad in %",
                sharedPreferences.getString("Beschäftigungsgrad in %", "100") ?: ""
            )
            settings["Wochenstunden laut Arbeitsvertrag"] = settingsProperties.getProperty(
                "Wochenstunden laut Arbeitsvertrag",
                sharedPreferences.getString("Wochenstunden laut Arbeitsvertrag", "40") ?: ""
            )
            settings["Urlaubstage pro Jahr"] = settingsProperties.getProperty(
                "Urlaubstage pro Jahr",
                sharedPreferences.getString("Urlaubstage pro Jahr", "30") ?: ""
            )
            settings["davon verbleibend"] = settingsProperties.getProperty(
                "davon verbleibend",
                sharedPreferences.getString("davon verbleibend", "30") ?: ""
            )
            settings["Standard-Empfänger-Email"] = settingsProperties.getProperty(
                "Standard-Empfänger-Email",
                sharedPreferences.getString("Standard-Empfänger-Email", "") ?: ""
            )
            settings["Standard-Email-Text"] = settingsProperties.getProperty(
                "Standard-Email-Text",
                sharedPreferences.getString("Standard-Email-Text", "") ?: ""
            )
            settings["maxDailyHours"] = settingsProperties.getProperty(
                "maxDailyHours",
                sharedPreferences.getString("maxDailyHours", "10") ?: ""
            )
            settings["maxWeeklyHours"] = settingsProperties.getProperty(
                "maxWeeklyHours",
                sharedPreferences.getString("maxWeeklyHours", "45") ?: ""
            )
            settings["Pausenregelungen"] = settingsProperties.getProperty(
                "Pausenregelungen",
                sharedPreferences.getString("Pausenregelungen", "6 Std. = 0.5h Pause;9 Std. = 0.75h Pause") ?: ""
            )

            val useActualEndTime = sharedPreferences.getBoolean("UseActualEndTime", true)
            val showPauseInReport = sharedPreferences.getBoolean("ShowPauseInReport", false)
            val noBreakDeduction = sharedPreferences.getBoolean("NoBreakDeduction", false)

            settings["UseActualEndTime"] = useActualEndTime.toString()
            settings["ShowPauseInReport"] = showPauseInReport.toString()
            settings["NoBreakDeduction"] = noBreakDeduction.toString()

            Log.d("HomeFragment", "✅ Erfolgreich geladene Einstellungen: $settings")

        } catch (e: Exception) {
            Log.e("HomeFragment", "❌ Fehler beim Laden der Einstellungen: ${e.message}")
        }

        // If reading fails, the map holds only the keys filled before the exception, possibly
        // none. Callers then fall back through their own ?: defaults.
        return settings
    }




    /**
     * Edits the "davon verbleibend" line of settings_log.txt by text, in the escaped form that
     * Properties stores. Example: "davon\ verbleibend=12" with days = -1 becomes "davon\
     * verbleibend=11".
     */
    private fun updateRemainingVacationDays(days: Int) {
        val settingsFile = File(context?.filesDir, "settings_log.txt")

        if (!settingsFile.exists()) {
            Log.e("HomeFragment", "Settings file does not exist")
            return
        }

        try {
            val settingsLines = settingsFile.readLines()
            val updatedLines = mutableListOf<String>()
            var updated = false

            for (line in settingsLines) {
                // Two backslashes in the Kotlin string stand for one in the file, matching how
                // Properties escapes a space in a key.
                if (line.startsWith("davon\\ verbleibend=")) {
                    // A value that is not an integer leaves the whole function, so the file is not
                    // rewritten.
                    val currentDays = line.substringAfter("=").toIntOrNull() ?: return
                    val newDays = currentDays + days
                    updatedLines.add("davon\\ verbleibend=$newDays")
                    updated = true
                } else {
                    updatedLines.add(line)
                }
            }

            // With no such line, the delta itself is appended. For example, one vacation day
            // writes "davon\ verbleibend=-1".
            if (!updated) {
                updatedLines.add("davon\\ verbleibend=$days")
            }

            // The whole file is rewritten line by line, keeping the order of the other lines.
            settingsFile.bufferedWriter().use { writer ->
                updatedLines.forEach { writer.write(it); writer.newLine() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("HomeFragment", "Error updating settings file", e)
        }
    }

    /**
     * Returns the break in hours for a day with workTime hours. Rules read "<hours> Std. =
     * <break>h Pause" separated by ";". Example: "6 Std. = 0.5h Pause;9 Std. = 0.75h Pause"
     * becomes (6.0, 0.5) and (9.0, 0.75); 8.5 hours gives 0.5, 9.0 gives 0.75, and 5.9 gives 0.0.
     */
    private fun calculateBreakTime(workTime: Double): Double {
        val settings = loadSettings()

        // The setting arrives as the string "true" or "false" from loadSettings.
        val noBreakDeduction = settings["NoBreakDeduction"]?.toBoolean() ?: false
        if (noBreakDeduction) {
            Log.d("calculateBreakTime", "🔹 Pausenabzug deaktiviert – Rückgabe: 0.0h")
            return 0.0
        }

        val breakRules = settings["Pausenregelungen"] ?: ""
        Log.d("calculateBreakTime", "📥 Geladene Pausenregelungen: $breakRules")

        // With no rules the built-in thresholds match the default rule string in loadSettings.
        if (breakRules.isEmpty()) {
            Log.e("calculateBreakTime", "⚠️ Keine gespeicherten Pausenregeln gefunden – Standardwerte setzen.")
            return when {
                workTime >= 9 -> 0.75
                workTime >= 6 -> 0.5
                else -> 0.0
            }
        }

        // Malformed parts, such as a missing " Std. = " or a number that does not parse, are
        // dropped by mapNotNull instead of failing the whole rule set.
        val parsedRules = breakRules.split(";").mapNotNull {
            val parts = it.split(" Std. = ")
            if (parts.size == 2) {
                val limit = parts[0].replace(" Std.", "").trim().toDoubleOrNull()
                val breakDuration = parts[1].replace("h Pause", "").trim().toDoubleOrNull()
                if (limit != null && breakDuration != null) Pair(limit, breakDuration) else null
            } else null
        }

        // Highest threshold first, so the largest applicable rule wins
        for ((limit, breakDuration) in parsedRules.sortedWith(BreakRuleLimitDescendingComparator())) {
            if (workTime >= limit) return breakDuration
        }
        return 0.0
    }






    /**
     * Moves an "HH:mm" end time back by the break. Example: 17:00 with a 0.75 h break is 45
     * minutes earlier, 16:15; 00:20 with 0.5 h wraps to 23:50, because only the time is formatted.
     */
    private fun subtractBreakTime(endTime: String, breakTime: Double): String {
        // Falls "Pause abziehen: Nein" gesetzt ist, gibt es keine Berechnung mehr
        val context = requireContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        val noBreakDeduction = context.getBoolean("NoBreakDeduction", false)

        if (noBreakDeduction) {
            Log.d("subtractBreakTime", "🚀 Keine Pause abgezogen, Endzeit bleibt gleich: $endTime")
            return endTime // Falls aktiviert, bleibt die Endzeit unverändert
        }

        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())

        return try {
            // A null parse result returns the end time unchanged.
            val endTimeDate = sdf.parse(endTime) ?: return endTime
            val calendar = Calendar.getInstance()
            calendar.time = endTimeDate

            // Minutes are truncated: 0.1 h gives 6 minutes, 0.75 h gives 45.
            val breakTimeInMinutes = (breakTime * 60).toInt()
            calendar.add(Calendar.MINUTE, -breakTimeInMinutes)

            val adjustedEndTime = sdf.format(calendar.time)

            adjustedEndTime
        } catch (e: ParseException) {
            Log.e("subtractBreakTime", "❌ Fehler beim Berechnen der Endzeit: $endTime", e)
            endTime // Falls Fehler, gib die originale Endzeit zurück
        }
    }



    /**
     * The category of a day is the fourth "; "-field of the first log line that contains the date
     * string, or "Normal" when no line matches or the line is short.
     */
    private fun getCategory(date: String, logEntries: List<String>): String {
        val entry = logEntries.firstOrNull { it.contains(date) }
        return entry?.split("; ")?.getOrNull(3) ?: "Normal"
    }



    /**
     * The time difference is taken in whole minutes and then divided by 60. Example: 08:00 to
     * 16:45 is 525 minutes, or 8.75 hours; a Stop before its Start, such as 22:00 to 02:00, gives
     * -4.0.
     */
    private fun calculateWorkTime(start: String, stop: String): Double {
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())  // Format of the time input

        return try {
            val startTime = sdf.parse(start) ?: return 0.0
            val stopTime = sdf.parse(stop) ?: return 0.0
            val diffInMillis = stopTime.time - startTime.time
            val diffInMinutes = diffInMillis / (1000 * 60)
            diffInMinutes / 60.0  // Return work time in hours
        } catch (e: ParseException) {
            Log.e("HomeFragment", "Error parsing time", e)
            return 0.0
        }
    }

    // MonthYearPickerDialog function that provides the selected month and year as an Int
    private fun showMonthYearPickerDialog(onMonthYearSelected: (Int, Int) -> Unit) {
        // The picker opens on the current month. Calendar months are 0-based, so the month is
        // shifted to 1–12 before it reaches the callback.
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)

        val dialog = MonthYearPickerDialog(requireContext(), { _, selectedYear, selectedMonth, _ ->
            onMonthYearSelected(selectedYear, selectedMonth + 1)  // Month is 0-indexed, so add 1
        }, year, month)

        dialog.show()
    }

    /**
     * Checks the chosen month before export: hours per day, sums per calendar week, and weekdays
     * with no entries. Without findings the PDF is built at once; otherwise a card lists them and
     * lets the user continue to the PDF or stop with a hint.
     */
    fun showPlausibilityCheckDialog(year: Int, month: Int) {
            val inbox = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")
            if (!inbox.exists()) {
                Toast.makeText(context, "Keine Arbeitszeitdaten gefunden!", Toast.LENGTH_SHORT).show()
                return
            }

            val settings = loadSettings()
            val maxDailyHours = settings["maxDailyHours"]?.toDoubleOrNull() ?: 10.0
            val maxWeeklyHours = settings["maxWeeklyHours"]?.toDoubleOrNull() ?: 45.0

            // All non-blank lines of the whole log are read, so days outside the month feed the
            // weekly sums of the weeks that overlap it.
            val lines = inbox.readLines().filter { it.isNotBlank() }
            val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

            val dailyWorkHours = mutableMapOf<String, Double>()
            val dailyWorkTimes = mutableMapOf<String, MutableList<String>>()
            val leaveHolidayDays = mutableSetOf<String>()

            lines.forEach {
                val parts = it.split("; ")
                // Only lines with exactly four "; "-fields count.
                if (parts.size == 4) {
                    val type = parts[0]
                    val date = parts[1]
                    val time = parts[2]
                    val leaveType = parts[3]

                    // A day counts as absence if its type is "Feiertag" or its category is Urlaub,
                    // Überzeit or Krankheit, so those days are not reported as missing.
                    if (type == "Feiertag") {
                        leaveHolidayDays.add(date)
                    } else if (leaveType in listOf("Urlaub", "Überzeit", "Krankheit")) {
                        leaveHolidayDays.add(date)
                    }

                    // Start and Stop times are collected per day in file order.
                    if (type == "Start" || type == "Stop") {
                        dailyWorkTimes.computeIfAbsent(date) { mutableListOf() }.add(time)
                    }
                }
            }

            // A day needs at least two times. A day with only a Start, such as today before Stop,
            // gets no hours.
            dailyWorkTimes.forEach { (date, times) ->
                if (times.size >= 2) {
                    try {
                        val start = timeFormat.parse(times.first())
                        val end = timeFormat.parse(times.last())
                        if (start != null && end != null) {
                            // Hours run from the first to the last recorded time, without any
                            // break deduction. Example: 08:00, 12:00, 12:30 and 17:00 give 9.0
                            // hours.
                            val hours = (end.time - start.time) / 1000.0 / 60 / 60
                            dailyWorkHours[date] = hours
                        }
                    } catch (e: Exception) { }
                }
            }

            // Maps a label such as "KW <n> (<Monday> - <Sunday>)" to the hours worked in that
            // week.
            val weeklyWorkHours = mutableMapOf<String, Double>()
            // The date moves back to the Monday of the week holding the 1st. That Monday may fall
            // in the previous month.
            val calendarTest = Calendar.getInstance().apply {
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month - 1)
                set(Calendar.DAY_OF_MONTH, 1)
                // With SUNDAY = 1 through SATURDAY = 7, (dayOfWeek + 5) % 7 is the number of days
                // back to Monday: Monday gives 0, Wednesday 2 and Sunday 6.
                add(Calendar.DAY_OF_MONTH, -((get(Calendar.DAY_OF_WEEK) + 5) % 7))
            }

            val usedWeeks = mutableSetOf<Int>()
            // Offsets from -2 to 6 weeks around the month's first Monday are probed. Only weeks
            // that contain a day of the chosen month are kept.
            for (weekOffset in -2..6) {
                val weekCal = calendarTest.clone() as Calendar
                weekCal.add(Calendar.WEEK_OF_YEAR, weekOffset)

                val weekEnd = weekCal.clone() as Calendar
                weekEnd.add(Calendar.DAY_OF_MONTH, 6)

                val containsTargetMonth = (0..6).any {
                    val probe = weekCal.clone() as Calendar
                    probe.add(Calendar.DAY_OF_MONTH, it)
                    probe.get(Calendar.MONTH) == month - 1 && probe.get(Calendar.YEAR) == year
                }

                // A week is counted only once it has ended by now; the running week is skipped, so
                // partial weeks do not appear.
                if (containsTargetMonth && !weekEnd.after(Calendar.getInstance())) {
                    // year * 100 + week number gives each calendar week a unique key, so
                    // overlapping probes add a week only once. The week numbering follows the
                    // default locale's calendar rules.
                    val yearWeek = weekCal.get(Calendar.YEAR) * 100 + weekCal.get(Calendar.WEEK_OF_YEAR)
                    if (yearWeek !in usedWeeks) {
                        usedWeeks.add(yearWeek)
                        var totalHours = 0.0
                        for (i in 0..6) {
                            val day = weekCal.clone() as Calendar
                            day.add(Calendar.DAY_OF_MONTH, i)
                            val dateStr = dateFormat.format(day.time)
                            // Days without hours add 0, so absence days lower the weekly sum.
                            totalHours += dailyWorkHours[dateStr] ?: 0.0
                        }
                        val label = "KW ${weekCal.get(Calendar.WEEK_OF_YEAR)} (" +
                                "${dateFormat.format(weekCal.time)} - ${dateFormat.format(weekEnd.time)})"
                        weeklyWorkHours[label] = totalHours
                    }
                }
            }

            // Every Monday to Friday of the month is checked, including days after today, so those
            // show up as missing.
            val missingWorkdays = mutableListOf<String>()
            val monthCal = Calendar.getInstance().apply {
                // Tag zuerst auf 1 setzen, damit kein Überlauf in den Folgemonat entsteht
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month - 1)
            }
            // Setting the day to 1 before the month, as the comment above says, keeps
            // getActualMaximum tied to the chosen month.
            val lastDay = monthCal.getActualMaximum(Calendar.DAY_OF_MONTH)
            for (day in 1..lastDay) {
                monthCal.set(Calendar.DAY_OF_MONTH, day)
                val dateStr = dateFormat.format(monthCal.time)
                val dayOfWeek = monthCal.get(Calendar.DAY_OF_WEEK)
                if (dayOfWeek in listOf(Calendar.SATURDAY, Calendar.SUNDAY)) continue
                // A weekday is missing when it has neither hours nor an absence.
                if (dateStr !in dailyWorkHours.keys && dateStr !in leaveHolidayDays) {
                    missingWorkdays.add(dateStr)
                }
            }

            // dailyWorkHours spans the whole log, so the warnings are limited to the chosen month
            // and year here.
            val dailyWarnings = dailyWorkHours.filter { (date, hours) ->
                val isInMonth = dateFormat.parse(date)?.let { parsed ->
                    val cal = Calendar.getInstance().apply { time = parsed }
                    cal.get(Calendar.MONTH) == month - 1 && cal.get(Calendar.YEAR) == year
                } ?: false
                isInMonth && hours > maxDailyHours
            }

            // The weekly limit comes from the "maxWeeklyHours" setting, with 45 hours as the
            // default.
            val weeklyWarnings = weeklyWorkHours.filterValues { it > maxWeeklyHours }

            // With nothing to report, no dialog appears and the export starts immediately.
            if (dailyWarnings.isEmpty() && weeklyWarnings.isEmpty() && missingWorkdays.isEmpty()) {
                generatePDF(requireContext(), year, month)
                return
            }
            // The card layout is inflated without a parent, because AlertDialog.setView attaches
            // it.
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_plausibility_card, null)
            val textMessage = view.findViewById<TextView>(R.id.textPlausibilityMessage)
            val buttonContinue = view.findViewById<Button>(R.id.buttonContinue)
            val buttonCorrect = view.findViewById<Button>(R.id.buttonCorrect)
            // Monatsnamen schöner darstellen
            val monthName = SimpleDateFormat("MMMM", Locale.GERMAN)
                .format(Calendar.getInstance().apply {
                    set(Calendar.DAY_OF_MONTH, 1)
                    set(Calendar.MONTH, month - 1)
                }.time)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.GERMAN) else it.toString() }
            // Example heading: month 3 with year Y gives "März Y", with the German month name
            // capitalized.
            val selectedMonthYear = "$monthName $year"

            val messageBuilder = StringBuilder()
            messageBuilder.append("🗓️ Plausibilitätsprüfung für $selectedMonthYear\n\n")
            if (dailyWarnings.isNotEmpty()) {
                messageBuilder.append("❌ Überschreitung täglicher Arbeitszeit:\n")
                dailyWarnings.forEach { (date, hours) ->
                    messageBuilder.append("• $date: ${"%.2f".format(hours)} Std.\n")
                }
            }
            if (weeklyWarnings.isNotEmpty()) {
                messageBuilder.append("\n❌ Überschreitung Wochenarbeitszeit:\n")
                weeklyWarnings.forEach { (kw, hours) ->
                    messageBuilder.append("• $kw: ${"%.2f".format(hours)} Std.\n")
                }
            }
            if (missingWorkdays.isNotEmpty()) {
                messageBuilder.append("\n❌ Fehlende Einträge:\n")
                missingWorkdays.forEach { messageBuilder.append("• $it\n") }
            }
            if (dailyWarnings.isEmpty() && weeklyWarnings.isEmpty() && missingWorkdays.isEmpty()) {
                messageBuilder.append("✅ Keine Unregelmäßigkeiten erkannt.")
            }
            textMessage.text = messageBuilder.toString()
            // With setCancelable(false) only the two buttons close the card.
            val dialog = AlertDialog.Builder(requireContext())
                .setView(view)
                .setCancelable(false)
                .create()

            // Transparenten Hintergrund setzen
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Continue closes the card and runs the same export as the no-findings path.
            buttonContinue.setOnClickListener {
                dialog.dismiss()
                generatePDF(requireContext(), year, month)
            }

            // Correct only closes the card and shows a hint; nothing is exported.
            buttonCorrect.setOnClickListener {
                dialog.dismiss()
                Toast.makeText(requireContext(), "Bitte AZB prüfen und manuell korrigieren.", Toast.LENGTH_SHORT).show()
            }

            dialog.show()
        }

        private fun generatePDF(context: Context, year: Int, month: Int) {
            // The coroutine runs in a new scope on the main dispatcher, separate from
            // lifecycleScope. generatePDFAsync switches to IO itself for the file work.
            CoroutineScope(Dispatchers.Main).launch {
                generatePDFAsync(context, this@HomeFragment, year, month)
            }
        }
        /**
         * Builds an ACTION_SEND intent with a PDF attachment for a mail app and shows it through
         * the system chooser.
         */
        private fun sendEmailWithPDF(pdfFile: File, emailText: String, emailAddress: String, subject: String = "Arbeitszeitbericht") {
            val emailIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, emailText)

                // FileProvider serves the file under the authority "<package>.provider"; the file
                // must lie under a path configured for that provider. The read grant flag lets the
                // receiving app open the attachment.
                val fileUri: Uri = FileProvider.getUriForFile(
                    requireContext(),
                    "${requireContext().packageName}.provider",
                    pdfFile
                )

                putExtra(Intent.EXTRA_STREAM, fileUri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // Toasts brauchen den UI-Thread
            requireActivity().runOnUiThread {
                // If no app can take the intent, startActivity throws; the catch then shows the
                // error toast.
                try {
                    startActivity(Intent.createChooser(emailIntent, "E-Mail senden..."))
                    Toast.makeText(context, "E-Mail wird vorbereitet...", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(context, "Fehler beim Senden der E-Mail.", Toast.LENGTH_SHORT).show()
                }
            }
        }
        /**
         * A missing or non-numeric value falls back to 40 hours a week.
         */
        private fun loadWeeklyHours(): Double {
            val settings = loadSettings()
            return settings["Wochenstunden laut Arbeitsvertrag"]?.toDoubleOrNull() ?: 40.0
        }


    /**
     * Chooses one of three texts for the date line, in this priority: a stored pause, then a
     * running workday, then the plain date. The parameter shadows the field of the same name.
     */
    fun updateDate(isWorking: Boolean) {
        val locale = Locale.getDefault()
        val now = Date()
        val weekdayFormat = SimpleDateFormat("EEEE", locale)
        val dateFormat    = SimpleDateFormat("dd.MM.yyyy", locale)
        val timeFormat    = SimpleDateFormat("HH:mm", locale)

        // The weekday comes from the default locale, with its first letter uppercased.
        val weekday = weekdayFormat.format(now).replaceFirstChar { it.uppercase() }
        val dateStr = dateFormat.format(now)

        val textView = binding.textViewDatum

        // Pausenstatus prüfen
        val prefs = requireContext().getSharedPreferences("AppState", Context.MODE_PRIVATE)
        // Reads the same "AppState" key that setupPauseHandling writes, so the pause text survives
        // view recreation.
        val pauseStart = prefs.getLong("PauseStartTimeMillis", -1L)

        // Pause and working texts enable the marquee by selecting the view; the idle text leaves
        // it static.
        if (pauseStart > 0) {
            val pauseTimeStr = timeFormat.format(Date(pauseStart))
            val pauseText = "⏸ Pause läuft seit: $pauseTimeStr Uhr • Arbeitszeit pausiert"
            textView.text = pauseText
            textView.isSelected = true
        } else if (isWorking) {
            val laufText = "⏺️ Arbeitszeiterfassung am $weekday, den $dateStr läuft..."
            textView.text = laufText
            textView.isSelected = true
        } else {
            textView.text = "Heute ist $weekday, der $dateStr"
            textView.isSelected = false
        }
    }



    /**
     * Copies a PDF into the cache under a fixed name for the pdf.js viewer and returns the copy's
     * path, or null when the source is missing or the copy fails.
     */
    private fun copyPdfToCacheForViewer(pdfPath: String): String? {
        val originalFile = File(pdfPath)
        if (!originalFile.exists()) {
            Log.e("WebView", "PDF existiert nicht: $pdfPath")
            return null
        }

        // The same file name is used on every call, so each preview overwrites the previous copy.
        val cacheFile = File(requireContext().cacheDir, "cached_viewer.pdf")

        return try {
            FileInputStream(originalFile).use { input ->
                FileOutputStream(cacheFile).use { output ->
                    input.copyTo(output)
                }
            }
            Log.d("WebView", "PDF erfolgreich für Viewer kopiert: ${cacheFile.absolutePath}")
            cacheFile.absolutePath
        } catch (e: IOException) {
            Log.e("WebView", "Fehler beim Kopieren der PDF für Viewer", e)
            null
        }
    }

    /**
     * Keeps a "lastUpdatedYear" line in settings_log.txt. The first run only records the current
     * year. Later, when the year has advanced, the yearly allowance is added once to the remaining
     * days. Example: Urlaubstage pro Jahr = 30 and 4 days left become 34, and a gap of several
     * years still adds 30 only once.
     */
    private fun updateVacationDaysIfNewYear() {
        val logFile = File(context?.filesDir, "settings_log.txt")
        if (!logFile.exists()) {
            Log.e("HomeFragment", "⚠️ settings_log.txt nicht gefunden – Urlaubstageprüfung übersprungen")
            return
        }

        try {
            val lines = logFile.readLines(Charsets.UTF_8)
            val updatedLines = mutableListOf<String>()

            var lastYear: Int? = null
            var urlaubstageAktuell: Int? = null

            for (line in lines) {
                when {
                    // Both values are read first, because the rewrite below needs the yearly
                    // allowance while it processes the "davon verbleibend" line.
                    line.startsWith("lastUpdatedYear=") -> lastYear = line.substringAfter("=").toIntOrNull()
                    line.startsWith("Urlaubstage\\ pro\\ Jahr=") -> urlaubstageAktuell = line.substringAfter("=").toIntOrNull()
                }
            }

            val currentYear = Calendar.getInstance().get(Calendar.YEAR)

            // No year stored yet: the line is added and the function returns without touching any
            // vacation value.
            if (lastYear == null) {
                // 🔧 Initialisierung beim allerersten App-Start: KEINE Urlaubstage erhöhen!
                // Der Jahreswert wird vor der ersten Zeile eingefügt, die kein Kommentar ist.
                var added = false
                // Lines starting with "#" are Properties comments, so the year line goes directly
                // after the leading comment block.
                for (line in lines) {
                    if (!added && !line.startsWith("#")) {
                        updatedLines.add("lastUpdatedYear=$currentYear")
                        added = true
                    }
                    updatedLines.add(line)
                }
                if (!added) {
                    updatedLines.add("lastUpdatedYear=$currentYear")
                }

                BufferedWriter(OutputStreamWriter(logFile.outputStream(), Charsets.UTF_8)).use { writer ->
                    updatedLines.forEach {
                        writer.write(it)
                        writer.newLine()
                    }
                }

                Log.i("HomeFragment", "🆕 Initialer Jahreswert gesetzt: $currentYear – keine Urlaubstage erhöht")
                return
            }

            // The same year, or an earlier one, leaves the file untouched.
            if (currentYear > lastYear) {
                // 📅 Neues Jahr: Urlaubstage aufaddieren
                for (line in lines) {
                    when {
                        line.startsWith("lastUpdatedYear=") -> updatedLines.add("lastUpdatedYear=$currentYear")
                        line.startsWith("davon\\ verbleibend=") -> {
                            // A value that does not parse counts as 0, and a missing yearly
                            // allowance adds 0. Without a "davon verbleibend" line only the year
                            // is updated.
                            val aktuellerWert = line.substringAfter("=").toIntOrNull() ?: 0
                            val neuerWert = aktuellerWert + (urlaubstageAktuell ?: 0)
                            updatedLines.add("davon\\ verbleibend=$neuerWert")
                        }
                        else -> updatedLines.add(line)
                    }
                }

                BufferedWriter(OutputStreamWriter(logFile.outputStream(), Charsets.UTF_8)).use { writer ->
                    updatedLines.forEach {
                        writer.write(it)
                        writer.newLine()
                    }
                }

                Log.i("HomeFragment", "✅ Urlaubstage für neues Jahr ($currentYear) aktualisiert")
            }
        } catch (e: Exception) {
            Log.e("HomeFragment", "❌ Fehler beim Aktualisieren der Urlaubstage", e)
        }
    }



    /**
     * Disables the button, dims it to 50 % and shows a per-second countdown after its label, then
     * restores the label, enabled state and opacity.
     */
    private fun disableWithCountdown(button: Button, seconds: Int, originalText: String) {
        button.isEnabled = false
        button.alpha = 0.5f

        var remaining = seconds
        val handler = Handler(Looper.getMainLooper())
        // The runnable posts itself again every second while remaining > 0. Example: seconds = 3
        // shows "(3)", "(2)" and "(1)" and is done three seconds after the first post.
        val runnable = object : Runnable {
            override fun run() {
                if (remaining > 0) {
                    button.text = "$originalText ($remaining)"
                    remaining--
                    handler.postDelayed(this, 1000)
                } else {
                    button.text = originalText
                    button.isEnabled = true
                    button.alpha = 1.0f
                }
            }
        }
        handler.post(runnable)
    }

    /**
     * Reports whether the internet is reachable, not just whether a network exists: the active
     * network must have the INTERNET capability, and a probe request must answer with status 204.
     * It does network I/O, so Android requires it to run off the main thread.
     */
    private fun hasInternetConnection(): Boolean {
        val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            Log.e("InternetCheck", "❌ Kein aktives Netzwerk erkannt.")
            return false
        }

        // 🌐 Jetzt gezielt auf echten Internetzugang prüfen
        return try {
            // Any status other than 204, a timeout after 1.5 seconds or an exception counts as
            // offline.
            val url = java.net.URL("https://clients3.google.com/generate_204")
            val connection = url.openConnection() as java.net.HttpURLConnection
            connection.connectTimeout = 1500
            connection.readTimeout = 1500
            connection.connect()
            // responseCode is read before disconnect, because the connection is still needed for
            // the answer.
            val success = connection.responseCode == 204
            connection.disconnect()
            Log.d("InternetCheck", "🌐 Internetstatus: $success")
            success
        } catch (e: Exception) {
            Log.e("InternetCheck", "❌ Fehler beim Internet-Test", e)
            false
        }
    }

    /**
     * A workday runs when today's lines hold more Starts than Stops. Example: two Starts and one
     * Stop give true, and one of each gives false.
     */
    private fun isWorkdayRunningToday(): Boolean {
        val azbFile = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")
        if (!azbFile.exists()) return false

        val lines = azbFile.readLines()
        var startCount = 0
        var stopCount = 0

        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))

        for (line in lines) {
            if (line.startsWith("Start") && line.contains(today)) startCount++
            if (line.startsWith("Stop") && line.contains(today)) stopCount++
        }

        // Lines are matched by prefix and by containing today's date anywhere in the line.
        return startCount > stopCount
    }

    /**
     * Today is finished once it has at least one Start and at least one Stop. Together with
     * updateTopCardState this permits only one Start/Stop pair per day through the button.
     */
    fun isWorkdayFinishedToday(): Boolean {
        val dateFormatter = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        val currentDate = dateFormatter.format(Date())

        val logFile = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")
        if (!logFile.exists()) return false

        // The date may appear anywhere in the line, but only Start and Stop lines count.
        val lines = logFile.readLines().filter { it.contains(currentDate) && (it.startsWith("Start;") || it.startsWith("Stop;")) }
        val hasStart = lines.any { it.startsWith("Start;") }
        val hasStop = lines.any { it.startsWith("Stop;") }

        // A missing log counts as not finished, so a first run allows starting.
        return hasStart && hasStop
    }



    /**
     * Each call creates a fresh AzbAdapter and layout manager.
     */
    fun showAzbCards(entries: List<AzbEntry>) {
        binding.recyclerViewAzb.adapter = AzbAdapter(entries, requireContext())
        binding.recyclerViewAzb.layoutManager = LinearLayoutManager(requireContext())
    }


    /**
     * Turns azb_log.txt into one AzbEntry per day, from a start date to today, newest first. Days
     * without lines become placeholder entries typed "Wochenende" or "Leer". Logged days outside
     * that range are left out.
     */
    private fun loadAzbEntries(): List<AzbEntry> {
        val filesDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val azbFile = File(filesDir, "azb_log.txt")
        val dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
        val entriesByDate = mutableMapOf<LocalDate, AzbEntry>()
        // Set to true when any logged day lies before the current month; it widens the listed
        // range below.
        var bisWannHabenWirEintraegeVorAktuellemMonat = false

        val today = LocalDate.now()
        val startOfMonth = today.withDayOfMonth(1)
        val prefs = requireContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        val manualPauseEnabled = prefs.getBoolean("ManualPauseEnabled", false)

        if (azbFile.exists()) {
            // Lines are grouped by their second ";"-field. A group whose date does not parse is
            // skipped with an error log.
            val lines = azbFile.readLines().filter { it.isNotBlank() }
            val grouped = lines.groupBy { line ->
                val parts = line.split(";")
                val datum = parts.getOrNull(1)?.trim()
                Log.d("AZB_LOG", "Gefundener Eintrag: $line → Datum: $datum")
                datum ?: "UNBEKANNT"
            }

            for ((datumStr, eintraege) in grouped) {
                val datum = try {
                    LocalDate.parse(datumStr, dateFormatter)
                } catch (e: Exception) {
                    Log.e("AZB_PARSE", "❌ Konnte Datum nicht parsen: '$datumStr' → übersprungen")
                    continue
                }
                // One earlier date is enough to switch to the longer range.
                if (datum.isBefore(startOfMonth)) bisWannHabenWirEintraegeVorAktuellemMonat = true

                // The first Start and the first Stop of the day are used, matching what
                // generateArbeitsBloeckeForDate reads.
                val startZeit = eintraege.firstOrNull { it.split(";")[0].trim() == "Start" }?.split(";")?.getOrNull(2)?.trim()
                val stopZeit = eintraege.firstOrNull { it.split(";")[0].trim() == "Stop" }?.split(";")?.getOrNull(2)?.trim()
                // projektId is the fourth field of the day's first Start or Stop line, which
                // logEvent fills with the category, for example "Normal".
                val projektId = eintraege.firstOrNull {
                    val aktion = it.split(";")[0].trim()
                    aktion == "Start" || aktion == "Stop"
                }?.split(";")?.getOrNull(3)?.trim()

                // Abwesenheitserkennung
                val typ = when {
                    // Absence types are checked in this order, so a day holding both Urlaub and
                    // Feiertag lines is shown as Urlaub.
                    eintraege.any { it.split(";")[0].trim() == "Urlaub" } -> "Urlaub"
                    eintraege.any { it.split(";")[0].trim() == "Krankheit" } -> "Krankheit"
                    eintraege.any { it.split(";")[0].trim() == "Feiertag" } -> "Feiertag"
                    eintraege.any { it.split(";")[0].trim() == "Überzeit" } -> "Überzeit"
                    else -> "Normal"
                }

                Log.d("AZB_PARSE", "✔️ Parsed [$datum] → Typ: $typ, Start: $startZeit, Stop: $stopZeit")

                // Hours are shown only when both times exist, so a running day has no hours.
                val stunden = if (startZeit != null && stopZeit != null) {
                    // Example: 08:00 to 16:45 is 525 minutes, shown as "8.75", or "8,75" in a
                    // German locale. A Stop before its Start gives a negative value.
                    val minuten = Duration.between(LocalTime.parse(startZeit), LocalTime.parse(stopZeit)).toMinutes()
                    String.format(Locale.getDefault(), "%.2f", minuten / 60.0)
                } else null

                val weekday = datum.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.GERMAN)

                // Work blocks are built only when manual pauses are enabled; otherwise the list
                // stays empty.
                val arbeitsBloecke = if (manualPauseEnabled) {
                    val bloecke = generateArbeitsBloeckeForDate(datum)
                    Log.d("HomeFragment", "Arbeitsblöcke für $datum: $bloecke")
                    bloecke
                } else emptyList()

                // The constructor arguments are positional; the nulls fill the fields this loader
                // does not derive.
                val entry = AzbEntry(
                    datum,
                    weekday,
                    startZeit,
                    stopZeit,
                    null,
                    stunden,
                    projektId,
                    null,
                    null,
                    typ,
                    arbeitsBloecke
                )

                entriesByDate[datum] = entry
            }
        }

        // Holds one entry for every day from the start date up to today.
        val completeList = mutableListOf<AzbEntry>()

        // Bei Einträgen vor dem aktuellen Monat ab dem Monatsersten vor drei Monaten, sonst nur der aktuelle Monat
        val startDate = if (entriesByDate.isNotEmpty()) {
            // With earlier entries the range starts on the first day of the month three months
            // back; otherwise it starts on the first day of the current month.
            if (bisWannHabenWirEintraegeVorAktuellemMonat) {
                today.minusMonths(3).withDayOfMonth(1)
            } else {
                startOfMonth
            }
        } else {
            startOfMonth
        }

        var date = startDate
        // The loop includes today. Logged future days never enter the list.
        while (!date.isAfter(today)) {
            val entry = entriesByDate[date]
            if (entry == null) {
                Log.w("AZB_BUILD", "⚠️ Kein Eintrag in parsedEntries für $date → wird als ${
                    when (date.dayOfWeek) {
                        DayOfWeek.SATURDAY, DayOfWeek.SUNDAY -> "Wochenende"
                        else -> "Leer"
                    }
                } dargestellt")
            } else {
                Log.d("AZB_BUILD", "✅ Verwende vorhandenen Eintrag für $date mit Typ=${entry.typ}")
            }

            // Placeholders carry only the date, the German weekday name and the type, with every
            // time and hour field null.
            completeList.add(entry ?: AzbEntry(
                date,
                date.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.GERMAN),
                null, null, null,
                null, null, null,
                null,
                when (date.dayOfWeek) {
                    DayOfWeek.SATURDAY, DayOfWeek.SUNDAY -> "Wochenende"
                    else -> "Leer"
                }
            ))
            date = date.plusDays(1)
        }

        // Newest first, so today's card comes first.
        return completeList.sortedByDescending { it.date }
    }

    /** Zeigt die laufende Pausendauer in textUhr an. */
    private fun startPauseTimerUI() {
        // Shows the pause runtime in the main time text rather than in an added label.
        startPauseTimer(binding.textUhr)
    }

    /** Summiert die Pausenminuten des Tages im "AppState" (Schlüssel PauseMinutes_dd.MM.yyyy). */
    private fun addPauseMinutes(context: Context, minutes: Int) {
        // Adds minutes to the running total for today. Example: pauses of 20 and 25 minutes leave
        // 45 under "PauseMinutes_<dd.MM.yyyy>".
        val state = context.getSharedPreferences("AppState", Context.MODE_PRIVATE)
        val key = "PauseMinutes_" + SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(Date())
        state.edit { putInt(key, state.getInt(key, 0) + minutes) }
    }

    /** Region des Geräts (Ländercode der Spracheinstellung), wenn kein Ort bekannt ist. */
    private fun getCurrentRegion(): String = Locale.getDefault().country.ifEmpty { "-" }

    /** Monatsbericht (Monat 1-12) als Datei, geschrieben von exportToPDF. */
    private fun exportLastThreeMonthsToPDF(context: Context, year: Int, month: Int): File =
        File(exportToPDF(year, month))

    /**
     * Erstellt den Bericht im Hintergrund, solange der Fortschrittsdialog steht, und bietet ihn
     * danach an.
     */
    private suspend fun generatePDFAsync(context: Context, fragment: HomeFragment, year: Int, month: Int) {
        // The progress dialog cannot be cancelled and stays up while exportToPDF writes the file
        // on IO. It is dismissed before the options dialog opens.
        val progress = DialogProgressPdfBinding.inflate(fragment.layoutInflater)
        val loadingDialog = AlertDialog.Builder(context).setView(progress.root).setCancelable(false).show()
        // The dispatcher is switched only for the export; the dialogs before and after it run on
        // Main.
        val pdfFile: File = withContext(Dispatchers.IO) { exportLastThreeMonthsToPDF(context, year, month) }
        loadingDialog.dismiss()
        // The first callback stores the exported path, so the email dialog uses it, and relabels
        // the export button; the cancel callback does nothing.
        showPdfCreatedDialog(context, pdfFile, { signedPdfPath ->
            // Speichere den signierten Pfad und aktiviere Download-Button
            lastSignedPdfPath = signedPdfPath
            binding.buttonExportPDF.isEnabled = true
            binding.buttonExportPDF.text = "PDF speichern"
        }, {
        })
    }

    /**
     * Nach dem Export: Vorschau in einer PDF-App, Senden über den E-Mail-Dialog (dort auch
     * Unterschrift) oder Abbrechen. onSigned erhält den Pfad, der an den E-Mail-Dialog geht.
     */
    private fun showPdfCreatedDialog(context: Context, pdfFile: File, onSigned: (String) -> Unit, onCancel: () -> Unit) {
        // The dialog title is the file name, and the PDF can be previewed in an external app.
        val options = DialogPdfOptionsBinding.inflate(LayoutInflater.from(context))
        val dialog = AlertDialog.Builder(context).setTitle(pdfFile.name).setView(options.root).create()
        // Preview leaves the dialog open, so the user can still send or cancel.
        options.btnPreview.setOnClickListener { openPdfFile(pdfFile.absolutePath) }
        // The dialog is dismissed and the path stored before the email dialog opens, because
        // showEmailDialog reads lastSignedPdfPath.
        options.btnSend.setOnClickListener {
            dialog.dismiss()
            onSigned(pdfFile.absolutePath)
            showEmailDialog(pdfFile.absolutePath)
        }
        options.btnCancel.setOnClickListener {
            dialog.dismiss()
            onCancel()
        }
        dialog.show()
    }



    /**
     * Writes the monthly report for the given month (1–12) and returns its path. Log lines of that
     * month are reduced to one entry per day with first Start, last Stop, raw hours and break. The
     * method then walks every day of the month to build the report rows and totals, and finally
     * lays out the header, the day table, the summary and the signature area.
     */
    internal fun exportToPDF(year: Int, month: Int): String {
        // Eine Zeile des Berichts
        data class DayEntry(
            val dateStr: String,
            val weekday: String,
            val start: String?,
            val stop: String?,
            val cd: String,
            val comment: String,
            val workTime: Double,
            val breakTime: Double
        )

        // Einstellungen laden
        val prefs = requireContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        // A single flag zeroes breaks everywhere: in calculateBreakTime's input, in the displayed
        // hours and in the pause column.
        val noBreakDeduction = prefs.getBoolean("NoBreakDeduction", false)
        val settings = loadSettings()
        val nachname = settings["Name"] ?: "Nachname"
        val vorname = settings["Vorname"] ?: "Vorname"
        val beschäftigungsgrad = settings["Beschäftigungsgrad in %"]?.toDoubleOrNull() ?: 100.0
        val weeklyHours = loadWeeklyHours()
        // The daily target is a fifth of the weekly hours, for example 40 / 5 = 8.0. It is
        // credited for Urlaub and Krankheit days and is not scaled by the Beschäftigungsgrad.
        val tagesSollArbeitszeit = weeklyHours / 5
        val urlaubstageJahr = settings["Urlaubstage pro Jahr"]?.toDoubleOrNull() ?: 0.0
        val davonVerbleibend = settings["davon verbleibend"]?.toDoubleOrNull() ?: 0.0
        val personalkategorie = settings["Personalkategorie"] ?: "Angestellte/r"
        val showPauseInPDF = prefs.getBoolean("ShowPauseInReport", false) && !noBreakDeduction

        // PDF-Dateiname basierend auf Namen und Monat
        lastSignedPdfPath = null // immer auf null setzen

        // The German month name goes into the file name and the header; getDaysFromPdfPath later
        // reads it back from the file name.
        val monthFormat = SimpleDateFormat("MMMM", Locale.GERMAN)
        val calendar = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.MONTH, month - 1)
        }
        val monthName = monthFormat.format(calendar.time)
        // The name has the form "AZB <Monat> <Nachname>.pdf", so a second export for the same
        // month and surname overwrites the first.
        val pdfFileName = "AZB $monthName $nachname.pdf"

        // 📂 Speicherort für die PDF-Datei
        val pdfPath = "${requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)}/$pdfFileName"
        // The file sits in the app's external Documents folder, next to azb_log.txt.
        val pdfFile = File(pdfPath)
        // PdfWriter creates or truncates the file now; document.close() at the end completes it.
        val pdfWriter = PdfWriter(pdfFile)
        val pdfDoc = PdfDocument(pdfWriter)
        val document = Document(pdfDoc)

        // 📊 Initialisierung der Variablen
        val dayEntries = mutableListOf<DayEntry>()
        // totalHours adds every non-zero day, while totalWorkHours below leaves out Feiertag and
        // Krankheit and feeds the balance.
        var totalHours = 0.0
        // Only totalWorkHours enters the balance and the "Total geleistete Stunden" line.
        var totalWorkHours = 0.0
        var totalWeekdays = 0
        val processedHolidays = mutableSetOf<String>()

        // 📂 `azb_log.txt` direkt laden
        val externalDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val logFile = File(externalDir, "azb_log.txt")
        // Maps each date to (first start, shown stop, (raw work hours, break hours)).
        val logData = mutableMapOf<String, Triple<String?, String?, Pair<Double, Double>?>>()
        val holidayData = mutableMapOf<String, String>()

        // Code "10" marks Überzeit days; their hour cells are left blank.
        val cdUeberzeit = "10"
        // Without a log, no days are added and the day table keeps only its header.
        if (logFile.exists()) {
            // Loggsatz für den ausgewählten Monat filtern
            val logEntries = logFile.readLines().filter { it.isNotBlank() }
            val monthFormatInternal = SimpleDateFormat("MM.yyyy", Locale.GERMAN)
            // Example: month 3 and year Y give "03.Y", compared with each line's date formatted as
            // "MM.yyyy".
            val selectedMonth = String.format(Locale.GERMANY, "%02d.%d", month, year)
            // Every non-blank line must have at least two "; "-fields here, because parts[1] is
            // read without a size check.
            val filteredLogEntries = logEntries.filter {
                val parts = it.split("; ")
                // The date is parsed with the German "dd.MM.yyyy" pattern and then compared as
                // month and year.
                val date = parts[1]
                val parsedDate = SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).parse(date)
                parsedDate != null && monthFormatInternal.format(parsedDate) == selectedMonth
            }

            // Einträge verarbeiten
            for (entry in filteredLogEntries) {
                val parts = entry.split("; ")
                // Lines without exactly four fields are skipped.
                if (parts.size != 4) continue

                val type = parts[0]
                val date = parts[1]
                val timestamp = parts[2]
                val timecategory = parts[3]

                // The first line seen for a date starts from no times and zero hours.
                val existingEntries = logData[date] ?: Triple(null, null, Pair(0.0, 0.0))

                when (type) {
                    "Start" -> {
                        // Start keeps the earliest time. Zero-padded "HH:mm" strings compare like
                        // times, so "08:05" < "13:00".
                        if (existingEntries.first == null || timestamp < existingEntries.first!!) {
                            logData[date] =
                                Triple(timestamp, existingEntries.second, existingEntries.third)
                        }
                    }

                    "Stop" -> {
                        // Stop keeps the latest time and recomputes the hours from the start known
                        // at that moment. A Stop seen before any Start counts from "00:00".
                        if (existingEntries.second == null || timestamp > existingEntries.second!!) {
                            // cleanAzbLogFile writes each day's Start before its Stop, so the
                            // start is normally already set.
                            val start = existingEntries.first ?: "00:00"
                            val result = calculateWorkTime(start, timestamp)
                            val workTimeRaw = result
                            // Example: Start 08:00 and Stop 17:00 give 9.0 hours raw and a
                            // 0.75-hour break under the default rules.
                            val breakTimeRaw = if (noBreakDeduction) 0.0 else calculateBreakTime(workTimeRaw)

                            val useActualEndTime = prefs.getBoolean("UseActualEndTime", true)
                            val breakTimeEffective = if (noBreakDeduction) 0.0 else breakTimeRaw
                            // With "UseActualEndTime" the printed end moves back by the break; in
                            // the example 17:00 becomes 16:15.
                            val adjustedEndTime = if (useActualEndTime) subtractBreakTime(timestamp, breakTimeEffective) else timestamp

                            logData[date] = Triple(
                                existingEntries.first,
                                adjustedEndTime,
                                Pair(workTimeRaw, breakTimeRaw) // Rohdaten speichern
                            )
                        }
                    }

                    "Urlaub", "Krankheit" -> {
                        // Absence days are credited the daily target with no times and no break,
                        // replacing anything stored for that date earlier.
                        logData[date] = Triple(
                            null,
                            null,
                            Pair(tagesSollArbeitszeit, 0.0)
                        ) // Fester Arbeitsbetrag
                    }

                    "Feiertag" -> {
                        // Only the first holiday line of a date counts. Its fourth field, such as
                        // a holiday name, becomes the row comment.
                        if (!processedHolidays.contains(date)) {
                            holidayData[date] = timecategory
                            logData[date] = Triple(null, null, Pair(0.0, 0.0))
                            processedHolidays.add(date)
                        }
                    }

                }
            }


            // 📆 Dauer des Monats berechnen
            val calendar = Calendar.getInstance().apply {
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month - 1)
                set(Calendar.DAY_OF_MONTH, 1)
            }
            // getActualMaximum gives 28 to 31 for the chosen month.
            val lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

            // 🔄 Schleife durch alle Tage eines Monats
            for (day in 1..lastDay) {
                // The day number is set each iteration on a calendar already fixed to the chosen
                // year and month.
                calendar.set(Calendar.DAY_OF_MONTH, day)
                val date = SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(calendar.time)

                // 🗓 Wochentag abrufen (z.B. „Mo“, „Di“, „Mi“)
                val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
                val isWeekend = dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY
                // The short German weekday is cut to two letters, for example "Mo" or "Di".
                val weekday = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.GERMAN)?.substring(0, 2) ?: ""

                // 📂 Daten zu diesem Tag aus `logData` abrufen
                val entry = logData[date]
                val start = entry?.first
                val stop = entry?.second

                // 🔍 Arbeits- & Pausenzeit berechnen
                val (adjustedWorkTime, breakTime) = entry?.third ?: Pair(0.0, 0.0)
                // For absence days this is the credited target; for worked days it is the raw
                // span.
                val totalWorkTime = adjustedWorkTime
                // Zero out breakTime if no-break mode is active
                val effectiveBreakTime = if (noBreakDeduction) 0.0 else breakTime
                // Berechnung der tatsächlichen Arbeitszeit für Anzeige und Summe (Gesamtzeit - Pause)
                val displayWorkTime = if (totalWorkTime == -tagesSollArbeitszeit &&
                    effectiveBreakTime == 0.0 &&
                    start == null &&
                    stop == null) {
                    -tagesSollArbeitszeit
                } else {
                    // Shown hours are the raw span minus the break. In the example that is 9.0 −
                    // 0.75 = 8.25.
                    totalWorkTime - effectiveBreakTime
                }
                // 🏷️ Kategorie des Tages bestimmen (Urlaub, Krankheit, Überzeit, Feiertag)
                val category = getCategory(date, filteredLogEntries)
                // The code column reads "1" for Urlaub, "2" for Krankheit, "10" for Überzeit and
                // stays empty otherwise.
                val cd = when (category) {
                    "Urlaub" -> "1"
                    "Krankheit" -> "2"
                    "Überzeit" -> cdUeberzeit
                    else -> ""
                }
                // The comment follows from the code; without a code, a holiday's name is used, or
                // nothing.
                val comment = when (cd) {
                    "1" -> "Urlaub/Ferien"
                    "2" -> "Krankheit"
                    cdUeberzeit -> "Überzeit"
                    else -> holidayData[date] ?: ""
                }

                // 🔄 Arbeitszeit anpassen (Feiertage ohne Arbeitszeit)
                val finalWorkTime =
                    if (category == "Feiertag") 0.0 else displayWorkTime

                // 📊 Werktage zählen (nur Mo-Fr); Feiertage zieht holidayCount ab
                if (!isWeekend) {
                    // Every Monday to Friday is counted; weekday holidays are subtracted later
                    // through holidayCount.
                    totalWeekdays++
                }

                // ✅ Gesamtstunden berechnen (nur für normale Arbeitszeiten)
                if (finalWorkTime != 0.0) {
                    // Days with 0.0 hours add nothing to either total.
                    totalHours += finalWorkTime
                    // Credited Urlaub hours count as worked, while Krankheit does not. Example:
                    // three workdays of 8.25 plus one Urlaub day of 8.0 make 32.75 worked hours.
                    if (category != "Feiertag" && category != "Krankheit") {
                        totalWorkHours += finalWorkTime
                    }
                }
                // ✅ **Eintrag speichern**
                dayEntries.add(
                    DayEntry(
                        dateStr = date,
                        weekday = weekday,
                        start = start,
                        stop = stop,
                        cd = cd,
                        comment = comment,
                        workTime = finalWorkTime,
                        breakTime = effectiveBreakTime
                    ))
            }
        }

        // Soll-Arbeitszeit für Monat berechnen
        // Feiertage an Werktagen zählen
        val holidayCount = holidayData.keys.count { dateStr ->
            val date = SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).parse(dateStr)
            // Each holiday date is parsed back to find its weekday; weekend holidays do not lower
            // the target.
            val calendar = Calendar.getInstance()
            calendar.time = date
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            // Only weekday holidays are counted.
            dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY
        }
        // Example: 40 weekly hours, 21 counted weekdays, 1 weekday holiday and 80 % give 8 × 20 ×
        // 0.8 = 128 hours. totalWeekdays counts every Monday to Friday of the month.
        val monatlicheSollArbeitszeit = (weeklyHours / 5) * (totalWeekdays - holidayCount) * (beschäftigungsgrad / 100)

        // Saldo der Monatsarbeitszeit berechnen
        val titleSaldo = totalWorkHours - monatlicheSollArbeitszeit

        // ✅ **Neuer Kopfbereich in Tabellenform**
        val headerWidths = UnitValue.createPercentArray(floatArrayOf(2f, 2f, 1f, 2f)) // 4 Spalten, Breite anpassen
        // The header is a 4-column table with widths 2:2:1:2. Its fifteen cells fill three rows of
        // four and a last row of three empty cells.
        var headerTable = Table(headerWidths).useAllAvailableWidth()

        headerTable.addCell(Cell().add(Paragraph("Name, Vorname:").setFontSize(9f).setBold())
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))
        headerTable.addCell(
            Cell().add(Paragraph("$nachname, $vorname").setFontSize(9f))
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))

        headerTable.addCell(Cell().add(Paragraph("Jahr/Monat:").setFontSize(9f).setBold())
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))
        headerTable.addCell(Cell().add(Paragraph("$year  $monthName").setFontSize(9f))
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))

        headerTable.addCell(
            Cell().add(Paragraph("Beschäftigungsgrad in %:").setFontSize(9f).setBold())
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))
        headerTable.addCell(Cell().add(Paragraph("$beschäftigungsgrad").setFontSize(9f))
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))

        headerTable.addCell(Cell().add(Paragraph("Total Std.:").setFontSize(9f).setBold())
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))
        // "Total Std." prints the monthly target, not the hours worked.
        headerTable.addCell(Cell().add(Paragraph(String.format(Locale.GERMANY, "%.2f", monatlicheSollArbeitszeit)).setFontSize(9f))
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))

        headerTable.addCell(Cell().add(Paragraph("Personalkategorie:").setFontSize(9f).setBold())
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))
        headerTable.addCell(Cell().add(Paragraph("$personalkategorie").setFontSize(9f))
            .setBorder(Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT))
        // Empty cells pad the rows so the table's borders close evenly.
        headerTable.addCell(Cell().add(Paragraph("")).setBorder(Border.NO_BORDER))
        headerTable.addCell(Cell().add(Paragraph("")).setBorder(Border.NO_BORDER))
        headerTable.addCell(Cell().add(Paragraph("")).setBorder(Border.NO_BORDER))
        headerTable.addCell(Cell().add(Paragraph("")).setBorder(Border.NO_BORDER))
        headerTable.addCell(Cell().add(Paragraph("")).setBorder(Border.NO_BORDER))
// ✅ **Äußere Linien setzen**
        headerTable.setBorder(Border.NO_BORDER) // Allgemeine Linien entfernen
        // Only the top, left and right outer lines are drawn; the day table below supplies the
        // lines underneath.
        headerTable.setBorderTop(SolidBorder(1f))     // Äußere Top-Linie
        headerTable.setBorderLeft(SolidBorder(1f))   // Äußere linke Linie
        headerTable.setBorderRight(SolidBorder(1f))  // Äußere rechte Linie
        // **Header ins Dokument einfügen**
        document.add(headerTable)

        // ✅ Tabelle mit Arbeitszeiten
// Tabellenbreiten und Einstellungen
        val tableWidths =
            UnitValue.createPercentArray(floatArrayOf(1.5f, 0.5f, 1.5f, 1.5f, 1.2f, 1.4f, 0.6f, 1.2f,2.0f))
        // The 9 columns are date, weekday, from, to, hours, running total, code, pause or
        // correction, and comment.
        var tableEbene15 = Table(tableWidths).useAllAvailableWidth()
        val headerFontSize = 9f
        val cellFontSize = 9f
        // Every row is fixed at 12 points high. calculateSignaturePosition relies on this step to
        // move the signature down for each day past the 28th.
        val cellHeight = 12f
        // The running total for the "Total" column. It adds every row, including credited
        // Krankheit hours, so it can differ from totalWorkHours.
        var totalWorkTime = 0.0  // 🔹 Variable außerhalb der Schleife definiert!

        // Header der Tabelle
        // 🗓 Tabellen-Header
        tableEbene15.addHeaderCell(Cell().add(Paragraph(" Datum").setFontSize(headerFontSize)).setBorder(
            Border.NO_BORDER).setBorderTop(SolidBorder(1f)).setBorderLeft(SolidBorder(1f)).setTextAlignment(TextAlignment.LEFT))
        // Header cells are repeated by iText on each page the table spans.
        tableEbene15.addHeaderCell(Cell().add(Paragraph("WT").setFontSize(headerFontSize)).setBorder(
            Border.NO_BORDER).setTextAlignment(TextAlignment.LEFT).setBorderTop(SolidBorder(1f)))
        tableEbene15.addHeaderCell(Cell().add(Paragraph("von").setFontSize(headerFontSize).setBold()).setBorder(
            Border.NO_BORDER).setBorderTop(SolidBorder(1f)).setTextAlignment(TextAlignment.CENTER))
        tableEbene15.addHeaderCell(Cell().add(Paragraph("bis").setFontSize(headerFontSize).setBold()).setBorder(
            Border.NO_BORDER).setBorderTop(SolidBorder(1f)).setTextAlignment(TextAlignment.CENTER))
        tableEbene15.addHeaderCell(Cell().add(Paragraph("Std.").setFontSize(headerFontSize)).setBorder(
            Border.NO_BORDER).setBorderTop(SolidBorder(1f)).setTextAlignment(TextAlignment.CENTER))
        tableEbene15.addHeaderCell(Cell().add(Paragraph("Total").setFontSize(headerFontSize)).setBorder(
            Border.NO_BORDER).setBorderTop(SolidBorder(1f)).setTextAlignment(TextAlignment.CENTER))
        tableEbene15.addHeaderCell(Cell().add(Paragraph("CD").setFontSize(headerFontSize).setBold()).setBorder(
            Border.NO_BORDER).setBorderTop(SolidBorder(1f)).setTextAlignment(TextAlignment.CENTER))
        // The eighth column is titled "Pause" only when breaks are shown and deduction is on;
        // otherwise it is "Std.-Korr.".
        val pauseHeaderText = if (showPauseInPDF) "Pause" else "Std.-Korr."
        Log.d("PDFExport", "🔍 Spaltenüberschrift: $pauseHeaderText")
        tableEbene15.addHeaderCell(Cell().add(Paragraph(pauseHeaderText).setFontSize(headerFontSize).setBold())
            .setTextAlignment(TextAlignment.CENTER).setBorder(Border.NO_BORDER).setBorderTop(SolidBorder(1f)))
        tableEbene15.addHeaderCell(Cell().add(Paragraph("Kommentar").setFontSize(headerFontSize).setBold()).setBorder(
            Border.NO_BORDER).setBorderTop(SolidBorder(1f)).setBorderRight(SolidBorder(1f)).setTextAlignment(TextAlignment.LEFT))

        // **🔄 Tagesdaten durchlaufen und Zeilen hinzufügen**
        dayEntries.forEach { dayEntry ->
            val date = dayEntry.dateStr
            val weekday = dayEntry.weekday
            val start = dayEntry.start
            val stop = dayEntry.stop
            val cd = dayEntry.cd
            val comment = dayEntry.comment
            val workTime = dayEntry.workTime
            // Example: after rows of 8.25 and 8.0 the Total column shows 16.25.
            totalWorkTime += workTime // **Jetzt verfügbar**

            // Prüfen, ob das Datum ein Wochenende ist
            val dateObject = SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).parse(date)
            // Each row's date is parsed again to shade weekends light gray in every value cell.
            val calendar = Calendar.getInstance().apply { time = dateObject }
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            val isWeekend = dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY

            // **Datum anpassen**
            val cellStyle = Cell().setTextAlignment(TextAlignment.RIGHT).setHeight(cellHeight)
                .setBorder(Border.NO_BORDER).setBorderLeft(SolidBorder(1f)) // ✅ Nur linke Linie
                .setMaxHeight(cellHeight)
                .setMinHeight(cellHeight)
                .setPaddingLeft(2f)
                .setPaddingRight(2f) // ✅ Rechter Abstand für Lesbarkeit// 🌟 **Kompakterer Abstand**
            // The date cell carries only a left border, so it joins the outer frame.
            cellStyle.add(Paragraph(date).setFontSize(cellFontSize))
            tableEbene15.addCell(cellStyle)
            tableEbene15.addCell(Cell().add(Paragraph(weekday).setFontSize(cellFontSize)).setTextAlignment(TextAlignment.LEFT).setHeight(cellHeight).setMaxHeight(
                cellHeight).setMinHeight(cellHeight)
                .setPaddingLeft(2f).setPaddingRight(2f).setBorder(Border.NO_BORDER).setBorderRight(
                    SolidBorder(1f)))

            // **Start und Stop-Zeit**
            val startCell = Cell().add(Paragraph(start ?: "").setFontSize(cellFontSize))
                .setTextAlignment(TextAlignment.CENTER).setHeight(cellHeight).setMaxHeight(
                    cellHeight).setMinHeight(cellHeight)
                .setPaddingLeft(2f).setPaddingRight(2f).setBorder(SolidBorder(1f))
            // Weekend shading applies to each value cell separately.
            if (isWeekend) startCell.setBackgroundColor(ColorConstants.LIGHT_GRAY)
            tableEbene15.addCell(startCell)

            val stopCell = Cell().add(Paragraph(stop ?: "").setFontSize(cellFontSize))
                .setTextAlignment(TextAlignment.CENTER).setHeight(cellHeight).setMaxHeight(
                    cellHeight).setMinHeight(cellHeight)
                .setPaddingLeft(2f).setPaddingRight(2f).setBorder(SolidBorder(1f))
            if (isWeekend) stopCell.setBackgroundColor(ColorConstants.LIGHT_GRAY)
            tableEbene15.addCell(stopCell)

            // Überzeit rows keep their times but leave the hours and total empty.
            val hideFirstColumns = cd == cdUeberzeit

            if (hideFirstColumns) {
                // Für Überzeit: Std. und Total leer lassen
                val blankCell1 = Cell().add(Paragraph("")).setFontSize(cellFontSize)
                    .setTextAlignment(TextAlignment.CENTER).setHeight(cellHeight)
                    .setPaddingLeft(2f).setPaddingRight(2f)
                    .setBorder(SolidBorder(1f))
                if (isWeekend) blankCell1.setBackgroundColor(ColorConstants.LIGHT_GRAY)
                tableEbene15.addCell(blankCell1)
                val blankCell2 = Cell().add(Paragraph("")).setFontSize(cellFontSize)
                    .setTextAlignment(TextAlignment.CENTER).setHeight(cellHeight)
                    .setPaddingLeft(2f).setPaddingRight(2f)
                    .setBorder(SolidBorder(1f))
                if (isWeekend) blankCell2.setBackgroundColor(ColorConstants.LIGHT_GRAY)
                tableEbene15.addCell(blankCell2)
            } else if (start == null && stop == null && cd.isEmpty() && comment.isEmpty()) {
                // Leere Zeilen: keine Start-/Stop-Zeiten, kein CD und kein Kommentar → Std. und Total leer lassen
                val blankCell1 = Cell().add(Paragraph("")).setFontSize(cellFontSize)
                    .setTextAlignment(TextAlignment.CENTER).setHeight(cellHeight)
                    .setPaddingLeft(2f).setPaddingRight(2f)
                    .setBorder(SolidBorder(1f))
                if (isWeekend) blankCell1.setBackgroundColor(ColorConstants.LIGHT_GRAY)
                tableEbene15.addCell(blankCell1)
                val blankCell2 = Cell().add(Paragraph("")).setFontSize(cellFontSize)
                    .setTextAlignment(TextAlignment.CENTER).setHeight(cellHeight)
                    .setPaddingLeft(2f).setPaddingRight(2f)
                    .setBorder(SolidBorder(1f))
                if (isWeekend) blankCell2.setBackgroundColor(ColorConstants.LIGHT_GRAY)
                tableEbene15.addCell(blankCell2)
            } else {
                // Für Arbeitszeit Einträge normale Darstellung (Std. und Total)
                val workTimeCell = Cell().add(Paragraph(String.format("%.2f", workTime)).setFontSize(cellFontSize))
                    .setTextAlignment(TextAlignment.CENTER).setHeight(cellHeight)
                    .setPaddingLeft(2f).setPaddingRight(2f)
                    .setBorder(SolidBorder(1f))
                // Hours use String.format without a locale, so the decimal separator follows the
                // device, while the summary uses Locale.GERMANY.
                if (isWeekend) workTimeCell.setBackgroundColor(ColorConstants.LIGHT_GRAY)
                tableEbene15.addCell(workTimeCell)
                // The row shows the running total after adding this day.
                val totalCell = Cell().add(Paragraph(String.format("%.2f", totalWorkTime)).setFontSize(cellFontSize))
                    .setTextAlignment(TextAlignment.CENTER).setHeight(cellHeight)
                    .setPaddingLeft(2f).setPaddingRight(2f)
                    .setBorder(SolidBorder(1f))
                if (isWeekend) totalCell.setBackgroundColor(ColorConstants.LIGHT_GRAY)
                tableEbene15.addCell(totalCell)
            }
            // **CD**
            val cdCell = Cell().add(Paragraph(cd).setFontSize(cellFontSize)).setTextAlignment(
                TextAlignment.CENTER).setHeight(cellHeight)
                .setPaddingLeft(2f).setPaddingRight(2f)
                .setBorder(SolidBorder(1f))
            if (isWeekend) cdCell.setBackgroundColor(ColorConstants.LIGHT_GRAY)
            tableEbene15.addCell(cdCell)
            // The break is shown only for days with both times and positive hours. Example: the
            // 8.25-hour day prints "0.75".
            val breakDisplay = if (showPauseInPDF && !noBreakDeduction) {
                if (dayEntry.start != null && dayEntry.stop != null && dayEntry.workTime > 0.0) {
                    String.format("%.2f", dayEntry.breakTime)
                } else {
                    ""
                }
            } else {
                ""
            }
            Log.d("PDFExport", "🔍 Pause-Spaltenwert für ${dayEntry.dateStr}: $breakDisplay")
            // An empty string keeps the cell present, so the 9-column grid stays aligned.
            val breakCell = Cell().add(Paragraph(breakDisplay)).setFontSize(cellFontSize).setTextAlignment(TextAlignment.CENTER).setHeight(cellHeight)
                .setPaddingLeft(2f).setPaddingRight(2f)
                .setBorder(SolidBorder(1f))
            if (isWeekend) breakCell.setBackgroundColor(ColorConstants.LIGHT_GRAY)
            tableEbene15.addCell(breakCell)
            // **Kommentar**
            val commentCell = Cell().add(Paragraph(comment).setFontSize(cellFontSize))
                .setTextAlignment(TextAlignment.LEFT).setHeight(cellHeight)
                .setPaddingLeft(2f).setPaddingRight(2f)
                .setBorder(SolidBorder(1f))
            if (isWeekend) commentCell.setBackgroundColor(ColorConstants.LIGHT_GRAY)
            tableEbene15.addCell(commentCell)
        }

        // ✅ Kein eigener Rahmen für die Tabelle
        tableEbene15.setBorder(Border.NO_BORDER)


        // ✅ **Tabelle ins Dokument einfügen**
        document.add(tableEbene15)

        // The summary has three equal columns: label, value, and the vacation block.
        val tableWidthsEbene1 = UnitValue.createPercentArray(floatArrayOf(1f, 1f, 1f))
        var tableEbene1 = Table(tableWidthsEbene1)
            .useAllAvailableWidth() // 🔧 Fix für Breite


        // The leading "\n" adds space between the day table and the summary.
        tableEbene1.addCell(Cell().add(Paragraph("\nSollarbeitszeit im Monat:").setFontSize(9f)).setTextAlignment(TextAlignment.RIGHT).setBorder(
            Border.NO_BORDER))
        tableEbene1.addCell(
            Cell().add(Paragraph("\n" + String.format(Locale.GERMANY, "%.2f", monatlicheSollArbeitszeit)).setFontSize(9f)).setTextAlignment(TextAlignment.LEFT)
            .setBorder(Border.NO_BORDER))
        tableEbene1.addCell(Cell().add(Paragraph("\nFerienanspruch").setFontSize(9f).setBold()).setBorder(
            Border.NO_BORDER).setBorderRight(SolidBorder(1f)))

        tableEbene1.addCell(Cell().add(Paragraph("Total geleistete Stunden:").setFontSize(9f)).setTextAlignment(TextAlignment.RIGHT).setBorder(
            Border.NO_BORDER))
        // Example: 130 hours worked against a 128-hour target gives a balance of +2.00 in the next
        // row.
        tableEbene1.addCell(
            Cell().add(Paragraph(String.format(Locale.GERMANY, "%.2f", totalWorkHours)).setFontSize(9f)).setTextAlignment(TextAlignment.LEFT)
            .setBorder(Border.NO_BORDER))
        tableEbene1.addCell(Cell().add(Paragraph("im Jahr ${urlaubstageJahr.toInt()} Tage").setFontSize(9f)).setBorder(
            Border.NO_BORDER).setBorderRight(SolidBorder(1f)))

        // Dritte Zeile: Saldo der Monatsarbeitszeit und Feriensaldo
        tableEbene1.addCell(Cell().add(Paragraph("Saldo Monatsarbeitszeit:").setFontSize(9f)).setTextAlignment(TextAlignment.RIGHT).setBorder(
            Border.NO_BORDER))
        tableEbene1.addCell(
            Cell().add(
                Paragraph(String.format(Locale.GERMANY,
                    "%.2f",
                    titleSaldo)).setFontSize(9f)
            )
                .setTextAlignment(TextAlignment.LEFT)
                .setBorder(Border.NO_BORDER)
        )
        // The remaining vacation is taken from the settings at export time, not recalculated for
        // the chosen month.
        val finalCell = Paragraph().apply {
            add(Text("Feriensaldo").setFontSize(9f).setBold())
            add(Text("\nMonatsende ${davonVerbleibend.toInt()} Tage").setFontSize(9f))
        }

        tableEbene1.addCell(
            Cell().add(finalCell)
                .setBorder(Border.NO_BORDER)
                .setBorderRight(SolidBorder(1f))
        )
        // Only the left outer line is set here; the right-hand cells draw the right line.
        tableEbene1.setBorderLeft(SolidBorder(1f)) // Linke äußere Linie
        // 🔧 **Tabelle ins PDF-Dokument einfügen**
        document.add(tableEbene1)

        // ⬇⬇⬇ Neue Unterschriftstabelle hinzufügen ⬇⬇⬇
        val tableEbeneUnter = Table(UnitValue.createPercentArray(floatArrayOf(1f, 1f)))
            .useAllAvailableWidth()

        // The employee's signature line carries today's date, not the report month.
        val aktuellesDatumUnter = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date())

        // Four leading newlines leave room above the lines, where addSignatureToPdf stamps the
        // image.
        val unterschriftenMA = Cell().add(
            Paragraph()
                .add(Text("\n\n\n\nUnterschriften:  MA:  ").setBold().setFontSize(9f))
                .add(Text("$aktuellesDatumUnter  ").setFontSize(9f))
                .add(Text("______________________").setFontSize(9f))
        ).setBorder(Border.NO_BORDER)

        // The supervisor's line is right-aligned in the second column.
        val vorgesetzte = Cell().add(
            Paragraph("\n\n\n\nVorgesete/r:     ________________________")
                .setBold()
                .setFontSize(9f)
                .setTextAlignment(TextAlignment.RIGHT)
        ).setBorder(Border.NO_BORDER)

        // Both cells go into one row of a 2-column table.
        tableEbeneUnter.addCell(unterschriftenMA)
        tableEbeneUnter.addCell(vorgesetzte)

        // Die Unterschriftstabelle ohne allgemeine Linien, mit unterer, linker und rechter Außenlinie
        tableEbeneUnter.setBorder(Border.NO_BORDER)
        // The bottom, left and right outer lines close the frame begun by the header table.
        tableEbeneUnter.setBorderBottom(SolidBorder(1f))
        tableEbeneUnter.setBorderLeft(SolidBorder(1f))
        tableEbeneUnter.setBorderRight(SolidBorder(1f))

        // The document must be closed after this add to flush and finish the file; without the
        // close, the PDF is not readable.
        document.add(tableEbeneUnter)
        // ⬆⬆⬆ Ende Unterschriftstabelle ⬆⬆⬆

        document.close()
        // The returned path is the same one that exportLastThreeMonthsToPDF wraps in a File.
        return pdfPath // 📄 PDF-Pfad zurückgeben
    }

    /**
     * Opens a PDF in an external viewer app through a content URI.
     */
    private fun openPdfFile(pdfPath: String) {
        val file = File(pdfPath)
        // The same FileProvider authority as sendEmailWithPDF, so the file must lie under a path
        // the provider is configured for.
        val uri: Uri = FileProvider.getUriForFile(
            requireContext(),
            requireContext().packageName + ".provider",
            file
        )

        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/pdf")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // Without a PDF viewer app, startActivity throws ActivityNotFoundException, which shows a
        // toast.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(requireContext(), "Keine App gefunden, um die PDF zu öffnen.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the send dialog with recipient, subject and message fields, an embedded pdf.js
     * preview, and buttons to open, sign, cancel and send. Every file lookup prefers
     * lastSignedPdfPath when that file exists.
     */
    fun showEmailDialog(pdfPath: String) {

        val builder = AlertDialog.Builder(requireContext())
        val inflater = requireActivity().layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_email, null)

        //Ein und ausklappbar
        val emailContainer: LinearLayout = dialogView.findViewById(R.id.emailFieldsContainer)
        // Tapping the header switches between the email fields and the PDF preview, so only one of
        // them is visible at a time; the arrow icon is optional in the layout.
        val toggleHeader: View = dialogView.findViewById(R.id.emailToggleHeader)
        val toggleIcon: ImageView? = dialogView.findViewById(R.id.emailToggleIcon)
        val pdfWebView: WebView = dialogView.findViewById(R.id.pdfWebView)

        // isVisible is read before the switch, so both visibilities and the arrow follow the old
        // state.
        toggleHeader.setOnClickListener {
            val isVisible = emailContainer.visibility == View.VISIBLE
            emailContainer.visibility = if (isVisible) View.GONE else View.VISIBLE
            pdfWebView.visibility = if (isVisible) View.VISIBLE else View.GONE
            toggleIcon?.setImageResource(
                if (isVisible) android.R.drawable.arrow_down_float
                else android.R.drawable.arrow_up_float
            )
        }

        //Elemente
        val emailEditText: EditText = dialogView.findViewById(R.id.emailEditText)
        // The three fields are filled from the settings below and read again on send.
        val subjectEditText: EditText = dialogView.findViewById(R.id.subjectEditText)
        val messageEditText: EditText = dialogView.findViewById(R.id.messageEditText)

        val buttonSign: Button = dialogView.findViewById(R.id.buttonSign)
        val buttonCancel: Button = dialogView.findViewById(R.id.buttonCancel)
        val buttonSend: Button = dialogView.findViewById(R.id.buttonSend)
        val openButton: Button = dialogView.findViewById(R.id.buttonOpenPdf)
        // A view holds a single click listener, so the listener set further below determines what
        // this button does.
        openButton.setOnClickListener {
            openPdfFile(pdfPath)}

        //Dateiname
        val attachmentTextView: TextView = dialogView.findViewById(R.id.attachmentTextView)
        // The label shows the name of the path passed in, even when a signed copy is later sent.
        attachmentTextView.text = getString(R.string.attachment_label, File(pdfPath).name)
        //Button öffnen
        openButton.setOnClickListener {
            // Prüfe, ob eine unterschriebene Version existiert
            val pdfToOpen = if (!lastSignedPdfPath.isNullOrBlank() && File(lastSignedPdfPath).exists()) {
                // A signed copy is opened only if its file still exists.
                lastSignedPdfPath!!
            } else {
                pdfPath // Wenn keine signierte Version existiert, verwende die normale PDF
            }
            openPdfFile(pdfToOpen)
        }

        //Standardtexte einsetzen
        val settings = loadSettings()
        // loadSettings stores "" for unset values, so these fallbacks apply only when the key is
        // missing from the map, for example after a failed settings load.
        val defaultEmail = settings["Standard-Empfänger-Email"] ?: "example@example.com"
        // The subject is the file name without ".pdf", such as "AZB <Monat> <Nachname>".
        val defaultSubject = File(pdfPath).nameWithoutExtension
        val defaultMessage = settings["Standard-Email-Text"] ?: "Hier ist Ihr Arbeitszeitbericht für den Monat."

        // The user can edit all three fields before sending.
        emailEditText.setText(defaultEmail)
        subjectEditText.setText(defaultSubject)
        messageEditText.setText(defaultMessage)


        // PDF-Viewer laden
        val pdfToLoad = if (!lastSignedPdfPath.isNullOrBlank() && File(lastSignedPdfPath).exists()) {
            // The preview follows the same signed-copy choice as the open button.
            lastSignedPdfPath!!
        } else {
            pdfPath
        }

        // The viewer reads the cached copy, not the original file.
        val pdfCachePath = copyPdfToCacheForViewer(pdfToLoad)
        if (pdfCachePath != null) {
            Log.d("EmailDialog", "PDF-Viewer lädt: file://$pdfCachePath")

            val webSettings = pdfWebView.settings
            webSettings.javaScriptEnabled = true
            webSettings.allowFileAccess = true
            webSettings.allowContentAccess = true
            webSettings.domStorageEnabled = true
            webSettings.allowFileAccessFromFileURLs = true
            webSettings.allowUniversalAccessFromFileURLs = true

            // pdf.js takes the document to show from the "file" query parameter.
            val pdfJsUrl = "file:///android_asset/pdfjs/web/viewer.html?file=file://$pdfCachePath"

            // A failed copy skips loading and shows a toast instead.
            pdfWebView.loadUrl(pdfJsUrl)
        } else {
            Log.e("EmailDialog", "Fehler: PDF konnte nicht für WebView vorbereitet werden.")
            Toast.makeText(requireContext(), "Fehler beim Laden der PDF-Datei", Toast.LENGTH_SHORT).show()
        }

        // Signing starts from pdfPath each time, so a repeated signature overwrites the same
        // "_signed.pdf" rather than stacking onto it.
        buttonSign.setOnClickListener {
            showSignatureDialog(pdfPath, pdfWebView)
        }

        //Dialog erstellen
        val dialog = builder.setView(dialogView).create()

        // Cancel only closes the dialog; any signed file stays on disk and in lastSignedPdfPath.
        buttonCancel.setOnClickListener { dialog.dismiss() }
        // The field values are read on the main thread; the network check runs on a plain
        // background Thread, and the UI work returns to the main thread through runOnUiThread.
        buttonSend.setOnClickListener {
            //Texte aus den Feldern
            val emailText = emailEditText.text.toString().trim()
            // Values are trimmed, so whitespace-only fields count as empty in the check below.
            val subjectText = subjectEditText.text.toString().trim()
            val messageText = messageEditText.text.toString().trim()

            // hasInternetConnection makes a blocking request, so it cannot run on the main thread.
            Thread {
                //Die Überprüfung der Internetverbindung erfolgt in einem separaten Thread.
                if (!hasInternetConnection()) {
                    // Without internet the dialog stays open and a non-cancelable notice appears.
                    requireActivity().runOnUiThread {
                        AlertDialog.Builder(requireContext())
                            .setTitle("Keine Internetverbindung")
                            .setMessage(
                                "Es besteht zur Zeit keine Internetverbindung, daher kann der Arbeitszeitbericht nicht versendet werden.\n\n" +
                                        "Bitte stellen Sie eine Internetverbindung her und versuchen Sie es erneut."
                            )
                            .setPositiveButton("OK") { dlg, _ -> dlg.dismiss() }
                            .setCancelable(false)
                            .show()
                    }
                    // Returns from the thread's lambda only; nothing is sent.
                    return@Thread
                }
                //Wenn verbunden, auf dem UI-Thread weiterarbeiten:
                requireActivity().runOnUiThread {
                    //Falls eine unterschriebene PDF existiert, diese verwenden
                    val pdfToSend = if (lastSignedPdfPath.isNullOrBlank() || !File(lastSignedPdfPath).exists()) {
                        // The unsigned file is sent unless a signed copy is recorded and exists.
                        pdfPath
                    } else {
                        lastSignedPdfPath!!
                    }
                    // Every field must be non-empty; otherwise a notice appears and the dialog
                    // stays open.
                    if (emailText.isNotEmpty() && subjectText.isNotEmpty() && messageText.isNotEmpty()) {
                        sendEmailWithPDF(File(pdfToSend), messageText, emailText, subjectText)
                        dialog.dismiss()
                    } else {
                        AlertDialog.Builder(requireContext())
                            .setTitle("Unvollständige Eingabe")
                            .setMessage("Bitte füllen Sie alle Felder aus, bevor Sie die E-Mail versenden.")
                            .setPositiveButton("OK") { dlg, _ -> dlg.dismiss() }
                            .show()
                    }
                }
            }.start()
        }


        // The transparent window background lets the layout's own background and corners show,
        // with 50 % dimming behind.
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.window?.setDimAmount(0.5f)
        dialog.show()

        // The width can only be set after show(), because the window attributes apply once the
        // dialog is displayed.
        val metrics = resources.displayMetrics
        // The dialog is 90 % of the screen width; the height wraps its content.
        dialog.window?.let { window ->
            val params = dialog.window?.attributes
            // Example: a 1080-pixel-wide screen gives a 972-pixel dialog.
            params?.width = (metrics.widthPixels * 0.9).toInt()
            params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = params
        }
    }


    /**
     * Shows a signature pad. Save stamps the drawing into a "_signed.pdf" copy, records its path
     * and reloads the given preview WebView with it.
     */
    private fun showSignatureDialog(pdfPath: String, pdfWebView: WebView) {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_signature, null)

        // All views come from dialog_signature and are looked up before the dialog is shown.
        val signaturePad = dialogView.findViewById<SignaturePad>(R.id.signaturePad)
        val btnSave = dialogView.findViewById<Button>(R.id.btnSave)
        val btnClear = dialogView.findViewById<Button>(R.id.btnClear)
        val signatureContainer = dialogView.findViewById<LinearLayout>(R.id.signatureContainer)
        val textHint = dialogView.findViewById<TextView>(R.id.textHint)

        //Text in der Unterschriftenbox
        textHint.text = getString(R.string.sign_here)
        textHint.setTextColor(Color.BLACK)
        textHint.textSize = 12f

        // Container erhält einen schwarzen Hintergrund,
        // die Innenfläche (ohne Padding) wird weiß
        signatureContainer.setBackgroundColor(Color.BLACK)
        // A 5-pixel padding on the black container around the white pad draws a black frame.
        signaturePad.setBackgroundColor(Color.WHITE)
        // setPadding takes pixels, so the frame's visual width depends on the screen density.
        signatureContainer.setPadding(5, 5, 5, 5)

        builder.setView(dialogView)
        val dialog = builder.create()
        // The buttons are wired after show(); they act on views of the dialog already on screen.
        dialog.show()

        // Clear wipes the pad and leaves the dialog open.
        btnClear.setOnClickListener { signaturePad.clear() }

        // The dialog closes only on success; a null result keeps it open with an error toast.
        btnSave.setOnClickListener {
            // A null result means an empty pad or a failed stamp.
            val signedPdfPath = addSignatureToPdf(pdfPath, signaturePad)
            if (signedPdfPath != null) {
                lastSignedPdfPath = signedPdfPath
                Toast.makeText(requireContext(), "Unterschrift gespeichert!", Toast.LENGTH_SHORT).show()
                dialog.dismiss()

                // The signed copy goes through the same cache copy as the first preview, replacing
                // it.
                val signedCachePath = copyPdfToCacheForViewer(signedPdfPath)
                if (signedCachePath != null) {
                    val pdfJsUrl = "file:///android_asset/pdfjs/web/viewer.html?file=file://$signedCachePath"
                    pdfWebView.loadUrl(pdfJsUrl)
                } else {
                    Log.e("SignatureDialog", "Fehler: Unterschriebene PDF konnte nicht geladen werden.")
                }
            } else {
                Toast.makeText(requireContext(), "Fehler beim Speichern der Unterschrift", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Copies the bitmap pixel by pixel, turning pixels equal to whiteThreshold transparent so only
     * the strokes cover the report. Anti-aliased edge pixels that are not exactly equal keep their
     * color.
     */
    private fun makeTransparentBitmap(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val transparentBitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint()
        paint.isAntiAlias = true

        // Only exact equality is tested; despite the name, no pixel is compared against a range.
        val whiteThreshold = -0x1

        // The loop calls getPixel and setPixel once per pixel.
        for (x in 0..<width) {
            for (y in 0..<height) {
                val pixelColor = bitmap.getPixel(x, y)

                // Any pixel that does not match keeps its original color.
                if (pixelColor == whiteThreshold) {
                    transparentBitmap.setPixel(x, y, Color.TRANSPARENT)
                } else {
                    transparentBitmap.setPixel(x, y, pixelColor)
                }
            }
        }

        return transparentBitmap
    }
    /**
     * Reads the month name from a file name of the form "AZB <Monat> <Name>.pdf" and returns its
     * day count in the current year, or 31 when the name does not match or the month is unknown.
     */
    private fun getDaysFromPdfPath(pdfPath: String): Int {
        Log.d("SignatureDebug", "📄 PDF-Dateiname: $pdfPath")

        // \p{L} accepts letters such as the "ä" in "März". Java's \w matches only ASCII letters,
        // digits and underscore, so a surname like "Müller" or one with a hyphen does not match.
        val regex = Regex("AZB (\\p{L}+) \\w+\\.pdf")
        // find() searches anywhere in the full path, so the folders before the file name do not
        // matter.
        val match = regex.find(pdfPath)

        if (match != null) {
            val monthName = match.groupValues[1]
            Log.d("SignatureDebug", "✅ Regex hat funktioniert: Gefundener Monat: $monthName")

            // The current year is used, not the report's year, so February gets 28 or 29 days
            // depending on today's year.
            val year = Calendar.getInstance().get(Calendar.YEAR)
            val monthMap = mapOf(
                "Januar" to 1, "Februar" to 2, "März" to 3, "April" to 4,
                "Mai" to 5, "Juni" to 6, "Juli" to 7, "August" to 8,
                "September" to 9, "Oktober" to 10, "November" to 11, "Dezember" to 12
            )

            // The map holds German month names only, matching the Locale.GERMAN name used in
            // exportToPDF.
            val monthValue = monthMap[monthName]

            if (monthValue != null) {
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, monthValue - 1)
                val daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

                Log.d("SignatureDebug", "✅ Erkannter Monat: $monthName ($monthValue), Jahr: $year, Tage: $daysInMonth")
                return daysInMonth
            }
        } else {
            // On no match, the 31-day default returned below applies.
            Log.e("SignatureDebug", "❌ Regex konnte keinen Monat aus dem PDF-Pfad extrahieren! Verwende Standard 31 Tage.")
        }

        // Returns 31 when the month is unknown.
        return 31 // Standardwert, falls Monat nicht erkannt wird
    }

    /**
     * Stamps the drawn signature as an image into "<name>_signed.pdf" and returns that path, or
     * null when the pad is empty or any step throws.
     */
    private fun addSignatureToPdf(pdfPath: String, signaturePad: SignaturePad): String? {
        try {
            val signatureBitmap: Bitmap? = signaturePad.signatureBitmap

            // signaturePad.isEmpty is checked as well as null, so a cleared pad does not produce a
            // blank stamp.
            if (signatureBitmap == null || signaturePad.isEmpty) {
                return null
            }

            // Transparency keeps the report's signature line visible under the strokes.
            val transparentBitmap = makeTransparentBitmap(signatureBitmap)

            // The PNG always uses the same cache name, so each save overwrites the previous one.
            val signatureFile = File(requireContext().cacheDir, "signature.png")
            val out = FileOutputStream(signatureFile)
            transparentBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()

            // The day count decides how far down the signature area sits.
            val daysInMonth = getDaysFromPdfPath(pdfPath)
            val signatureY = calculateSignaturePosition(daysInMonth)

            //Logge die berechnete Y-Position
            Log.d(
                "SignatureDebug",
                "Monat: ${getDaysFromPdfPath(pdfPath)}, Tage: $daysInMonth, Berechnete Y-Position: $signatureY"
            )

            // The original is opened read-only by PdfReader and written to a separate file, so the
            // unsigned report stays unchanged.
            val pdfReader = PdfReader(pdfPath)
            // replace changes every ".pdf" in the path, including any inside folder names.
            val outputPath = pdfPath.replace(".pdf", "_signed.pdf")
            val pdfWriter = PdfWriter(outputPath)

            // Opening with both a reader and a writer lets iText copy the existing pages and add
            // content on top of them.
            val pdfDocument = PdfDocument(pdfReader, pdfWriter)
            val document = Document(pdfDocument)

            // The image is read back from the PNG written above.
            val imageData = ImageDataFactory.create(signatureFile.absolutePath)
            val image = Image(imageData)

            // x = 170 points from the left, with y from calculateSignaturePosition, in PDF
            // coordinates measured from the bottom of the page.
            image.setFixedPosition(170f, signatureY)
            // scaleToFit keeps the aspect ratio within a 150 × 45 point box.
            image.scaleToFit(150f, 45f)

            // Adding the image and closing the document writes the signed copy.
            document.add(image)
            document.close()
            pdfDocument.close()

            // The returned path is what showSignatureDialog stores in lastSignedPdfPath.
            return outputPath

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Exceptions are printed and end up here as null, which the caller shows as an error
        // toast.
        return null
    }

    /**
     * Each day row in exportToPDF is 12 points high, so every day past the 28th pushes the
     * signature area 12 points lower. 28 days give 95, 29 give 83, 30 give 71 and 31 give 59.
     */
    private fun calculateSignaturePosition(daysInMonth: Int): Float {
        // 95 points is the y for a 28-day month, the smallest day count that getDaysFromPdfPath
        // can return.
        val baseY = 95f  //Y-Position für den 28. Tag
        val offsetPerDay = 12f  //Verschiebung pro zusätzlichem Tag

        // Fewer than 28 days would move the signature up; getDaysFromPdfPath returns between 28
        // and 31.
        return baseY - ((daysInMonth - 28) * offsetPerDay)
    }
}
