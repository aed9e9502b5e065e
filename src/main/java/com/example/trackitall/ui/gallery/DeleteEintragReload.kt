package com.example.trackitall.ui.gallery

/**
 * Reloads the entry list and, once it is rewritten, calls updateMonatsVerguetung after a deletion.
 */
internal suspend fun GalleryFragment.reloadAfterDeleteEintrag() {
    loadLeistungseintraege().join()
    updateMonatsVerguetung()
}
