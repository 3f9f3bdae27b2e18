package com.bririro.domain.provider

/**
 * Holds the capability factories of every provider kind.
 */
interface ProviderCapabilityRegistry
