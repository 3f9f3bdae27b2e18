package com.bririro.domain.manager

import com.bririro.domain.model.JellyfinConfig
import com.bririro.domain.model.M3uConfig
import com.bririro.domain.model.Provider
import com.bririro.domain.model.ProviderAccountRuntime
import com.bririro.domain.model.StalkerConfig
import com.bririro.domain.model.XtreamConfig

/**
 * A provider with its runtime state and configuration. Exactly one of the configurations is set,
 * the one of the provider's kind.
 */
data class ProviderBackupSnapshot(
    val provider: Provider,
    val providerRuntime: ProviderAccountRuntime,
    val xtream: XtreamConfig? = null,
    val m3u: M3uConfig? = null,
    val stalker: StalkerConfig? = null,
    val jellyfin: JellyfinConfig? = null
)
