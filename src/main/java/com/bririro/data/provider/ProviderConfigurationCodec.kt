package com.bririro.data.provider

import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.security.CredentialCrypto
import com.bririro.domain.model.JellyfinConfig
import com.bririro.domain.model.M3uConfig
import com.bririro.domain.model.ProviderConfiguration
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.StalkerConfig
import com.bririro.domain.model.XtreamConfig
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Turns a provider's stored configuration into JSON and back, with its credentials encrypted.
 */
@Singleton
class ProviderConfigurationCodec @Inject constructor(
    private val gson: Gson,
    private val credentialCrypto: CredentialCrypto
) {
    /**
     * The settings as JSON, encrypted whole, since they hold the credentials.
     */
    fun encode(configuration: ProviderConfiguration): String =
        credentialCrypto.encryptIfNeeded(gson.toJson(configuration))

    /**
     * The connection settings a provider row holds, its secret decrypted.
     */
    fun configurationOf(entity: ProviderEntity): ProviderConfiguration {
        val secret = credentialCrypto.decryptIfNeeded(entity.password)
        return when (entity.type) {
            ProviderType.XTREAM_CODES -> XtreamConfig(entity.serverUrl, entity.username, secret)
            ProviderType.M3U -> M3uConfig(playlistUrl = entity.serverUrl)
            ProviderType.STALKER_PORTAL -> StalkerConfig(entity.serverUrl, entity.stalkerMacAddress)
            ProviderType.JELLYFIN -> JellyfinConfig(entity.serverUrl, entity.username, accessToken = secret)
        }
    }
}
