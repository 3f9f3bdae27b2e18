/*
 * Exposes the DAO's movie stage insert as a suspending function; the sequence variant binds the
 * same method.
 */
package com.bririro.data.sync

import com.bririro.data.local.dao.CatalogSyncDao
import com.bririro.data.local.entity.MovieImportStageEntity

internal fun movieBatchStageInserter(
    dao: CatalogSyncDao
): suspend (List<MovieImportStageEntity>) -> Unit = dao::insertMovieStages
