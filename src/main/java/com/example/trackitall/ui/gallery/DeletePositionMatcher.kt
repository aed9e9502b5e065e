package com.example.trackitall.ui.gallery

/** Prüft, ob eine Position dieselbe ID wie die zu löschende Position hat. */
internal class DeletePositionMatcher(
    private val position: Leistungsposition
) : (Leistungsposition) -> Boolean {
    /**
     * Matches by id alone; all other fields of the position are ignored.
     */
    override fun invoke(it: Leistungsposition): Boolean {
        return it.id == position.id
    }
}
