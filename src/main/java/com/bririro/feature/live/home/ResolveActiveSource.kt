package com.bririro.feature.live.home

import com.bririro.domain.model.LegacyProvider

// Falls back to the provider's own source when no explicit source is active.
internal fun resolveActiveSource(
    activeSource: com.bririro.domain.model.ActiveLiveSource?,
    activeProvider: LegacyProvider?
): Pair<com.bririro.domain.model.ActiveLiveSource?, LegacyProvider?> {
    // An explicit source wins even if it names another provider. If both inputs are null, the
    // source is null.
    val source = activeSource
        ?: activeProvider?.id?.let { com.bririro.domain.model.ActiveLiveSource.ProviderSource(it) }
    return source to activeProvider
}
