/*
 * Robolectric tests of SlideshowFragment's trip log. Each test drives the fragment's views and
 * then reads reisezeiten_log.txt back field by field, splitting each line on semicolons. The
 * Geocoder shadow makes the location lookup give the same answer every time. hostWithOpenTrip
 * seeds the log with a completed trip plus an unmatched Start line, so restart, view recreation
 * and deleting an open trip can be checked against it.
 */
package com.example.trackitall.ui.slideshow

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.trackitall.R
import com.example.trackitall.ui.reisekosten.TravelTestSupport.context
import com.example.trackitall.ui.reisekosten.TravelTestSupport.documents
import com.example.trackitall.ui.reisekosten.TravelTestSupport.host
import com.example.trackitall.ui.reisekosten.TravelTestSupport.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.util.Locale

/** The host's geocoder: every position lies in Wien. */
@Implements(Geocoder::class)
class WienGeocoder {
    /**
     * Replaces Geocoder.getFromLocation for every coordinate and ignores maxResults, returning one
     * address whose locality is Wien; the destination assertion therefore does not depend on the
     * simulated position.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.GERMANY).apply { locality = "Wien" })
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WienGeocoder::class])
class SlideshowFragmentTest {
    private val log get() = File(documents, "reisezeiten_log.txt")

    @Test
    fun tripIsLoggedFromStartToStopAndDeleted() {
        val (_, fragment) = host(SlideshowFragment())
        val root = fragment.requireView()
        val place = root.findViewById<EditText>(R.id.editTextStartOrt)
        val km = root.findViewById<EditText>(R.id.editTextKilometerstand)
        val button = root.findViewById<Button>(R.id.buttonReisezeitStarten)

        place.setText("München")
        km.setText("12000")
        root.findViewById<EditText>(R.id.editTextZweck).setText("Kundentermin")
        root.findViewById<Switch>(R.id.switchReiseTyp).isChecked = true
        button.performClick()
        // single() also asserts that starting wrote exactly one line.
        val start = log.readLines().single().split(";")
        // Fields 1 and 2 are not compared here; the Stop line must repeat them. Field 5 stays
        // empty in a Start line, and the checked switch gives Gewerblich.
        assertEquals(listOf("Start", "München", "", "12000", "Kundentermin", "Gewerblich"),
            listOf(start[0], start[4], start[5], start[6], start[7], start[8]))
        assertEquals("Reisezeit beenden", button.text.toString())

        // The destination comes from the host's location.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        root.findViewById<ImageButton>(R.id.buttonUseLocation).performClick()
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.21; longitude = 16.37 })
        // idle() runs the main-thread work that writes the geocoded locality into the place field.
        idle()
        assertEquals("Wien", place.text.toString())

        km.setText("12150.5")
        button.performClick()
        // In the Stop line, field 4 is the place at stop (Wien), field 6 the end reading and field
        // 7 the distance: 12150.5 − 12000 = 150.5.
        val stop = log.readLines()[1].split(";")
        assertEquals(listOf("Stop", start[1], start[2], "Wien", "12150.5", "150.5"),
            listOf(stop[0], stop[1], stop[2], stop[4], stop[6], stop[7]))

        val cards = root.findViewById<RecyclerView>(R.id.recyclerViewReisezeiten)
        idle { cards.findViewHolderForAdapterPosition(0) != null }
        val card = cards.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Gefahrene KM: 150.5", card.findViewById<TextView>(R.id.textViewGefahreneKilometer).text.toString())
        // Deleting the only trip removes both of its lines, so the file is left empty, not
        // deleted, and the adapter holds no items.
        card.findViewById<ImageButton>(R.id.buttonDelete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(log.readText().isEmpty())
        assertEquals(0, cards.adapter!!.itemCount)
    }

    @Test
    fun locationPermissionIsAskedForAgainAfterARefusal() {
        val (activity, fragment) = host(SlideshowFragment())
        // A shown rationale stands for an earlier refusal; the assertion expects the click to
        // request fine location again anyway.
        shadowOf(context.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        fragment.requireView().findViewById<ImageButton>(R.id.buttonUseLocation).performClick()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
    }

    /** A completed trip and, as after a restart, an open one. */
    private fun hostWithOpenTrip(): Pair<AppCompatActivity, SlideshowFragment> {
        // In the old trip, field 5 of the Stop line (2.0) equals the hours from 08:00 to 10:00,
        // and field 7 is 130 − 100 = 30.0. The third line is a Start without a Stop: the open
        // trip.
        log.writeText("Start;old;15.12.25;08:00;Köln;;100;Messe;Gewerblich\nStop;old;15.12.25;10:00;Bonn;2.0;130;30.0\n" +
            "Start;open;02.01.26;09:00;Köln;;130;Kunde;Gewerblich\n")
        // commit() writes synchronously, so the preference is stored before the fragment is
        // created.
        context.getSharedPreferences("reisezeit_prefs", Context.MODE_PRIVATE).edit().putLong("start_time", 0L).commit()
        return host(SlideshowFragment())
    }

    @Test
    fun recreatedViewShowsEachTripOnce() {
        val (activity, fragment) = hostWithOpenTrip()
        // Detach and attach destroy and recreate the view. Two cards means the completed pair
        // counts once and the open Start once, with nothing loaded twice.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        assertEquals(2, fragment.requireView().findViewById<RecyclerView>(R.id.recyclerViewReisezeiten).adapter!!.itemCount)
    }

    @Test
    fun stopAfterARestartCompletesTheOpenTrip() {
        val root = hostWithOpenTrip().second.requireView()

        root.findViewById<EditText>(R.id.editTextStartOrt).setText("Bonn")
        // No kilometre reading is entered. The check is only that the button is in stop mode and
        // that the Stop line carries the open trip's fields 1 and 2.
        root.findViewById<Button>(R.id.buttonReisezeitStarten).performClick()
        assertTrue(log.readLines().last(), log.readLines().last().startsWith("Stop;open;02.01.26;"))
    }

    @Test
    fun deletingTheOpenTripEndsStopMode() {
        val root = hostWithOpenTrip().second.requireView()
        val cards = root.findViewById<RecyclerView>(R.id.recyclerViewReisezeiten)
        idle { cards.findViewHolderForAdapterPosition(0) != null }
        // The test relies on card 0 being the open trip, the entry with the latest date.
        cards.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageButton>(R.id.buttonDelete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        root.findViewById<EditText>(R.id.editTextStartOrt).setText("Bonn")
        root.findViewById<Button>(R.id.buttonReisezeitStarten).performClick()
        // A Start line shows that the deletion switched the button back out of stop mode.
        assertTrue(log.readLines().last(), log.readLines().last().startsWith("Start;"))
    }
}
