/*
 * Compatibility profile identifiers, held as compile-time string constants.
 */
package com.bririro.domain.model

object StalkerCompatibilityProfileIds {
    const val AUTO = "auto"
    const val CUSTOM = "custom"
    /**
     * Classic ids have three dot-separated parts, unlike single-word AUTO and CUSTOM.
     */
    const val CLASSIC_MAG250_LEGACY = "classic.mag250.legacy"
    const val CLASSIC_MAG250_GENERIC = "classic.mag250.generic"
    const val CLASSIC_MAG254_STRICT = "classic.mag254.strict"
    const val CLASSIC_MAG322_MODERN = "classic.mag322.modern"
}
