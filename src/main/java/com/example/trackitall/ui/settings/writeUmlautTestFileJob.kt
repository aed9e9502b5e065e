/*
 * Writes the given lines to the test file as UTF-8, replacing earlier content, then shows its path
 * in a toast on the main thread.
 */
package com.example.trackitall.ui.settings

import android.util.Log

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun writeUmlautTestFileJob(
    umlautFile: File,
    umlautLines: List<String>,
    fragment: SettingsFragment
) {
    try {
        umlautFile.bufferedWriter(Charsets.UTF_8).use { out ->
            umlautLines.forEach { line ->
                out.write(line)
                out.newLine()
            }
        }

        withContext(Dispatchers.Main) {
            umlautTestFileWrittenToast(fragment, umlautFile)
        }

    } catch (e: Exception) {
        // Failures are only logged, and no toast tells the user.
        Log.e("SettingsFragment", "Fehler beim Schreiben der Test-Datei", e)
    }
}
