/*
 * Captures a provider at construction, so callers pass only a source id and the view model assigns
 * that source to the provider.
 */
package com.bririro.feature.settings.presentation

import com.bririro.domain.model.LegacyProvider

private class AssignEpgSourceToProvider(
    private val viewModel: SettingsViewModel,
    private val provider: LegacyProvider
) : (Long) -> Unit {
    override fun invoke(sourceId: Long) {
        viewModel.assignEpgSourceToProvider(provider.id, sourceId)
    }
}
