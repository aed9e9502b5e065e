/*
 * Records trips: a button press starts a trip from the typed place, odometer reading, purpose,
 * full-time flag and private/commercial switch, and the next press ends the newest trip. Each
 * start and stop is appended as a semicolon-separated line to a log file in the app's external
 * documents folder, and on view creation the list is rebuilt from that file by pairing Stop lines
 * with Start lines by id. The start time is also kept in shared preferences so that a trip in
 * progress survives a restart, and isTraveling, startTime and that preference must change
 * together. The location button checks permission, takes one location fix, reverse-geocodes it to
 * a city name and then unregisters.
 */
package com.example.trackitall.ui.slideshow

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.trackitall.R

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

class SlideshowFragment : Fragment(), LocationListener {

    private lateinit var editTextStartOrt: EditText
    private lateinit var buttonUseLocation: ImageButton
    private lateinit var editTextKilometerstand: EditText
    private lateinit var editTextZweck: EditText
    private lateinit var buttonReisezeitStarten: Button
    private lateinit var toggleButtonVolleZeit: ToggleButton
    private lateinit var recyclerViewReisezeiten: RecyclerView
    private lateinit var locationManager: LocationManager
    private lateinit var reisezeitAdapter: ReisezeitAdapter
    /**
     * The adapter holds this same list instance, so every change here must be followed by a notify
     * call. Index 0 is always the newest trip, and it is the one that stop mode completes.
     */
    private val reisezeitenList = mutableListOf<Reisezeit>()
    /**
     * True between a start press and a stop press. It is flipped at the end of
     * handleReisezeitButtonClick, restored by checkForOngoingTravel and reset when the open trip
     * is deleted.
     */
    private var isTraveling = false
    /**
     * Holds the rounded start of the open trip. Whenever isTraveling is true, calculateDuration
     * needs this to be non-null.
     */
    private var startTime: Date? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_slideshow, container, false)

        // Initialize UI components
        editTextStartOrt = root.findViewById(R.id.editTextStartOrt)
        buttonUseLocation = root.findViewById(R.id.buttonUseLocation)
        editTextKilometerstand = root.findViewById(R.id.editTextKilometerstand)
        editTextZweck = root.findViewById(R.id.editTextZweck)
        buttonReisezeitStarten = root.findViewById(R.id.buttonReisezeitStarten)
        toggleButtonVolleZeit = root.findViewById(R.id.toggleButtonVolleZeit)
        recyclerViewReisezeiten = root.findViewById(R.id.recyclerViewReisezeiten)
        // Stored so that requestLocation can register this fragment and onLocationChanged can
        // unregister it.
        locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Initialize RecyclerView and its adapter
        reisezeitAdapter = ReisezeitAdapter(reisezeitenList, requireContext()) { reisezeit ->
            deleteReisezeit(reisezeit)
        }
        recyclerViewReisezeiten.adapter = reisezeitAdapter

        // Add a SpacingItemDecoration with a space of 16
        val spacingInPixels = 16
        // The value 16 is passed unchanged to SpacingItemDecoration.
        recyclerViewReisezeiten.addItemDecoration(SpacingItemDecoration(spacingInPixels))

        // Ensure horizontal scrolling is enabled
        recyclerViewReisezeiten.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

        buttonUseLocation.setOnClickListener {
            checkLocationPermission()
        }

        buttonReisezeitStarten.setOnClickListener {
            handleReisezeitButtonClick()
        }

        // Initialize and handle the reiseTyp Switch
        val switchReiseTyp = root.findViewById<Switch>(R.id.switchReiseTyp)
        val textViewPrivat = root.findViewById<TextView>(R.id.textViewPrivat)
        val textViewGewerblich = root.findViewById<TextView>(R.id.textViewGewerblich)

        // OnCheckedChangeListener to handle color changes for labels based on switch state
        switchReiseTyp.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                textViewGewerblich.setTextColor(ContextCompat.getColor(requireContext(), R.color.activeColor)) // Aktive Farbe
                textViewPrivat.setTextColor(ContextCompat.getColor(requireContext(), R.color.inactiveColor)) // Inaktive Farbe
            } else {
                textViewPrivat.setTextColor(ContextCompat.getColor(requireContext(), R.color.activeColor)) // Aktive Farbe
                textViewGewerblich.setTextColor(ContextCompat.getColor(requireContext(), R.color.inactiveColor)) // Inaktive Farbe
            }
        }

        // Entries from the log file replace those in reisezeitenList, which the adapter already
        // holds and which outlives a recreated view.
        loadReisezeitenFromFile()
        // This runs after loading so that the restored stop mode finds the open trip at the front
        // of the sorted list.
        checkForOngoingTravel()

        return root
    }


    /**
     * With fine location granted, requestLocation runs at once. Otherwise fine and coarse location
     * are requested together from the activity with request code 1.
     */
    private fun checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            requestLocation()
        } else {
            // When a rationale should be shown, a toast explains the permission request that
            // follows on this click.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(
                    requireContext(),
                    "Location permission is needed to get your current location.",
                    Toast.LENGTH_LONG
                ).show()
            }
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                1
            )
        }
    }

    /**
     * Each enabled provider is registered with a minimum of 10000 ms and 5 m between updates.
     * Whichever provider delivers first ends both registrations in onLocationChanged. With neither
     * enabled, location settings are opened instead.
     */
    private fun requestLocation() {
        try {
            val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

            if (isGpsEnabled) {
                Log.d("SlideshowFragment", "Requesting location updates from GPS provider.")
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 5f, this)
            }
            if (isNetworkEnabled) {
                Log.d("SlideshowFragment", "Requesting location updates from Network provider.")
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 5f, this)
            }
            if (!isGpsEnabled && !isNetworkEnabled) {
                Toast.makeText(requireContext(), "No location provider enabled", Toast.LENGTH_SHORT).show()
                // Open settings to enable location services
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
        } catch (e: SecurityException) {
            Log.e("SlideshowFragment", "SecurityException: ${e.message}", e)
        } catch (e: Exception) {
            Log.e("SlideshowFragment", "Exception: ${e.message}", e)
        }
    }


    /**
     * One fix is handled per registration. getFromLocation asks for at most one address. An empty
     * result list makes get(0) throw, and the catch then leaves the field unchanged. A missing
     * locality yields "Unknown".
     */
    override fun onLocationChanged(location: Location) {
        try {
            val geocoder = Geocoder(requireContext(), Locale.getDefault())
            val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
            val cityName = addresses?.get(0)?.locality ?: "Unknown"
            editTextStartOrt.setText(cityName)
            Log.d("SlideshowFragment", "Location updated: $cityName")
        } catch (e: Exception) {
            Log.e("SlideshowFragment", "Exception in onLocationChanged: ${e.message}", e)
        } finally {
            // This is in finally so updates stop even when geocoding fails, which keeps one tap to
            // one fix.
            locationManager.removeUpdates(this)
        }
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: android.os.Bundle?) {
        // Not needed
    }

    override fun onProviderEnabled(provider: String) {
        // Not needed
    }

    /**
     * While this fragment is registered, disabling any provider opens the location settings
     * screen.
     */
    override fun onProviderDisabled(provider: String) {
        // If location provider is disabled, open settings
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /**
     * A press toggles between starting and ending a trip. An empty place returns before the
     * toggle, so the mode stays as it was.
     */
    private fun handleReisezeitButtonClick() {
        // ';' separates the log's fields, so typed ones become ','.
        val ort = editTextStartOrt.text.toString().trim().replace(";", ",")
        if (ort.isEmpty()) {
            Toast.makeText(
                requireContext(),
                "Bitte geben Sie einen Ort ein oder wählen Sie den aktuellen Standort",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        val currentTime = roundToNearestQuarterHour(Date())
        // If the view is null, the switch lookup yields null and the trip type falls back to
        // "Privat".
        val root = view

        // Get the reiseTyp state from the Switch
        val switchReiseTyp = root?.findViewById<Switch>(R.id.switchReiseTyp)
        val reiseTyp = if (switchReiseTyp?.isChecked == true) "Gewerblich" else "Privat"

        if (!isTraveling) {
            // Start time
            startTime = currentTime
            // The preference is written before the entry exists, so a restart during the trip
            // still restores stop mode.
            saveStartTimeToPreferences(currentTime)

            // The odometer text is kept raw and may be empty; it is only parsed as a number at
            // stop time.
            val anfangsKilometer = editTextKilometerstand.text.toString().trim()
            val reisezweck = editTextZweck.text.toString().trim().replace(";", ",")

            val reisezeit = Reisezeit(
                id = UUID.randomUUID().toString(),
                date = SimpleDateFormat("dd.MM.yy", Locale.getDefault()).format(currentTime),
                startTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(currentTime),
                endTime = "",
                startOrt = ort,
                endOrt = "", // endOrt soll hier leer bleiben, bis die Reise beendet wird
                duration = "",
                volleZeit = if (toggleButtonVolleZeit.isChecked) "X" else "",
                reisezweck = reisezweck,
                anfangsKilometer = anfangsKilometer,
                endKilometer = "",
                gefahreneKilometer = "",
                reiseTyp = reiseTyp // Set the reiseTyp from the Switch
            )

            // Inserting at index 0 makes this the entry that the stop branch completes.
            reisezeitenList.add(0, reisezeit)
            reisezeitAdapter.notifyDataSetChanged()

            buttonReisezeitStarten.text = "Reisezeit beenden"
            editTextStartOrt.hint = "Ziel-Ort"
            editTextStartOrt.text.clear()
            editTextKilometerstand.text.clear()
            editTextZweck.text.clear()

            // The Start line has nine fields:
            // Start;id;date;startTime;place;volleZeit;km;purpose;type. This matches the nine-field
            // branch in loadReisezeitenFromFile.
            saveEntryToLogFile("Start;${reisezeit.id};${reisezeit.date};${reisezeit.startTime};${ort};${reisezeit.volleZeit};${anfangsKilometer};${reisezweck};${reiseTyp}")

        } else {
            // End time
            val endTime = roundToNearestQuarterHour(Date())
            // The newest trip is the open one. When the list is empty, each update below is
            // skipped through the safe calls.
            val lastReisezeit = reisezeitenList.firstOrNull()
            lastReisezeit?.endTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(endTime)
            lastReisezeit?.endOrt = ort // endOrt wird nur hier gesetzt
            val endKilometerStr = editTextKilometerstand.text.toString().trim()
            lastReisezeit?.endKilometer = endKilometerStr

            // Calculate driven kilometers
            val gefahreneKM = if (lastReisezeit != null) {
                // For example, a start of "12000" and an end of "12042.5" give "42.5". A
                // non-numeric value, or an end below the start, gives "".
                val startKm = lastReisezeit.anfangsKilometer.toDoubleOrNull()
                val endKm = endKilometerStr.toDoubleOrNull()

                if (startKm != null && endKm != null && endKm >= startKm) {
                    (endKm - startKm).toString() // gefahrene Kilometer
                } else {
                    ""
                }
            } else {
                ""
            }
            lastReisezeit?.gefahreneKilometer = gefahreneKM

            // startTime is set either by the start branch or by checkForOngoingTravel, which is
            // what makes this non-null assertion hold in stop mode.
            lastReisezeit?.duration = calculateDuration(startTime!!, endTime)

            reisezeitAdapter.notifyDataSetChanged()
            buttonReisezeitStarten.text = "Reisezeit starten"
            editTextStartOrt.hint = "Start-Ort"
            editTextStartOrt.text.clear()
            editTextKilometerstand.text.clear()
            startTime = null
            clearStartTimeFromPreferences()

            // The Stop line has eight fields: Stop;id;date;endTime;place;duration;endKm;driven.
            // The loader reads fields 3 to 7 and ignores the date.
            saveEntryToLogFile("Stop;${lastReisezeit?.id};${lastReisezeit?.date};${lastReisezeit?.endTime};${ort};${lastReisezeit?.duration};${endKilometerStr};${gefahreneKM}")
        }
        // Both branches end here, so the mode flips only after the entry and the log line are
        // written.
        isTraveling = !isTraveling
    }


    /**
     * Minutes 0–7 past a quarter round down and 8–14 round up. So 10:07 becomes 10:00, 10:08
     * becomes 10:15, and 10:53 becomes 11:00, with Calendar.add carrying into the hour and day.
     * Seconds and milliseconds are zeroed.
     */
    private fun roundToNearestQuarterHour(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        val minutes = calendar.get(Calendar.MINUTE)
        val mod = minutes % 15
        // Round down below 8 minutes past the quarter, otherwise up
        calendar.add(Calendar.MINUTE, if (mod < 8) -mod else 15 - mod)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    // Returns the duration in hours as a decimal number
    private fun calculateDuration(start: Date, end: Date): String {
        // Both dates come from roundToNearestQuarterHour, so the result is a multiple of 0.25. For
        // example, 09:00 to 10:30 is 90 minutes, which gives 1 + 30/60.0 = "1.5", and 45 minutes
        // gives "0.75".
        val durationMillis = end.time - start.time
        val durationMinutes = durationMillis / (1000 * 60)
        val hours = durationMinutes / 60
        val minutes = durationMinutes % 60
        return (hours + minutes / 60.0).toString()
    }

    private fun saveEntryToLogFile(entry: String) {
        val logFile = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "reisezeiten_log.txt")
        // appendText creates the file on first use and adds one line per event.
        logFile.appendText("$entry\n")
    }


    /**
     * The list is cleared first and then refilled from the log, replaying each line in file order
     * into a map keyed by trip id. A Start line creates an entry, and a later Start with the same
     * id replaces it. A Stop line only fills in an entry that already exists, so a Stop whose id
     * appears only on a later line, or whose Start was deleted, is ignored. Lines with any other
     * first field are skipped, including empty lines, which split into a single empty field.
     */
    private fun loadReisezeitenFromFile() {
        val logFile = File(
            requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
            "reisezeiten_log.txt"
        )

        reisezeitenList.clear()
        if (logFile.exists()) {
            val tempReisezeitenMap = mutableMapOf<String, Reisezeit>()

            logFile.forEachLine { line ->
                val fields = line.split(";")

                when {
                    // Handle "Start" entries
                    fields[0] == "Start" -> {
                        // Nine or more fields carry the trip type. With exactly eight, the type
                        // defaults to "Gewerblich". Fewer than eight are logged and skipped.
                        if (fields.size >= 9) {
                            val reiseId = fields[1]
                            tempReisezeitenMap[reiseId] = Reisezeit(
                                id = reiseId,
                                date = fields[2],
                                startTime = fields[3],
                                endTime = "", // Endzeit wird erst beim Stopp gesetzt
                                startOrt = fields[4],
                                endOrt = "", // Endort wird erst beim Stopp gesetzt
                                duration = "", // Dauer wird erst beim Stopp berechnet
                                volleZeit = fields[5],
                                reisezweck = fields[7], // Reisezweck
                                anfangsKilometer = fields[6], // Anfangskilometer
                                endKilometer = "", // Endkilometerstand wird erst beim Stopp gesetzt
                                gefahreneKilometer = "", // Gefahrene Kilometer wird erst beim Stopp berechnet
                                reiseTyp = fields[8] // ReiseTyp wird ebenfalls hier gesetzt
                            )
                        } else if (fields.size >= 8) {
                            // Wenn ReiseTyp fehlt, Standardtyp 'Gewerblich' setzen
                            val reiseId = fields[1]
                            tempReisezeitenMap[reiseId] = Reisezeit(
                                id = reiseId,
                                date = fields[2],
                                startTime = fields[3],
                                endTime = "", // Endzeit wird erst beim Stopp gesetzt
                                startOrt = fields[4],
                                endOrt = "", // Endort wird erst beim Stopp gesetzt
                                duration = "", // Dauer wird erst beim Stopp berechnet
                                volleZeit = fields[5],
                                reisezweck = fields[7], // Reisezweck
                                anfangsKilometer = fields[6], // Anfangskilometer
                                endKilometer = "", // Endkilometerstand wird erst beim Stopp gesetzt
                                gefahreneKilometer = "", // Gefahrene Kilometer wird erst beim Stopp berechnet
                                reiseTyp = "Gewerblich" // Standardmäßig auf Gewerblich setzen
                            )
                        } else {
                            Log.e("SlideshowFragment", "Start-Zeile hat nicht genügend Felder: ${fields.size}")
                        }
                    }

                    // Handle "Stop" entries (update corresponding reise)
                    fields[0] == "Stop" -> {
                        // The id is looked up in the map, and the remaining fields overwrite the
                        // open values set by the Start line.
                        if (fields.size >= 8) {
                            val reiseId = fields[1]
                            tempReisezeitenMap[reiseId]?.apply {
                                endTime = fields[3] // Endzeit
                                endOrt = fields[4] // Endort
                                duration = fields[5] // Dauer
                                endKilometer = fields[6] // Endkilometerstand
                                gefahreneKilometer = fields[7] // Gefahrene Kilometer
                            }
                        } else {
                            Log.e("SlideshowFragment", "Stop-Zeile hat nicht genügend Felder: ${fields.size}")
                        }
                    }
                }
            }

            // Add entries to list
            // Newest trip first by date and start time, so stop mode completes the open trip.
            val format = SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault())
            // mutableMapOf keeps insertion order and sortedByDescending is stable, so trips with
            // equal timestamps stay in file order. A date that cannot be parsed becomes null, and
            // nulls compare lowest, so such trips sort last. For example, "05.03.24 09:15" comes
            // before "04.03.24 18:00".
            reisezeitenList.addAll(tempReisezeitenMap.values.sortedByDescending { runCatching { format.parse("${it.date} ${it.startTime}") }.getOrNull() })
            Log.d("SlideshowFragment", "Geladene Einträge: ${reisezeitenList.size}")
            reisezeitAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The start is stored as epoch milliseconds under "start_time". apply writes the change
     * asynchronously.
     */
    private fun saveStartTimeToPreferences(startTime: Date) {
        val sharedPreferences = requireContext().getSharedPreferences("reisezeit_prefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putLong("start_time", startTime.time)
        editor.apply()
    }

    private fun getSavedStartTime(): Date? {
        val sharedPreferences = requireContext().getSharedPreferences("reisezeit_prefs", Context.MODE_PRIVATE)
        // -1 serves as the sentinel meaning that no trip is open.
        val startTimeMillis = sharedPreferences.getLong("start_time", -1)
        return if (startTimeMillis != -1L) Date(startTimeMillis) else null
    }

    private fun clearStartTimeFromPreferences() {
        val sharedPreferences = requireContext().getSharedPreferences("reisezeit_prefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.remove("start_time")
        editor.apply()
    }

    /**
     * Only the mode, button text and hint are restored here. The trip's data itself comes from the
     * log file.
     */
    private fun checkForOngoingTravel() {
        val savedStartTime = getSavedStartTime()
        if (savedStartTime != null) {
            startTime = savedStartTime
            isTraveling = true
            buttonReisezeitStarten.text = "Reisezeit beenden"
            editTextStartOrt.hint = "Ziel-Ort"
        }
    }

    /**
     * The adapter's delete callback lands here. The trip is removed from memory and then from the
     * log, so it does not come back on the next load.
     */
    private fun deleteReisezeit(reisezeit: Reisezeit) {
        // The open trip is the one stop mode completes; deleting it ends stop mode as well.
        if (isTraveling && reisezeit == reisezeitenList.firstOrNull()) {
            isTraveling = false
            startTime = null
            clearStartTimeFromPreferences()
            buttonReisezeitStarten.text = "Reisezeit starten"
            editTextStartOrt.hint = "Start-Ort"
        }
        // Remove the entry from the list in memory
        reisezeitenList.remove(reisezeit)
        reisezeitAdapter.notifyDataSetChanged()

        deleteReisezeitFromLogFile(reisezeit)
    }

    /**
     * The whole file is rewritten without every line that contains the trip's id anywhere in it,
     * which removes both its Start line and its Stop line.
     */
    private fun deleteReisezeitFromLogFile(reisezeit: Reisezeit) {
        val logFile = File(
            requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
            "reisezeiten_log.txt"
        )

        if (logFile.exists()) {
            // Convert the log file to a list of lines
            val lines = logFile.readLines().toMutableList()
            val updatedLines = lines.filterNot { line ->
                line.contains(reisezeit.id)
            }

            // Keep every line terminated so later appends start on a new line
            logFile.writeText(updatedLines.joinToString("") { "$it\n" })
        }
    }
}
