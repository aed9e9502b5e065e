/*
 * Calls addLeistungspositionsItem for the new position, then logs the button container's child
 * count after the addition.
 */
package com.example.trackitall.ui.gallery

import android.util.Log

internal suspend fun GalleryFragment.addNewPositionAndLog(neuePosition: Leistungsposition) {
    addLeistungspositionsItem(neuePosition)
    Log.d(
        "GalleryFragment",
        "addNewPosition: Button hinzugefügt. Aktuelle Button-Anzahl: ${binding.buttonContainer.childCount}"
    )
}
