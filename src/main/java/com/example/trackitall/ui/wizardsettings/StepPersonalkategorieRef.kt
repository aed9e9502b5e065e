/*
 * Function object that returns the view dialog.stepPersonalkategorie() builds, once per
 * invocation.
 */
package com.example.trackitall.ui.wizardsettings

import android.view.View

internal class StepPersonalkategorieRef(private val dialog: SettingsWizardDialog) : () -> View {
    override fun invoke(): View = dialog.stepPersonalkategorie()
}
