/*
 * Checks how the FAQ and privacy pages choose the HTML they show: first the StubServer's copy,
 * then the copy kept in filesDir, then the bundled asset. Starting and stopping StubServer
 * switches the network source, and deleting the file in filesDir removes the cached copy. The
 * steps inside each test must therefore run in their written order. shownFaq hosts a fresh
 * FaqFragment each time and returns the HTML it passed to loadDataWithBaseURL.
 */
package com.example.trackitall.ui.info

import android.os.Looper
import android.webkit.WebView
import com.example.trackitall.R
import com.example.trackitall.ui.settings.app
import com.example.trackitall.ui.settings.host
import com.example.trackitall.ui.settings.v
import com.example.trackitall.ui.settings.waitFor
import com.example.trackitall.uncaughtErrors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class InfoPagesTest {

    private fun shownFaq(): String {
        val web = host(FaqFragment()).v<WebView>(R.id.webViewFaq)
        // The page is loaded asynchronously, so waitFor polls until the shadow WebView has
        // recorded a loadDataWithBaseURL call.
        waitFor { shadowOf(web).lastLoadDataWithBaseURL != null }
        return shadowOf(web).lastLoadDataWithBaseURL.data
    }

    @Test
    fun faqComesFromTheServerElseTheCachedCopyElseTheAssets() {
        StubServer.ensureStarted()
        // The file under StubServer.DATA in the host's directory is exactly what the server
        // returns.
        val served = File(StubServer.DATA, "docs-host.example/faq_plain.html").readText()
        assertEquals(served, shownFaq())
        assertEquals(served, File(app.filesDir, "faq_plain.html").readText())
        // The stored hash must be exactly 64 characters long.
        assertEquals(64, File(app.filesDir, "faq_hash.txt").readText().length)

        StubServer.stop()
        // With the server stopped, the same text can only come from the copy saved in filesDir by
        // the first step.
        assertEquals(served, shownFaq())
        File(app.filesDir, "faq_plain.html").delete()
        // Without network and without the cached copy, only the asset is left; a question from its
        // text identifies it.
        assertTrue(shownFaq().contains("Wo stelle ich Name, Urlaubstage und Spesensätze ein?"))
    }

    @Test
    fun leavingTheFaqBeforeItsDownloadFailsDoesNotCrash() {
        StubServer.stop()
        File(app.filesDir, "faq_plain.html").delete()
        // The fragment is removed right after it is hosted, before the download to the stopped
        // server can fail; uncaughtErrors collects anything that is thrown meanwhile.
        val errors = uncaughtErrors {
            val faq = host(FaqFragment())
            faq.parentFragmentManager.beginTransaction().remove(faq).commitNow()
            // Twenty rounds of 50 ms sleep and a main-looper idle give about one second for the
            // failed download to report back to the detached fragment.
            repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        }
        assertTrue(errors.toString(), errors.isEmpty())
    }

    @Test
    fun privacyPageComesFromTheServerElseTheAssets() {
        StubServer.ensureStarted()
        var web = host(PrivacyFragment()).v<WebView>(R.id.webViewPrivacy)
        waitFor { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertEquals(File(StubServer.DATA, "privacy-host.example/datenschutz_plain.html").readText(),
            shadowOf(web).lastLoadDataWithBaseURL.data)

        StubServer.stop()
        // Only the privacy page's cached copy is removed, so the asset is the one remaining
        // source.
        File(app.filesDir, "datenschutz_plain.html").delete()
        web = host(PrivacyFragment()).v<WebView>(R.id.webViewPrivacy)
        // The asset fallback uses loadUrl, not loadDataWithBaseURL, so the test waits on
        // lastLoadedUrl instead.
        waitFor { shadowOf(web).lastLoadedUrl != null }
        assertEquals("file:///android_asset/datenschutz_plain.html", shadowOf(web).lastLoadedUrl)
    }
}
