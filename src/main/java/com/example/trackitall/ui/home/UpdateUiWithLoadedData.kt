package com.example.trackitall.ui.home

import kotlinx.coroutines.CoroutineScope

// Coroutine block that hands the loaded entries to the fragment's UI.
internal class UpdateUiWithLoadedData(
    private val fragment: HomeFragment,
    private val entries: List<AzbEntry>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Ignores the scope and only forwards the entries captured at construction.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.updateUIWithLoadedData(entries)
    }
}
