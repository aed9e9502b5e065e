/*
 * Wraps the fragment as a no-argument function that reloads its positions each time it is invoked.
 */
package com.example.trackitall.ui.gallery

/**
 * Lädt die Leistungspositionen neu.
 */
internal class ReloadPositionsAction(
    private val fragment: GalleryFragment
) : () -> Unit {
    override fun invoke() {
        fragment.loadLeistungspositionen()
    }
}
