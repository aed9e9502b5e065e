package com.example.trackitall.ui.gallery

/**
 * Reloads the entry list, then calls updateMonatsVerguetung after a deletion.
 */
internal suspend fun GalleryFragment.reloadAfterDeleteEintrag() {
    loadLeistungseintraege()
    updateMonatsVerguetung()
}
