/*
 * Wraps the view model as a function object, so a chosen channel logo source policy reaches
 * updateChannelLogoSourcePolicy unchanged.
 */
package com.bririro.feature.provider.setup

import com.bririro.domain.model.ChannelLogoSourcePolicy

private class ChannelLogoSourcePolicySelected(
    private val viewModel: ProviderSetupViewModel
) : (ChannelLogoSourcePolicy) -> Unit {
    override fun invoke(policy: ChannelLogoSourcePolicy) {
        viewModel.updateChannelLogoSourcePolicy(policy)
    }
}
