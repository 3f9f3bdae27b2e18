package com.bririro.domain.settings

import kotlinx.coroutines.flow.Flow

/**
 * Maintenance operations the settings screen starts.
 */
interface SettingsOperations {
    /** Makes the provider the only active one and remembers it as the last active. */
    suspend fun setActiveProvider(providerId: Long)

    /** Removes the provider; its catalog rows go with it. */
    suspend fun deleteProvider(providerId: Long)

    /** Asks the background sync for the provider's catalog now. */
    fun syncProviderNow(providerId: Long)

    /** Syncs one section of the provider's catalog alone: "LIVE", "MOVIE", "SERIES" or "EPG". */
    fun syncProviderSection(providerId: Long, section: String)

    /** Whether the provider's sync runs now. */
    fun isSyncing(providerId: Long): Flow<Boolean>

    /** The first live catalog load of each Xtream provider that has not synced yet, with its phase. */
    val xtreamLiveOnboarding: Flow<List<SettingsXtreamLiveOnboarding>>

    /** Stops the provider's sync, queued or running. */
    fun cancelSync(providerId: Long)
}
