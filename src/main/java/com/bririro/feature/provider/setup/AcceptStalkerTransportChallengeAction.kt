/*
 * No-argument callback that forwards acceptance of the Stalker transport challenge to the view
 * model.
 */
package com.bririro.feature.provider.setup

internal class AcceptStalkerTransportChallengeAction(
    private val viewModel: ProviderSetupViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.acceptStalkerTransportChallenge()
    }
}
