/*
 * Adds the right side of a rectangle to the canvas path, bottom to top, and returns the canvas for
 * chaining.
 */
package com.example.trackitall.ui.testlayout

import com.itextpdf.kernel.geom.Rectangle
import com.itextpdf.kernel.pdf.canvas.PdfCanvas

internal class DrawRightEdge(private val canvas: PdfCanvas) : (Rectangle) -> PdfCanvas {
    override fun invoke(r: Rectangle): PdfCanvas {
        canvas.moveTo(r.right.toDouble(), r.bottom.toDouble())
        return canvas.lineTo(r.right.toDouble(), r.top.toDouble())
    }
}
