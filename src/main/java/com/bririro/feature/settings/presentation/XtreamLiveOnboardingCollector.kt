/*
 * Merges onboarding states into the settings UI state as two maps keyed by provider id, one of
 * phases and one of UI models, both rebuilt in full on each emission.
 */
package com.bririro.feature.settings.presentation

import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.settings.SettingsXtreamLiveOnboarding
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class XtreamLiveOnboardingCollector(
    private val viewModel: SettingsViewModel
) : FlowCollector<List<SettingsXtreamLiveOnboarding>> {
    override suspend fun emit(states: List<SettingsXtreamLiveOnboarding>) {
        // Filtering inside update uses the same state snapshot that is written back.
        viewModel._uiState.update { state ->
            // Only keep onboarding entries for providers that are still known to the UI.
            val providerIds = state.providers.map(LegacyProvider::id).toSet()
            // If two entries share a provider id, associate keeps the later one.
            state.copy(
                xtreamLiveOnboardingPhaseByProvider = states
                    .filter { it.providerId in providerIds }
                    .associate { it.providerId to it.phase },
                xtreamLiveOnboardingByProvider = states
                    .filter { it.providerId in providerIds }
                    .associate { it.providerId to it.toUiModel() }
            )
        }
    }
}
