/*
 * Function object returning the view from dialog.stepFertig() on every invocation.
 */
package com.example.trackitall.ui.wizardsettings

import android.view.View

internal class StepFertigRef(private val dialog: SettingsWizardDialog) : () -> View {
    override fun invoke(): View = dialog.stepFertig()
}
