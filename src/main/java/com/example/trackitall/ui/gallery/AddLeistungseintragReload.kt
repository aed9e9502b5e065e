package com.example.trackitall.ui.gallery

/**
 * Reloads the entry list and, once it is rewritten, calls updateMonatsVerguetung so the monthly value matches.
 */
internal suspend fun GalleryFragment.reloadAfterAddLeistungseintrag() {
    loadLeistungseintraege().join()
    updateMonatsVerguetung()
}
