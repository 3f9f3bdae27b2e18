package com.bririro.data.provider

import com.bririro.data.preferences.PreferencesRepository
import com.bririro.data.remote.jellyfin.JellyfinProvider
import com.bririro.data.remote.stalker.StalkerApiService
import com.bririro.data.remote.stalker.StalkerDeviceProfile
import com.bririro.data.remote.stalker.StalkerPortalStateStore
import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.data.remote.stalker.StalkerRemoteIdentityResolver
import com.bririro.data.remote.xtream.XtreamApiService
import com.bririro.data.remote.xtream.XtreamProvider
import com.bririro.domain.model.StalkerConfig
import com.bririro.domain.model.XtreamConfig
import java.security.MessageDigest
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Builds the client of each provider kind from its connection settings, on the app's shared API
 * services.
 */
@Singleton
class TypedProviderClientFactory @Inject constructor(
    private val xtreamApiService: XtreamApiService,
    private val stalkerApiService: StalkerApiService,
    private val jellyfinProvider: JellyfinProvider,
    private val preferencesRepository: PreferencesRepository,
    private val stalkerRemoteIdentityResolver: StalkerRemoteIdentityResolver,
    private val stalkerPortalStateStore: StalkerPortalStateStore
) {
    val jellyfin: JellyfinProvider get() = jellyfinProvider

    fun createXtream(providerId: Long, config: XtreamConfig): XtreamProvider =
        XtreamProvider(providerId, xtreamApiService, config.serverUrl, config.username, config.password)

    /**
     * A provider id of 0 (a portal not stored yet) records nothing about the portal.
     */
    fun createStalker(providerId: Long, config: StalkerConfig, configurationGeneration: Long = 0): StalkerProvider =
        StalkerProvider(
            providerId = providerId,
            api = stalkerApiService,
            deviceProfile = stalkerDeviceProfile(providerId, config),
            identityResolver = stalkerRemoteIdentityResolver,
            onSessionEstablished = { session ->
                if (providerId > 0) stalkerPortalStateStore.recordEndpoint(providerId, session.loadUrl, configurationGeneration)
            }
        )

    /**
     * A MAG box derives its serial number and device id from its MAC; so does this profile, so a
     * portal sees the same device on every run.
     */
    private fun stalkerDeviceProfile(providerId: Long, config: StalkerConfig): StalkerDeviceProfile {
        val mac = config.macAddress.trim().uppercase()
        val digest = MessageDigest.getInstance("SHA-256").digest(mac.toByteArray())
            .joinToString("") { "%02X".format(it) }
        return StalkerDeviceProfile(
            providerId = providerId,
            portalUrl = config.portalUrl.trim(),
            macAddress = mac,
            serialNumber = digest.take(13),
            deviceId = digest,
            timeZoneId = TimeZone.getDefault().id
        )
    }
}
