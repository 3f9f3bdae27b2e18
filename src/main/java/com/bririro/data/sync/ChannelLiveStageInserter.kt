/*
 * Exposes the DAO's channel stage insert as a suspending function taking a list of rows.
 */
package com.bririro.data.sync

import com.bririro.data.local.dao.CatalogSyncDao
import com.bririro.data.local.entity.ChannelImportStageEntity

internal fun channelLiveStageInserter(
    dao: CatalogSyncDao
): suspend (List<ChannelImportStageEntity>) -> Unit = dao::insertChannelStages
