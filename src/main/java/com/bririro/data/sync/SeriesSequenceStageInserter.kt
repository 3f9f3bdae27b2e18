/*
 * Exposes the DAO's series stage insert as a suspending function; the batch variant binds the same
 * method.
 */
package com.bririro.data.sync

import com.bririro.data.local.dao.CatalogSyncDao
import com.bririro.data.local.entity.SeriesImportStageEntity

internal fun seriesSequenceStageInserter(
    dao: CatalogSyncDao
): suspend (List<SeriesImportStageEntity>) -> Unit = dao::insertSeriesStages
