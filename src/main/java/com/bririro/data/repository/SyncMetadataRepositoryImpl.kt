package com.bririro.data.repository

import com.bririro.data.local.dao.SyncMetadataDao
import com.bririro.domain.repository.SyncMetadataRepository
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Past catalog syncs as the sync_metadata table records them.
 */
@Singleton
class SyncMetadataRepositoryImpl @Inject constructor(
    private val syncMetadataDao: SyncMetadataDao
) : SyncMetadataRepository
