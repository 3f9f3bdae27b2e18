/*
 * Parameterless function object that, when invoked, calls the stored view model's
 * stopPhonePairing.
 */
package com.bririro.feature.provider.setup

private class StopPhonePairingAlt(
    private val viewModel: ProviderSetupViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.stopPhonePairing()
    }
}
