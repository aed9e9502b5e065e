/*
 * Function object that returns the view dialog.stepVerbleibenderUrlaub() builds, once per
 * invocation.
 */
package com.example.trackitall.ui.wizardsettings

import android.view.View

internal class StepVerbleibenderUrlaubRef(private val dialog: SettingsWizardDialog) : () -> View {
    override fun invoke(): View = dialog.stepVerbleibenderUrlaub()
}
