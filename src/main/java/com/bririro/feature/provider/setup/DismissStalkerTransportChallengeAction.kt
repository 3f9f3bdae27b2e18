/*
 * No-argument callback that forwards dismissal of the Stalker transport challenge to the view
 * model.
 */
package com.bririro.feature.provider.setup

internal class DismissStalkerTransportChallengeAction(
    private val viewModel: ProviderSetupViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissStalkerTransportChallenge()
    }
}
