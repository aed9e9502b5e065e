/*
 * Starts the app once to take a screenshot. It starts StubServer, grants location and notification
 * permissions to the Robolectric application, and builds MainActivity through setup(). It then
 * pumps the main looper until the drawer's NavigationView exists and lets delayed work run.
 * Finally it renders the activity window, with any dialog that is showing on top, into one bitmap
 * and saves it as a PNG.
 */
package com.example.trackitall

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.google.android.material.navigation.NavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.io.File
import java.time.Duration

/**
 * Starts the app in its host: MainActivity under Robolectric, with the stand-in server
 * (stubs/server) answering the app's hosts, as a user who grants the permissions, and writes what shows (the activity, and a dialog such as the first start's setup wizard on top)
 * to target/start.png. Not a test (surefire's default pattern skips it); run it with
 * `mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
class StartApp {
    @Test
    fun start() {
        StubServer.ensureStarted()
        val app = RuntimeEnvironment.getApplication()
        // The permissions are granted before the activity is built, so the first start never asks
        // for them and no permission dialog hides the screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The loop polls for up to 20 s, with a 20 ms sleep and one main-looper idle per round. If
        // the drawer never appears, the screenshot is still taken after the deadline.
        val deadline = System.currentTimeMillis() + 20_000
        while (activity.findViewById<NavigationView>(R.id.nav_view) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // the theme's 2 s delay

        val screen = activity.window.decorView
        // The bitmap matches the decor view's measured size, so draw() fills it exactly.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        // The dialog window has its own decor view, which the activity's draw() does not include.
        // It is only drawn while isShowing is true, so a dismissed dialog leaves no trace.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
            canvas.translate((screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        val out = File("target/start.png")
        // PNG is lossless, so the quality argument of 100 has no effect. use() closes the stream
        // even if compress throws.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
    }
}
