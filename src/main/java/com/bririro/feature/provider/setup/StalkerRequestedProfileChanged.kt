/*
 * Passes each profile string it receives to updateStalkerRequestedProfile on the view model it
 * holds.
 */
package com.bririro.feature.provider.setup

private class StalkerRequestedProfileChanged(
    private val viewModel: ProviderSetupViewModel
) : (String) -> Unit {
    override fun invoke(profile: String) {
        viewModel.updateStalkerRequestedProfile(profile)
    }
}
