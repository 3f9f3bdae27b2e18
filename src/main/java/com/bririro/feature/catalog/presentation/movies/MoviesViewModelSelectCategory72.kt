package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.LegacyProvider

// Pairs the active provider's id with the second combined value.
internal val providerIdPairing: suspend (LegacyProvider?, Long?) -> Pair<Long?, Long?> = { provider, categoryId ->
    provider?.id to categoryId
}
