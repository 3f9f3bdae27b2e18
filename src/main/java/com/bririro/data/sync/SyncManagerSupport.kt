/*
 * Decides whether a sync outcome should be activated only partially.
 */
package com.bririro.data.sync

/**
 * True when partial, or activation kept the active catalog or deferred.
 */
internal val SyncOutcome.requiresPartialActivation: Boolean
    get() = partial ||
        activation == SyncActivation.PRESERVED_ACTIVE_CATALOG ||
        activation == SyncActivation.DEFERRED_TO_FOLLOW_UP
