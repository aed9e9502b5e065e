/*
 * Function object returning the view from dialog.stepNameVorname() on every invocation.
 */
package com.example.trackitall.ui.wizardsettings

import android.view.View

internal class StepNameVornameRef(private val dialog: SettingsWizardDialog) : () -> View {
    override fun invoke(): View = dialog.stepNameVorname()
}
