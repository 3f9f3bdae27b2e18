package com.bririro.domain.provider

import com.bririro.domain.model.ProviderType

/**
 * Holds the capability factories of every provider kind.
 */
fun interface ProviderCapabilityRegistry {
    /**
     * Null for a kind no factory serves.
     */
    fun factoryFor(type: ProviderType): ProviderCapabilityFactory?
}
