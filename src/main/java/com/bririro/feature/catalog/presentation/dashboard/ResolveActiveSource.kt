package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.LegacyProvider

/** Resolve [source], falling back to a synthetic ProviderSource if only [provider] is set. */
internal suspend fun resolveActiveSource(
    source: ActiveLiveSource?,
    provider: LegacyProvider?,
): Pair<ActiveLiveSource?, LegacyProvider?> =
    (source ?: provider?.let { ActiveLiveSource.ProviderSource(it.id) }) to provider
