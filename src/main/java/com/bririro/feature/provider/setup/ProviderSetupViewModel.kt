package com.bririro.feature.provider.setup

import com.bririro.domain.model.ProviderEpgSyncMode

/**
 * Every source type currently maps to BACKGROUND. Because the when has no else branch, a new
 * source type will not compile until it is listed here.
 */
internal fun defaultEpgSyncModeFor(sourceType: ProviderSetupViewModel.SetupSourceType): ProviderEpgSyncMode = when (sourceType) {
    ProviderSetupViewModel.SetupSourceType.XTREAM,
    ProviderSetupViewModel.SetupSourceType.STALKER,
    ProviderSetupViewModel.SetupSourceType.M3U,
    ProviderSetupViewModel.SetupSourceType.JELLYFIN -> ProviderEpgSyncMode.BACKGROUND
}
