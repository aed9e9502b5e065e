/*
 * Function object returning the view from dialog.stepWochenstunden() on every invocation.
 */
package com.example.trackitall.ui.wizardsettings

import android.view.View

internal class StepWochenstundenRef(private val dialog: SettingsWizardDialog) : () -> View {
    override fun invoke(): View = dialog.stepWochenstunden()
}
