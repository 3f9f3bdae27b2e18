/*
 * Callback object that keeps the view model and relays each Stalker protocol preference it
 * receives to updateStalkerProtocolPreference without altering it.
 */
package com.bririro.feature.provider.setup

import com.bririro.domain.model.StalkerProtocolPreference

private class StalkerProtocolPreferenceSelectedAlt(
    private val viewModel: ProviderSetupViewModel
) : (StalkerProtocolPreference) -> Unit {
    override fun invoke(preference: StalkerProtocolPreference) {
        viewModel.updateStalkerProtocolPreference(preference)
    }
}
