/*
 * Formats a byte as two lowercase hex digits, so -1 gives "ff".
 */
package com.example.trackitall.ui.home

internal object HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(value: Byte): CharSequence {
        return String.format("%02x", value)
    }
}
