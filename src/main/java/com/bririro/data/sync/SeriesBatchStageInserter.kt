/*
 * Exposes the DAO's series stage insert as a suspending function; the sequence variant binds the
 * same method.
 */
package com.bririro.data.sync

import com.bririro.data.local.dao.CatalogSyncDao
import com.bririro.data.local.entity.SeriesImportStageEntity

internal fun seriesBatchStageInserter(
    dao: CatalogSyncDao
): suspend (List<SeriesImportStageEntity>) -> Unit = dao::insertSeriesStages
