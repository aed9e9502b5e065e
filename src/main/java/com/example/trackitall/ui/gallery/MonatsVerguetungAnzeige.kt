/*
 * Shows or hides the fragment's tvLVBetrag label based on switchLV. Because summe is a shared
 * mutable DoubleRef, show() prints the value it holds when called.
 */
package com.example.trackitall.ui.gallery

import android.view.View

import java.util.Locale

import kotlin.jvm.internal.Ref

class MonatsVerguetungAnzeige (
    private val fragment: GalleryFragment,
    private val summe: Ref.DoubleRef,
    private val waehrung: String)  {
    fun show() {
        if (fragment.binding.switchLV.isChecked) {
            // Locale.US fixes the decimal point, so 1234.5 becomes "1234.50" before the currency.
            fragment.binding.tvLVBetrag.text = String.format(Locale.US, "%.2f", summe.element) + " $waehrung"
            fragment.binding.tvLVBetrag.visibility = View.VISIBLE
        } else {
            fragment.binding.tvLVBetrag.visibility = View.GONE
        }
    }
}
