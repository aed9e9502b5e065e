/*
 * Function object returning the view from dialog.stepSpesen() on every invocation.
 */
package com.example.trackitall.ui.wizardsettings

import android.view.View

internal class StepSpesenRef(private val dialog: SettingsWizardDialog) : () -> View {
    override fun invoke(): View = dialog.stepSpesen()
}
