/*
 * Shows a short toast in the fragment's context reporting that saving failed.
 */
package com.example.trackitall.ui.settings

import android.widget.Toast

suspend fun saveSettingsErrorToast(fragment: SettingsFragment) {
    Toast.makeText(
        fragment.requireContext(),
        "Fehler beim Speichern!",
        Toast.LENGTH_SHORT
    ).show()
}
