/*
 * Checks how ThemeManager picks its theme. The theme should come from the server when one answers,
 * fall back to theme_cache.json when none does, and be the default AppTheme when the cache cannot
 * be parsed.
 */
package com.example.trackitall.ui.config

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ThemeManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The same file serves the first test as output and the other two as input, so each test
     * writes or deletes it before loading.
     */
    private val cache = File(context.filesDir, "theme_cache.json")

    /**
     * This helper resets isLoaded so that the wait below tracks only this load. It polls for up to
     * 20 s, and each round advances the main looper by 2 s so that delayed posts run without real
     * waiting.
     */
    private fun loadTheme() {
        ThemeManager.isLoaded = false
        ThemeManager.loadTheme(context)
        val deadline = System.currentTimeMillis() + 20_000
        while (!ThemeManager.isLoaded && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
    }

    @Test
    fun loadThemeTakesTheThemeFromTheServerAndCachesIt() {
        StubServer.ensureStarted()
        cache.delete()

        loadTheme()

        assertEquals("#2E7D32", ThemeManager.currentTheme.toolbarColor)
        assertEquals("Design vom Server", ThemeManager.currentTheme.drawerHeaderSubtitle)
        // The cache must hold the server's colour as a quoted JSON string, which shows that the
        // server answer was written through.
        assertTrue(cache.readText().contains("\"#2E7D32\""))
    }

    @Test
    fun loadThemeFallsBackToTheCacheWhenNoServerAnswers() {
        StubServer.stop()
        cache.writeText("""{"toolbarColor":"#123456","drawerHeaderSubtitle":"Aus dem Cache"}""")

        loadTheme()

        assertEquals("#123456", ThemeManager.currentTheme.toolbarColor)
        assertEquals("Aus dem Cache", ThemeManager.currentTheme.drawerHeaderSubtitle)
    }

    @Test
    fun aCacheThatDoesNotParseGivesTheDefaultTheme() {
        StubServer.stop()
        // This cache is truncated JSON with an unterminated string, so parsing must fail.
        cache.writeText("""{"toolbarColor":"#1234""")

        loadTheme()

        // isLoaded must still become true after a failed parse, otherwise a caller waiting on it
        // would hang.
        assertTrue(ThemeManager.isLoaded)
        assertEquals(AppTheme(), ThemeManager.currentTheme)
    }
}
