package com.bririro.domain.repository

/**
 * Bookkeeping about past catalog syncs.
 */
interface SyncMetadataRepository
