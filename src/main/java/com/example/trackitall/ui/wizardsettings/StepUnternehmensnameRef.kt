/*
 * Function object that returns the view dialog.stepUnternehmensname() builds, once per invocation.
 */
package com.example.trackitall.ui.wizardsettings

import android.view.View

internal class StepUnternehmensnameRef(private val dialog: SettingsWizardDialog) : () -> View {
    override fun invoke(): View = dialog.stepUnternehmensname()
}
