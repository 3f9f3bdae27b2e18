/*
 * Captures a provider so that a callback given a source id asks the view model to unassign that
 * source from the provider.
 */
package com.bririro.feature.settings.presentation

import com.bririro.domain.model.LegacyProvider

private class UnassignEpgSourceFromProvider(
    private val viewModel: SettingsViewModel,
    private val provider: LegacyProvider
) : (Long) -> Unit {
    override fun invoke(sourceId: Long) {
        viewModel.unassignEpgSourceFromProvider(provider.id, sourceId)
    }
}
