package com.bririro.domain.usecase

import javax.inject.Inject

/**
 * Syncs a provider's catalog.
 */
class SyncProvider @Inject constructor()
