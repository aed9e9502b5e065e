package com.example.trackitall.ui.home

import kotlinx.coroutines.CoroutineScope

// Coroutine block that switches the fragment to its error state when loading fails.
internal class ShowErrorStateOnLoad(
    private val fragment: HomeFragment
) : suspend (CoroutineScope) -> Unit {
    /**
     * Ignores the scope; no error details reach the fragment.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.showErrorState()
    }
}
