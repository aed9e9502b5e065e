package com.example.trackitall.ui.wizardsettings

// Formats a byte as two uppercase hex digits, used by decryptData()
internal object ByteHexFormatter : (Byte) -> CharSequence {
    /**
     * Negative bytes print unsigned with two-digit padding: -1 gives FF, 10 gives 0A.
     */
    override fun invoke(b: Byte): CharSequence = String.format("%02X", b)
}
