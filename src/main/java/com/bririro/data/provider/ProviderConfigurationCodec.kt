package com.bririro.data.provider

import com.bririro.data.security.CredentialCrypto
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
)
