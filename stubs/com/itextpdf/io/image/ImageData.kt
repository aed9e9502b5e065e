// Stand-in for iText 7's com.itextpdf.io.image (ImageData, ImageDataFactory): reads an image file
// with OpenPDF (com.lowagie.text.Image). Only the members that the app calls.
package com.itextpdf.io.image

/** An image file's bytes; PNG and JPEG are decoded by OpenPDF. */
class ImageData internal constructor(internal val bytes: ByteArray)

object ImageDataFactory {
    /**
     * Only reads the bytes, whereas iText's factory already decodes the image and fails on
     * unrecognised formats.
     */
    @JvmStatic
    fun create(filename: String): ImageData = ImageData(java.io.File(filename).readBytes())
}
