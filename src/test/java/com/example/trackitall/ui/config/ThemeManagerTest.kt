package com.example.trackitall.ui.config

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ThemeManagerTest {

    @Test
    fun loadThemeFallsBackToTheCacheWhenNoServerAnswers() {
        val context = RuntimeEnvironment.getApplication()
        File(context.filesDir, "theme_cache.json")
            .writeText("""{"toolbarColor":"#123456","drawerHeaderSubtitle":"Aus dem Cache"}""")
        ThemeManager.isLoaded = false

        ThemeManager.loadTheme(context)
        val deadline = System.currentTimeMillis() + 20_000
        while (!ThemeManager.isLoaded && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }

        assertEquals("#123456", ThemeManager.currentTheme.toolbarColor)
        assertEquals("Aus dem Cache", ThemeManager.currentTheme.drawerHeaderSubtitle)
    }
}
