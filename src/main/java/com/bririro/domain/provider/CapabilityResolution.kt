/*
 * Outcome of resolving a capability: either it is available, or a reason says it is unsupported,
 * restricted or misconfigured.
 */
package com.bririro.domain.provider

sealed interface CapabilityResolution<out T> {
    data class Available<T>(val capability: T) : CapabilityResolution<T>
    data class Unsupported(val reason: String) : CapabilityResolution<Nothing>
    data class Restricted(val reason: String) : CapabilityResolution<Nothing>
    data class ConfigurationError(val reason: String) : CapabilityResolution<Nothing>
}
