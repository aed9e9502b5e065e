/*
 * Function object returning the view from dialog.stepEmail() on every invocation.
 */
package com.example.trackitall.ui.wizardsettings

import android.view.View

internal class StepEmailRef(private val dialog: SettingsWizardDialog) : () -> View {
    override fun invoke(): View = dialog.stepEmail()
}
