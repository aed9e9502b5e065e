/*
 * Contract for holding Leistungsposition items and for adding or deleting them.
 */
package com.example.trackitall.ui.gallery

interface GalleryFragmentInterface {
    val positions: List<Leistungsposition>
    fun addNewPosition(bezeichnung: String, verguetung: Double)
    fun deletePosition(position: Leistungsposition)

}
