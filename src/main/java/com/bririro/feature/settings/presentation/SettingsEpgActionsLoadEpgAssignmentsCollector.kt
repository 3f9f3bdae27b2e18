/*
 * Collects a provider's assignment-list emissions and, for each one, fetches that provider's
 * resolution summary and stores both in the UI state, keyed by provider id.
 */
package com.bririro.feature.settings.presentation

import com.bririro.domain.model.ProviderEpgSourceAssignment
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class SettingsEpgActionsLoadEpgAssignmentsCollector(
    private val actions: SettingsEpgActions,
    private val providerId: Long
) : FlowCollector<List<ProviderEpgSourceAssignment>> {
    override suspend fun emit(assignments: List<ProviderEpgSourceAssignment>) {
        // Fetched on every emission, so the summary is refreshed each time the assignments change.
        val summary = actions.epgSourceRepository.getResolutionSummary(providerId)
        // Map plus replaces only this provider's entries, leaving other providers' assignments and
        // summaries intact.
        actions.uiState.update { state ->
            state.copy(
                epgSourceAssignments = state.epgSourceAssignments + (providerId to assignments),
                epgResolutionSummaries = state.epgResolutionSummaries + (providerId to summary)
            )
        }
    }
}
