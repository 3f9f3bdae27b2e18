/*
 * No-argument callback that asks the view model it holds to start phone pairing.
 */
package com.bririro.feature.provider.setup

private class StartPhonePairing(
    private val viewModel: ProviderSetupViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.startPhonePairing()
    }
}
