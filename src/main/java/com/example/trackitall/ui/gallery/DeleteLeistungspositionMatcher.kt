package com.example.trackitall.ui.gallery

/**
 * Prüft, ob eine Position dieselbe ID wie die zu löschende Position hat.
 */
internal class DeleteLeistungspositionMatcher(
    private val position: Leistungsposition
) : (Leistungsposition) -> Boolean {
    override fun invoke(it: Leistungsposition): Boolean {
        // Matches by id alone; all other fields of the position are ignored.
        return it.id == position.id
    }
}
