package com.example.trackitall.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.FusedLocationProviderClient
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

class HomeFragment : Fragment() {

    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * permissionLauncher is lateinit and must be registered before this runs. The grant result
     * arrives in its callback, not here.
     */
    private fun checkAndRequestPermissions() {
        val permissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        permissionLauncher.launch(permissions)
    }

    // Liefert den Ort der letzten bekannten Position, sonst Koordinaten oder "-"
    @SuppressLint("MissingPermission")
    private fun getCurrentLocation(callback: (String) -> Unit) {
        // Without fine-location permission, the callback gets "-" and no location is queried.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                if (location != null) {
                    val geocoder = Geocoder(requireContext(), Locale.getDefault())
                    // On API 33+ the listener overload answers asynchronously. Older versions use
                    // the blocking call, which runs on the thread delivering the success listener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        geocoder.getFromLocation(
                            location.latitude,
                            location.longitude,
                            1,
                            object : Geocoder.GeocodeListener {
                                override fun onGeocode(addresses: MutableList<Address>) {
                                    // An empty result or a missing locality falls back to
                                    // "lat,lon", e.g. "52.52,13.405". Every path calls the
                                    // callback exactly once.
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
     * Cards are shown at once with the current data, then shown again once loadSettingsAsync
     * completes.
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
    private fun cleanAzbLogFile() {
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

        // Lines are grouped by their second ";" field, the date. Groups keep first-seen order, so
        // lines of one date end up contiguous in the rewritten file. A line without ";" goes to
        // "UNKNOWN" and is always dropped, since it cannot start with any known prefix.
        val azbLineGroups: Map<String, List<String>> = rawLines.groupBy { line ->
            val parts = line.split(";")
            if (parts.size >= 2) parts[1].trim() else "UNKNOWN"
        }

        val cleanedAzbLines: MutableList<String> = mutableListOf()

        for ((datum, zeilen) in azbLineGroups) {
            val hatKonflikt = zeilen.any {
                it.startsWith("Feiertag;") || it.startsWith("Urlaub;") ||
                        it.startsWith("Krankheit;") || it.startsWith("\u00DCberzeit;")
            }
            val hatStartStop = zeilen.any {
                it.startsWith("Start;") || it.startsWith("Stop;")
            }

            // A day with both a Feiertag/Urlaub/Krankheit/Überzeit marker and Start/Stop lines is
            // dropped entirely rather than merged.
            if (hatKonflikt && hatStartStop) {
                Log.w("AZB-Korrektur", "\u26A0\uFE0F Konflikt am $datum erkannt \u2013 alle AZB-Eintr\u00E4ge entfernt")
                continue
            }

            // Pairing restarts for each date, so a day's trailing open Start is kept and never
            // closed by the next day's Stop. Example: Start, Start, Stop, Stop keeps only the
            // first Start and the first Stop.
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

        // Overwrites the file with only the kept lines. If none are kept, the file holds just
        // "\n".
        azbFile.writeText(cleanedAzbLines.joinToString("\n") + "\n")
        Log.i("AZB-Korrektur", "\u2714\uFE0F azb_log.txt bereinigt (${cleanedAzbLines.size} g\u00FCltige Zeilen)")

        // === 2) Standort-Log einlesen und nach Datum gruppieren ===
        val standortText: String = azbLocFile.readText()
            .replace("Start;", "\nStart;")
            .replace("Stop;", "\nStop;")

        // Lines with fewer than five ";" fields are dropped here, which guarantees the index 1
        // used for grouping below exists.
        val standortZeilen: List<String> = standortText.lines()
            .map { it.trim() }
            .filter { it.isNotEmpty() && it.split(";").size >= 5 }

        val groupedLocationLines: Map<String, List<String>> = standortZeilen.groupBy { zeile ->
            zeile.split(";")[1].trim()
        }

        val geocoder = Geocoder(requireContext(), Locale.getDefault())

        // The location rewrite is launched on the main thread and may finish after this function
        // returns, so callers cannot rely on the location log already being rewritten.
        MainScope().launch {
            // Standortzeilen je Datum auf abwechselnde Start/Stop-Paare reduzieren
            val cleanedLocationLines: MutableList<String> = mutableListOf()
            for ((_, zeilen) in groupedLocationLines) {
                // Same per-date Start/Stop alternation as above, but other record types are not
                // passed through, so only Start/Stop lines survive.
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
     * Entries dated exactly 90 days ago are kept, while those 91 days ago are removed.
     */
    private fun cleanAzbDetailsOlderThan(context: Context) {
        val keepDays = 90
        val cutoffDate = LocalDate.now().minusDays(keepDays.toLong())
        val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")

        // Bereinigung azb_details_log.txt
        val logFile = File(context.filesDir, "azb_details_log.txt")
        if (logFile.exists()) {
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
            kommentarOrdner.listFiles()?.forEach { file ->
                if (file.name.startsWith("details_") && file.name.endsWith(".txt")) {
                    val datumsString = file.name
                        .removePrefix("details_")
                        .removeSuffix(".txt")

                    try {
                        // These file names use dashes (dd-MM-yyyy), unlike the dotted dates in the
                        // log. Unparseable names are logged and left in place.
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
}
