/*
 * Clears the container and position list, refills the list, then adds one item per position.
 */
package com.example.trackitall.ui.gallery

internal suspend fun GalleryFragment.redrawPositions(loadedPositions: List<Leistungsposition>) {
    binding.buttonContainer.removeAllViews()
    leistungspositionen.clear()
    leistungspositionen.addAll(loadedPositions)
    leistungspositionen.forEach { pos -> addLeistungspositionsItem(pos) }
}
