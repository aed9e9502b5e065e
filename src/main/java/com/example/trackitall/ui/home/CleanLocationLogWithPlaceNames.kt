/*
 * Rewrites the location log from entries already grouped by date, checking the AZB entries of the
 * same date. A day whose AZB entries hold both an absence-type line and a Start or Stop line loses
 * all its location lines. Every other line with at least five semicolon fields is rebuilt in its
 * own async task of the given scope, where "lat,lon" coordinates are reverse-geocoded to a place
 * name. The file is written only after every task has produced its line.
 */
package com.example.trackitall.ui.home

import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.util.Log

import java.io.File

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.suspendCancellableCoroutine

// Drops location log entries on days whose AZB entries conflict and replaces coordinates with place names.
internal class CleanLocationLogWithPlaceNames(
    private val groupedLoc: Map<String, List<String>>,
    private val groupedAzb: Map<String, List<String>>,
    private val locFile: File,
    private val geocoder: Geocoder
) : suspend (CoroutineScope) -> Unit {

    /**
     * Entries are resolved concurrently, but awaitAll keeps list order, so the output follows map
     * iteration order and then entry order.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val pendingLines = mutableListOf<Deferred<String?>>()
        // datum is the map key and becomes the date field of every rewritten line.
        for ((datum, entries) in groupedLoc) {
            // A day with no AZB entries is never dropped here.
            val hasAbsenceEntry = groupedAzb[datum]?.any {
                // A match needs the type followed by ";", so "Urlaub;..." counts but
                // "Urlaubstag;..." does not.
                it.startsWith("Feiertag;") || it.startsWith("Urlaub;") ||
                    it.startsWith("Krankheit;") || it.startsWith("\u00dcberzeit;")
            } == true
            // A day is dropped only when it has both an absence-type entry and a Start or Stop
            // entry.
            val azbKonflikt = hasAbsenceEntry &&
                groupedAzb[datum]?.any { it.startsWith("Start;") || it.startsWith("Stop;") } == true
            // A day with "Urlaub;..." and "Start;..." entries is dropped. A day with only "Start;"
            // and "Stop;" entries keeps its lines.
            if (azbKonflikt) {
                Log.w(
                    "AZB-Korrektur",
                    "\u26a0\ufe0f Konflikt auch in Location-Log am $datum erkannt \u2013 alle Eintr\u00e4ge entfernt"
                )
                continue
            }
            for (line in entries) {
                // Fields are trimmed, so "A ; x" yields "A" and "x". The same trimming happens
                // before the coordinate check.
                val parts = line.split(";").map { it.trim() }
                // Lines with fewer than five fields are dropped from the rewritten file.
                if (parts.size >= 5) {
                    val typ = parts[0]
                    val uhrzeit = parts[2]
                    val status = parts[3]
                    val originalOrt = parts[4]
                    // The date field is taken from the group key and fields past the fifth are
                    // dropped. For example, "A;x;08:00;s;52.5,13.4" becomes "A; <key>; 08:00; s;
                    // <place>".
                    val deferredLine = scope.async {
                        // ort is a var because a resolved place name replaces it, either in the
                        // API 33 callback or on the blocking path.
                        var ort = originalOrt
                        // Locations stored as "lat,lon" are resolved to a place name.
                        if (ort.contains(",") && ort.split(",").size == 2) {
                            // Both halves must parse as doubles. "Bern,CH" splits into two parts
                            // but fails here, so the text is kept.
                            val lat = ort.split(",")[0].toDoubleOrNull()
                            val lon = ort.split(",")[1].toDoubleOrNull()
                            if (lat != null && lon != null) {
                                // From API 33 the listener overload is used and this branch
                                // returns directly. Older levels fall through to the blocking call
                                // below.
                                if (Build.VERSION.SDK_INT >= 33) {
                                    // The async task suspends here until the listener resumes it,
                                    // so awaitAll waits for the asynchronous geocoder answer.
                                    return@async suspendCancellableCoroutine<String> { cont ->
                                        geocoder.getFromLocation(lat, lon, 1, object : Geocoder.GeocodeListener {
                                            override fun onGeocode(addresses: MutableList<Address>) {
                                                val address = addresses.firstOrNull()
                                                // An empty address list leaves address null, so ort
                                                // keeps the coordinates just as on the blocking
                                                // path.
                                                val resolved = address?.locality ?: address?.subAdminArea
                                                    ?: address?.adminArea
                                                if (!resolved.isNullOrBlank()) {
                                                    ort = resolved
                                                }
                                                // Each callback resumes exactly once, so the
                                                // coroutine cannot hang. On error the raw
                                                // coordinates are kept.
                                                cont.resume("$typ; $datum; $uhrzeit; $status; $ort")
                                            }

                                            override fun onError(errorMessage: String?) {
                                                Log.w(
                                                    "AZB-Korrektur",
                                                    "\u26a0\ufe0f Geocoder fehlgeschlagen f\u00fcr $ort: $errorMessage"
                                                )
                                                cont.resume("$typ; $datum; $uhrzeit; $status; $ort")
                                            }
                                        })
                                    }
                                }
                                try {
                                    // maxResults 1 asks for at most one address, and only the
                                    // first is used. A null list is treated like an empty one.
                                    val fromLocation = geocoder.getFromLocation(lat, lon, 1)
                                    val address = fromLocation?.firstOrNull()
                                    // Falls back from locality to sub-admin area to admin area. A
                                    // null or blank result keeps the coordinates.
                                    val resolved = address?.locality ?: address?.subAdminArea ?: address?.adminArea
                                    if (!resolved.isNullOrBlank()) {
                                        ort = resolved
                                    }
                                } catch (e: Exception) {
                                    // The exception is caught inside the task, so one failed
                                    // lookup keeps its coordinates and does not fail awaitAll or
                                    // the other tasks.
                                    Log.w(
                                        "AZB-Korrektur",
                                        "\u26a0\ufe0f Geocoder fehlgeschlagen f\u00fcr $ort: ${e.message}"
                                    )
                                }
                            }
                        }
                        "$typ; $datum; $uhrzeit; $status; $ort"
                    }
                    pendingLines.add(deferredLine)
                }
            }
        }
        // Suspends until every task has produced its line, in the order the deferreds were added.
        val allLines = pendingLines.awaitAll().filterNotNull()
        // Overwrites the whole file. With no surviving lines it holds just a newline.
        locFile.writeText(allLines.joinToString("\n") + "\n")
        // The count covers only written lines, not dropped days or lines with fewer than five
        // fields.
        Log.i(
            "AZB-Korrektur",
            "\u2714\ufe0f arbeitszeit_location_log.txt bereinigt (${allLines.size} g\u00fcltige Zeilen)"
        )
    }
}
