package com.example.trackitall.ui.home

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextClock
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.trackitall.R
import com.example.trackitall.databinding.FragmentHomeBinding
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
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

    private var _binding: FragmentHomeBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws,
     * because _binding is null then.
     */
    private val binding get() = _binding!!
    private var isWorking: Boolean = false
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var azbAdapter: AzbAdapter? = null
    private var pauseStartTimeMillis: Long? = null
    private var pauseTicker: Handler? = null
    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>
    private var initialLoadComplete = false
    private var backgroundLoadingJob: Job? = null
    private var cleanupJob: Job? = null
    private var lastSignedPdfPath: String? = null

    /**
     * Der Handler zum Setzen der Zeit einmal am Tag mithife des Runnables
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Einmal am Tag um 00:00 Uhr wird text im jeweiligen Tag erneuert.
     */
    private val updateDateRunnable = object : Runnable {
        override fun run() {
            updateDate(isWorking)

            // Button, TopCard und Pause-Icon aktivieren, wenn Arbeitstag nicht abgeschlossen ist
            if (!isWorkdayFinishedToday()) {
                // Undoes the disabled state from a workday that was finished before midnight, so
                // the new day can be started.
                binding.topCard.isEnabled = true
                binding.topCard.alpha = 1f
                binding.Button.isEnabled = true
                binding.iconPauseToggle.isEnabled = true
                updateTopCardState()
            }

            val now = Calendar.getInstance()
            val nextMidnight = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                // Adding one day after setting today to 00:00:00 gives the next midnight; Calendar
                // also rolls over month and year ends.
                add(Calendar.DATE, 1)
            }
            // Example: at 22:30:15 the delay is 1 h 29 min 45 s = 5,385,000 ms. The millisecond
            // field is never set to 0, so the run can land up to 999 ms after midnight.
            val delayMillis = nextMidnight.timeInMillis - now.timeInMillis
            // The runnable posts itself again, so after the first run it keeps firing once per
            // midnight until onDestroyView removes it.
            handler.postDelayed(this, delayMillis)
        }
    }

    /**
     * Die onCreate-Methode wird aufgerufen, wenn das Fragment erstellt wird. Hier werden die notwendigen Vorbereitungen getroffen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("HomeFragment", "onCreate() wird aufgerufen")

        // Berechtigungs-Launcher nur registrieren
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            val allGranted = permissions.values.all { it }
            // The location is fetched only when every requested permission is granted; the result
            // callback is empty.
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
        _binding = FragmentHomeBinding.inflate(inflater, container, false)

        // Initialisierung der grundlegenden UI-Elemente
        setupInitialUI()

        // Starte den Hintergrund-Loading-Prozess
        startBackgroundLoading()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered on the activity's fragment manager under "azbDataUpdated" and tied to
        // viewLifecycleOwner, so it is removed with the view and set again when the view is
        // recreated.
        requireActivity().supportFragmentManager.setFragmentResultListener(
            "azbDataUpdated",
            viewLifecycleOwner
        ) { _, _ ->
            Log.d("HomeFragment", "FragmentResultListener ausgelöst: azbDataUpdated – Starte Reload")
            startBackgroundLoading()
        }
    }

    /**
     * Setzt die sofort sichtbare UI vor
     */
    private fun setupInitialUI() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())

        // UI-Elemente, die sofort sichtbar sein sollen
        binding.loadingContainer.visibility = View.VISIBLE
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
        binding.Button.setOnClickListener {
            handleStartStopClick()
        }

        binding.buttonExportPDF.setOnClickListener {
            showMonthYearPickerDialog { month, year ->
                val pdfFile: File = exportLastThreeMonthsToPDF(requireContext(), month, year)
                showPdfCreatedDialog(requireContext(), pdfFile, { signedPdfPath ->
                    // Speichere den signierten Pfad und aktiviere Download-Button
                    lastSignedPdfPath = signedPdfPath
                    // The export button is enabled again and relabelled once a signed PDF path is
                    // available.
                    binding.buttonExportPDF.isEnabled = true
                    binding.buttonExportPDF.text = "PDF speichern"
                }, {
                })
            }
        }
    }

    /**
     * Hintergrundladevorgänge
     */
    private fun startBackgroundLoading() {
        // Cancelt vorherige Jobs falls vorhanden
        backgroundLoadingJob?.cancel()

        // Work runs on IO; every view access inside goes through withContext(Dispatchers.Main).
        // The previous job is cancelled first, so repeated reloads from the result listener do not
        // overlap.
        backgroundLoadingJob = lifecycleScope.launch(Dispatchers.IO) {
            try {
                updateLoadingText("Bereinige Logdateien...")
                cleanAzbLogFile()

                updateLoadingText("Aktualisiere Urlaubstage...")
                updateVacationDaysIfNewYear()

                updateLoadingText("Lade Arbeitszeitdaten...")
                // AzbEntries laden
                val entries = loadAzbEntries()

                // UI-Update auf dem Main-Thread
                withContext(Dispatchers.Main) {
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
        withContext(Dispatchers.Main) {
            binding.loadingText.text = text
        }
    }

    /**
     * Zeigt die geladenen AzbEntry-Objekte in der RecyclerView an und aktualisiert den Zustand der Oberfläche.
     */
    private fun updateUIWithLoadedData(entries: List<AzbEntry>) {
        // Lade-Animation ausblenden
        binding.loadingContainer.visibility = View.GONE

        // RecyclerView anzeigen und Daten setzen
        binding.recyclerViewAzb.visibility = View.VISIBLE
        showAzbCards(entries)

        // Arbeitsstatus ermitteln
        isWorking = isWorkdayRunningToday()

        // ==================================================================
        // UI-Updates mit Einzel-Views
        // ==================================================================
        if (isWorkdayFinishedToday()) {
            // Aktualisiere die Hauptplakette manuell
            binding.topCard.isEnabled = false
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

        // ==================================================================
        // UI-Updates für manuellen Pausen-Button.
        // ==================================================================
        val prefs = requireContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        val manualPauseEnabled = prefs.getBoolean("ManualPauseEnabled", false)
        val noBreakDeduction = prefs.getBoolean("NoBreakDeduction", false)

        // Der Pausen-Button ist nur sichtbar, wenn manuelle Pausen aktiviert sind, der Pausenabzug
        // nicht abgeschaltet ist und ein noch nicht abgeschlossener Arbeitstag läuft.
        binding.iconPauseToggle.visibility =
            if (manualPauseEnabled && !noBreakDeduction && isWorking && !isWorkdayFinishedToday()) View.VISIBLE else View.GONE
        // Methoden rund um die Pause einleiten.
        setupPauseHandling()

        // Datum und Zeit starten
        updateDate(isWorking)
        // Runs once right away, which also schedules the first midnight run.
        updateDateRunnable.run() // Startet den täglichen Runnable.

        // Permission-Check
        checkAndRequestPermissions()

        // Set last; handleStartStopClick ignores clicks until then, so isWorking has been read
        // from stored data.
        initialLoadComplete = true
    }

    /**
     * Hier wird ein Fehler geliefert, falls die Initialisierung nicht verläuft.
     */
    private fun showErrorState() {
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
        // Ignores clicks before the first load, while isWorking may not yet match the stored
        // entries.
        if (!initialLoadComplete) return

        val currentTime =
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        val currentDate =
            SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date())

        if (isWorking) {
            binding.Button.text = getString(R.string.arbeitszeit_starten)
            logEvent("Stop", currentDate, currentTime, "Normal")
        } else {
            binding.Button.text = getString(R.string.arbeitszeit_beenden)
            logEvent("Start", currentDate, currentTime, "Normal")
        }

        // Flipped after logging, so the old value decides whether "Start" or "Stop" is written.
        isWorking = !isWorking

        // Aktualisiere die Anzeige im Hintergrund
        lifecycleScope.launch(Dispatchers.IO) {
            // Reloads all entries to refresh the cards without touching the loading overlay.
            val entries = loadAzbEntries()
            withContext(Dispatchers.Main) {
                showAzbCards(entries)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Laufenden Cleanup-Job abbrechen
        cleanupJob?.cancel()

        // Entferne Callbacks
        handler.removeCallbacks(updateDateRunnable)
        // Callbacks are removed first because updateDateRunnable reads binding, which is null from
        // here on.
        _binding = null
    }

    // =================================================================================================

    /**
     * Richtet die Event-Handler für den Pausenvorgang ein.
     * Nutzt ein allgemeines Schlüssel-Wert-Paar ("PauseStartTimeMillis"), um den Zustand aller Pausenarten zu speichern.
     */
    private fun setupPauseHandling() {
        // "AppState" holds the running pause and is a different preferences file from
        // "AppSettings", which holds the pause options.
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
            pausenTextView.text = getString(R.string.pause_label)
            pausenTextView.visibility = View.VISIBLE
            textClock.visibility = View.GONE
            textUhr.visibility = View.VISIBLE
            buttonStartWork.visibility = View.GONE
            buttonPauseToggle.visibility = View.GONE
            buttonPauseBeenden.visibility = View.VISIBLE
            pauseStartTimeMillis = pauseStart
            startPauseTimerUI()

            // Direkter Listener für den "Pause beenden" Button
            buttonPauseBeenden.setOnClickListener {
                // Dies ist derselbe Code, der von buttonPauseToggle ausgeführt wird, wenn eine Pause aktiv ist
                if (pauseStartTimeMillis != null) {
                    // Reads the start from preferences, not the field. If the key is missing, 0 is
                    // used and the duration becomes the full epoch time.
                    val pauseStartStored = appState.getLong("PauseStartTimeMillis", 0L)
                    val pauseEnd = System.currentTimeMillis()
                    val duration = pauseEnd - pauseStartStored
                    val durationMinutes = (duration / 1000 / 60).toInt()
                    val timeFormat = SimpleDateFormat("HH:mm", Locale.GERMAN)
                    val startStr = timeFormat.format(pauseStartStored)
                    val endStr = timeFormat.format(pauseEnd)
                    val dateStr = SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(Date())
                    // A pause is logged only when it ends, as a Start/Stop pair of type "Pause"
                    // with the end date.
                    logEvent("Start", dateStr, startStr, "Pause")
                    logEvent("Stop", dateStr, endStr, "Pause")
                    addPauseMinutes(requireContext(), durationMinutes)
                    // Removing the key keeps the check in setupPauseHandling from restoring this
                    // finished pause.
                    appState.edit().remove("PauseStartTimeMillis").apply()
                    pauseTicker?.removeCallbacksAndMessages(null)
                    pauseTicker = null
                    pauseStartTimeMillis = null
                    binding.Button.visibility = View.VISIBLE
                    binding.iconPauseToggle.visibility = View.VISIBLE
                    binding.iconPauseToggle.setImageResource(R.drawable.ic_pause)
                    buttonPauseBeenden.visibility = View.GONE
                    textUhr.visibility = View.GONE
                    pausenTextView.visibility = View.GONE
                    textClock.visibility = View.VISIBLE
                }
            }
        }

        // Prüft beim Einrichten, ob eine Pause bereits läuft.
        val pauseStartTime = appState.getLong("PauseStartTimeMillis", -1L)
        // The stored start is read with -1 as the default; a value above 0 means a pause was
        // running when the view was last destroyed, and its display is restored.
        if (pauseStartTime > 0) {
            restorePause(pauseStartTime)
        }

        // Einrichtung des Listeners für das Pausen-Icon
        buttonPauseToggle.setOnClickListener {
            // The in-memory field decides whether to end or start a pause; the stored key supplies
            // the start time when ending.
            if (pauseStartTimeMillis != null) { // Wenn eine Pause aktiv ist -> Beenden
                // Logik zum Beenden der Pause.
                val pauseStart = appState.getLong("PauseStartTimeMillis", 0L)
                val pauseEnd = System.currentTimeMillis()
                val durationMs = pauseEnd - pauseStart
                // Integer division rounds down. Example: 12:05:00 to 12:47:59 is 2,579,000 ms,
                // which counts as 42 minutes; a pause under 60 s adds 0.
                val durationMinutes = (durationMs / 1000 / 60).toInt()
                val startTime = SimpleDateFormat("HH:mm", Locale.GERMAN).format(pauseStart)
                val endTime = SimpleDateFormat("HH:mm", Locale.GERMAN).format(pauseEnd)
                val dateNow = SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(Date())
                logEvent("Start", dateNow, startTime, "Pause")
                logEvent("Stop", dateNow, endTime, "Pause")
                addPauseMinutes(requireContext(), durationMinutes)
                appState.edit().remove("PauseStartTimeMillis").apply()
                pauseTicker?.removeCallbacksAndMessages(null)
                pauseTicker = null
                pauseStartTimeMillis = null
                binding.Button.visibility = View.VISIBLE
                binding.iconPauseToggle.visibility = View.VISIBLE
                binding.iconPauseToggle.setImageResource(R.drawable.ic_pause)
                buttonPauseBeenden.visibility = View.GONE
                textUhr.visibility = View.GONE
                pausenTextView.visibility = View.GONE
                textClock.visibility = View.VISIBLE
            } else { // Wenn keine Pause aktiv ist -> Starten
                pauseStartTimeMillis = System.currentTimeMillis()
                // Stored so that restorePause can pick up a running pause after the view is
                // recreated.
                appState.edit {
                    putLong("PauseStartTimeMillis", pauseStartTimeMillis!!)
                }
                binding.iconPauseToggle.setImageResource(R.drawable.ic_play)
                binding.Button.visibility = View.GONE
                pausenTextView.text = getString(R.string.pause_label)
                if (pauseTicker == null) {
                    pauseTicker = Handler(Looper.getMainLooper())
                }
                // Clears pending ticks so that starting a pause again does not run two timers on
                // the same handler.
                pauseTicker?.removeCallbacksAndMessages(null)
                textUhr.visibility = View.VISIBLE
                textClock.visibility = View.GONE
                buttonPauseBeenden.visibility = View.VISIBLE
                pausenTextView.visibility = View.VISIBLE
                startPauseTimerUI()
            }
        }
    }
}
