/*
 * Captures a provider so that any chosen guide source policy is passed to the view model together
 * with that provider's id.
 */
package com.bririro.feature.settings.presentation

import com.bririro.domain.model.GuideSourcePolicy
import com.bririro.domain.model.LegacyProvider

private class SetGuideSourcePolicy(
    private val viewModel: SettingsViewModel,
    private val provider: LegacyProvider
) : (GuideSourcePolicy) -> Unit {
    override fun invoke(policy: GuideSourcePolicy) {
        viewModel.setGuideSourcePolicy(provider.id, policy)
    }
}
