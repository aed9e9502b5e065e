/*
 * Function object returning the view from dialog.stepUrlaubstage() on every invocation.
 */
package com.example.trackitall.ui.wizardsettings

import android.view.View

internal class StepUrlaubstageRef(private val dialog: SettingsWizardDialog) : () -> View {
    override fun invoke(): View = dialog.stepUrlaubstage()
}
