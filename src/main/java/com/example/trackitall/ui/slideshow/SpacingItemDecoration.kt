/*
 * Adds a fixed gap to the right of every RecyclerView item and leaves the other sides untouched.
 */
package com.example.trackitall.ui.slideshow

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves spacePx pixels after each card of the horizontal trip list.
 */
class SpacingItemDecoration(private val spacePx: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The last item gets the gap too, so the list ends with spacePx of space.
        outRect.right = spacePx
    }
}
