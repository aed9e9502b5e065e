/*
 * Shows a short toast saying the settings file was updated.
 */
package com.example.trackitall.ui.settings

import android.widget.Toast

suspend fun settingsFileUpdatedToast(fragment: SettingsFragment) {
    Toast.makeText(
        fragment.requireContext(),
        "Settings-Datei aktualisiert",
        Toast.LENGTH_SHORT
    ).show()
}
