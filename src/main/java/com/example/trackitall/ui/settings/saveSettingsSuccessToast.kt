/*
 * Shows a short confirmation toast for saved settings on the fragment's context.
 */
package com.example.trackitall.ui.settings

import android.widget.Toast

/**
 * Call on the main thread; requireContext throws once the fragment is detached.
 */
suspend fun saveSettingsSuccessToast(fragment: SettingsFragment) {
    Toast.makeText(fragment.requireContext(), "Einstellungen gespeichert", Toast.LENGTH_SHORT).show()
}
