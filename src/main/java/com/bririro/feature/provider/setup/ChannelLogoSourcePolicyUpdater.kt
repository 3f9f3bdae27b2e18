/*
 * Function object that passes a chosen channel logo source policy unchanged to the view model's
 * update method.
 */
package com.bririro.feature.provider.setup

import com.bririro.domain.model.ChannelLogoSourcePolicy

internal class ChannelLogoSourcePolicyUpdater(
    private val viewModel: ProviderSetupViewModel
) : (ChannelLogoSourcePolicy) -> Unit {
    override fun invoke(policy: ChannelLogoSourcePolicy) {
        viewModel.updateChannelLogoSourcePolicy(policy)
    }
}
