package com.bririro.data.sync

/**
 * What a sync did to the catalog the screens show: kept the active one (a partial run), left the
 * switch to follow-up work, or changed nothing.
 */
enum class SyncActivation {
    PRESERVED_ACTIVE_CATALOG,
    DEFERRED_TO_FOLLOW_UP,
    NO_CATALOG_CHANGE
}
