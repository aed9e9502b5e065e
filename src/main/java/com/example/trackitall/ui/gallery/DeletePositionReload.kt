package com.example.trackitall.ui.gallery

/** UI nach dem Löschen einer Position neu laden. */
internal suspend fun GalleryFragment.reloadPositionsAfterDelete() {
    // Only positions reload here; entries and monthly value are left alone.
    loadLeistungspositionen()
}
