package com.example.trackitall.ui.home

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.trackitall.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** Startet HomeFragment in einer Activity und wartet, bis die Tagesliste geladen ist. */
fun launchHome(): Pair<AppCompatActivity, HomeFragment> {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    controller.get().setTheme(R.style.Theme_TrackItAll)
    val activity = controller.setup().get()
    val fragment = HomeFragment()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    waitUntil { fragment.requireView().findViewById<View>(R.id.loadingContainer).visibility == View.GONE }
    return activity to fragment
}

fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
    assertTrue("Bedingung nicht erfüllt", condition())
}

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    @Test
    fun homeScreenOpensWithTheDayListOfTheMonth() {
        val (_, fragment) = launchHome()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerViewAzb)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(LocalDate.now().dayOfMonth, list.adapter!!.itemCount)
    }
}
