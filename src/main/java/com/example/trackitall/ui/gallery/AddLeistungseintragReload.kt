package com.example.trackitall.ui.gallery

/**
 * Reloads the entry list, then calls updateMonatsVerguetung so the monthly value matches.
 */
internal suspend fun GalleryFragment.reloadAfterAddLeistungseintrag() {
    loadLeistungseintraege()
    updateMonatsVerguetung()
}
