/*
 * Eight named bootstrap recipes as bare constants, with no attached data.
 */
package com.bririro.domain.model

enum class StalkerBootstrapRecipe {
    GENERIC_SAFE,
    LEGACY_MAG,
    STRICT_MAG,
    PORTAL_PREFERRED,
    LOCALIZATION_STRICT,
    AUTH_ONLY,
    AUTH_STRICT_MAG,
    MODULE_GATED
}
