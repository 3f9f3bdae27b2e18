/*
 * Switches the home screen to a newly resolved live source, which may be a combined M3U profile, a
 * single provider, or none. Each branch resets the category, channel and programme fields in the
 * UI state. It also clears the local channel list and the combined category map. It then starts
 * the loading and recent-channel observation that fit that source. The pair arrives in the shape
 * resolveActiveSource returns: the source first, then the provider that may back it.
 */
package com.bririro.feature.live.home

import com.bririro.domain.model.LegacyProvider

import kotlinx.coroutines.flow.update

internal suspend fun HomeViewModel.applyActiveSource(
    resolved: Pair<com.bririro.domain.model.ActiveLiveSource?, LegacyProvider?>
) {
    val (source, provider) = resolved
    when (source) {
        is com.bririro.domain.model.ActiveLiveSource.CombinedM3uSource -> {
            // A missing profile still switches the source: the title falls back to "Combined M3U"
            // and the member list falls back to empty.
            val profile = combinedM3uRepository.getProfile(source.profileId)
            combinedCategoriesById = emptyMap()
            _uiState.update {
                it.copy(
                    provider = null,
                    activeLiveSource = source,
                    activeLiveSourceTitle = profile?.name ?: "Combined M3U",
                    isCombinedLiveSource = true,
                    currentCombinedProfileMembers = profile?.members ?: emptyList(),
                    selectedCategory = null,
                    categories = emptyList(),
                    orderedCategoryIds = emptyList(),
                    currentProgramsByChannel = null,
                    selectedChannel = null,
                    scopedCategories = emptyList(),
                    isRefreshing = false,
                    hasError = false,
                    isTvBackdropActive = true,
                    errorMessage = null
                )
            }
            // Any recent-channels job from the previous source is cancelled before the combined
            // observer starts.
            recentChannelsJob?.cancel()
            recentChannelsJob = null
            _localChannels.value = emptyList()
            // This runs after the state update above, which has already set
            // currentCombinedProfileMembers for this profile.
            observeCombinedRecentChannels(currentCombinedProviderIds())
            loadCombinedCategoriesAndChannels(source.profileId)
            return
        }
        is com.bririro.domain.model.ActiveLiveSource.ProviderSource -> {
            // The passed provider is reused only when its id matches the source; otherwise it is
            // loaded from the repository. If that yields null, the whole switch stops and the
            // previous state stays untouched.
            val resolvedProvider = provider?.takeIf { it.id == source.providerId }
                ?: providerRepository.getProvider(source.providerId)
                ?: return
            // Parental-control unlocks for this provider are cleared, so locked categories must be
            // unlocked again after each switch.
            parentalControlManager.clearUnlockedCategories(resolvedProvider.id)
            combinedCategoriesById = emptyMap()
            _uiState.update {
                it.copy(
                    provider = resolvedProvider,
                    activeLiveSource = source,
                    activeLiveSourceTitle = resolvedProvider.name,
                    isCombinedLiveSource = false,
                    currentCombinedProfileMembers = emptyList(),
                    selectedCategory = null,
                    categories = emptyList(),
                    orderedCategoryIds = emptyList(),
                    currentProgramsByChannel = null,
                    selectedChannel = null,
                    scopedCategories = emptyList(),
                    isRefreshing = false,
                    hasError = false,
                    isTvBackdropActive = true,
                    errorMessage = null
                )
            }
            _localChannels.value = emptyList()
            loadCategoriesAndChannels(resolvedProvider.id)
            observeRecentChannels(resolvedProvider.id)
            // Only provider sources are stored as the last active provider; combined and empty
            // sources leave the stored id as it was.
            preferencesRepository.setLastActiveProviderId(resolvedProvider.id)
        }
        // With no source, everything is cleared and the TV backdrop is turned off, and nothing is
        // loaded.
        null -> {
            recentChannelsJob?.cancel()
            recentChannelsJob = null
            combinedCategoriesById = emptyMap()
            _localChannels.value = emptyList()
            _uiState.update {
                it.copy(
                    provider = null,
                    activeLiveSource = null,
                    activeLiveSourceTitle = "",
                    isCombinedLiveSource = false,
                    currentCombinedProfileMembers = emptyList(),
                    selectedCategory = null,
                    categories = emptyList(),
                    orderedCategoryIds = emptyList(),
                    currentProgramsByChannel = null,
                    selectedChannel = null,
                    scopedCategories = emptyList(),
                    isRefreshing = false,
                    hasError = false,
                    isTvBackdropActive = false,
                    errorMessage = null
                )
            }
        }
    }
}
