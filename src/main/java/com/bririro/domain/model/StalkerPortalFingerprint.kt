/*
 * Six portal fingerprint constants; TEMP_LINK_STRICT here is distinct from the same-named playback
 * hint.
 */
package com.bririro.domain.model

enum class StalkerPortalFingerprint {
    BASIC_MAC,
    STRICT_MAG,
    AUTH_ONLY,
    AUTH_STRICT_MAG,
    MODULE_GATED,
    TEMP_LINK_STRICT
}
