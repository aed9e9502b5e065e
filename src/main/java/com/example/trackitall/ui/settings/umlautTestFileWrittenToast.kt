/*
 * Shows a long toast with the absolute path of the written umlaut test file.
 */
package com.example.trackitall.ui.settings

import android.widget.Toast

import java.io.File

suspend fun umlautTestFileWrittenToast(fragment: SettingsFragment, umlautFile: File) {
    Toast.makeText(
        fragment.requireContext(),
        "Test-Datei geschrieben: ${umlautFile.absolutePath}",
        Toast.LENGTH_LONG
    ).show()
}
