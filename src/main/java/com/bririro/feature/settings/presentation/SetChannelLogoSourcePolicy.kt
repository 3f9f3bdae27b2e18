/*
 * Adapts the view model's channel logo policy setter into a one-argument callback, with the
 * provider fixed at construction so callers pass only the policy.
 */
package com.bririro.feature.settings.presentation

import com.bririro.domain.model.ChannelLogoSourcePolicy
import com.bririro.domain.model.LegacyProvider

private class SetChannelLogoSourcePolicy(
    private val viewModel: SettingsViewModel,
    private val provider: LegacyProvider
) : (ChannelLogoSourcePolicy) -> Unit {
    override fun invoke(policy: ChannelLogoSourcePolicy) {
        viewModel.setChannelLogoSourcePolicy(provider.id, policy)
    }
}
