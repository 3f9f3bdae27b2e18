/*
 * Fetches the live categories as a lightweight request, which runs at once without taking the
 * provider's heavy-request lock.
 */
package com.bririro.data.sync

import com.bririro.data.remote.dto.XtreamCategory
import com.bririro.domain.model.LegacyProvider

internal suspend fun SyncManagerXtreamLiveStrategy.liveCategoriesAttempt(
    provider: LegacyProvider,
): List<XtreamCategory> = xtreamSupport.executeXtreamRequest(
    provider.id,
    XtreamAdaptiveSyncPolicy.Stage.LIGHTWEIGHT,
) {
    liveCategoriesRequest(provider)
}
