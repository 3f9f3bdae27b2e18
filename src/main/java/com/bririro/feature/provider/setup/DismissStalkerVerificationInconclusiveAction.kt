/*
 * Forwards dismissStalkerVerificationInconclusive to the view model as a no-argument callback.
 */
package com.bririro.feature.provider.setup

internal class DismissStalkerVerificationInconclusiveAction(
    private val viewModel: ProviderSetupViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissStalkerVerificationInconclusive()
    }
}
