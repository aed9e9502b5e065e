// Stand-in for iText 7's com.itextpdf.kernel.colors (Color, DeviceRgb, ColorConstants), handed on to
// java.awt.Color as OpenPDF uses it. Only the members that the app calls.
package com.itextpdf.kernel.colors

open class Color internal constructor(internal val awt: java.awt.Color)

class DeviceRgb(r: Int, g: Int, b: Int) : Color(java.awt.Color(r, g, b))

object ColorConstants {
    @JvmField
    val LIGHT_GRAY: Color = DeviceRgb(192, 192, 192)
}
