/*
 * No-argument callback that asks the view model to save the Stalker provider without verification.
 */
package com.bririro.feature.provider.setup

internal class SaveStalkerWithoutVerificationAction(
    private val viewModel: ProviderSetupViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.saveStalkerWithoutVerification()
    }
}
