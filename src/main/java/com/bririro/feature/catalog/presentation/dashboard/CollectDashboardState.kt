package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.LegacyProvider

import kotlinx.coroutines.flow.emitAll

/**
 * Emit a DashboardUiState tailored to the currently active source. When no source
 * nor provider is active the state is left blank.
 *
 * ProviderSource – use the supplied or looked-up provider's id directly.
 * CombinedM3uSource – read the enabled profile members and prefer the active provider
 * if it is one of them, else the first enabled member.
 */
internal suspend fun kotlinx.coroutines.flow.FlowCollector<DashboardUiState>.collectDashboardState(
    viewModel: DashboardViewModel,
    activeSource: ActiveLiveSource?,
    activeProvider: LegacyProvider?,
) {
    when {
        activeSource == null && activeProvider == null -> {
            emit(DashboardUiState())
        }
        activeSource is ActiveLiveSource.ProviderSource -> {
            // Reuse the supplied provider only when its id matches the source; otherwise look it
            // up, and emit a blank state if that fails.
            val provider = (activeProvider?.takeIf { it.id == activeSource.providerId })
                ?: viewModel.providerRepository.getProvider(activeSource.providerId)
                ?: run { emit(DashboardUiState()); return }
            emitAll(viewModel.observeDashboard(provider, listOf(provider.id), null))
        }
        activeSource is ActiveLiveSource.CombinedM3uSource -> {
            val profile = viewModel.combinedM3uRepository.getProfile(activeSource.profileId)
            // A missing profile yields no members; distinct drops a provider listed twice.
            val memberIds = profile?.members
                .orEmpty()
                .filter { it.enabled }
                .map { it.providerId }
                .distinct()
            // With no usable provider, the emitted state still carries the profile id.
            val provider = activeProvider?.takeIf { it.id in memberIds }
                ?: memberIds.firstOrNull()
                    ?.let { id -> viewModel.providerRepository.getProvider(id) }
                ?: run { emit(DashboardUiState(combinedProfileId = activeSource.profileId)); return }
            emitAll(viewModel.observeDashboard(provider, memberIds, activeSource.profileId))
        }
        else -> {
            // Also reached when the source is null but a provider is set.
            emit(DashboardUiState())
        }
    }
}
