/*
 * Adds the top side of a rectangle to the canvas path, left to right; it appears only once
 * stroked.
 */
package com.example.trackitall.ui.testlayout

import com.itextpdf.kernel.geom.Rectangle
import com.itextpdf.kernel.pdf.canvas.PdfCanvas

internal class DrawTopEdge(private val canvas: PdfCanvas) : (Rectangle) -> PdfCanvas {
    override fun invoke(r: Rectangle): PdfCanvas {
        canvas.moveTo(r.left.toDouble(), r.top.toDouble())
        return canvas.lineTo(r.right.toDouble(), r.top.toDouble())
    }
}
