/*
 * Function object returning the view from dialog.stepOrte() on every invocation.
 */
package com.example.trackitall.ui.wizardsettings

import android.view.View

internal class StepOrteRef(private val dialog: SettingsWizardDialog) : () -> View {
    override fun invoke(): View = dialog.stepOrte()
}
