/*
 * Function object that returns the view dialog.stepBeschaeftigungsgrad() builds, once per
 * invocation.
 */
package com.example.trackitall.ui.wizardsettings

import android.view.View

internal class StepBeschaeftigungsgradRef(private val dialog: SettingsWizardDialog) : () -> View {
    override fun invoke(): View = dialog.stepBeschaeftigungsgrad()
}
