/*
 * Two catalog modes, ON_DEMAND and BACKGROUND_INDEX, with no attached logic.
 */
package com.bririro.domain.model

enum class StalkerCatalogMode {
    ON_DEMAND,
    BACKGROUND_INDEX
}
