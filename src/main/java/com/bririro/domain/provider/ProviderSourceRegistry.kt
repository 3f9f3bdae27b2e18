package com.bririro.domain.provider

/**
 * Knows which sources can back a provider.
 */
interface ProviderSourceRegistry
