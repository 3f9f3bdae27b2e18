/*
 * Wraps the view model's reset of pending protection changes as a no-argument callback.
 */
package com.bririro.feature.settings.parental

internal class ResetProtectionChangesAction(
    private val viewModel: ParentalControlGroupViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.resetProtectionChanges()
    }
}
