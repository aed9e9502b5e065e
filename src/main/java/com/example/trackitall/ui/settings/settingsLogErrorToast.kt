/*
 * Shows a short toast reporting a failure to save into settings_log.txt.
 */
package com.example.trackitall.ui.settings

import android.widget.Toast

suspend fun settingsLogErrorToast(fragment: SettingsFragment) {
    Toast.makeText(
        fragment.requireContext(),
        "Fehler beim Speichern in settings_log.txt",
        Toast.LENGTH_SHORT
    ).show()
}
