package com.example.trackitall.ui.gallery

/** Aktualisiert den Adapter mit den übergebenen Einträgen (umgekehrte Reihenfolge). */
internal suspend fun GalleryFragment.updateAdapterWithEntries(formattedEntries: List<String>) {
    // Newest-last input is shown newest-first, e.g. [a, b, c] → [c, b, a].
    adapter.updateData(formattedEntries.reversed())
}
