package com.bririro.domain.settings

/**
 * Progress of the first live catalog load of one Xtream provider, as shown in settings.
 */
data class SettingsXtreamLiveOnboarding(
    val providerId: Long,
    val phase: String
)
