/*
 * Builds the player API URL from the provider's server and credentials with the
 * get_live_categories action, then fetches the categories from that URL.
 */
package com.bririro.data.sync

import com.bririro.data.remote.dto.XtreamCategory
import com.bririro.data.remote.xtream.XtreamUrlFactory
import com.bririro.domain.model.LegacyProvider

internal suspend fun SyncManagerXtreamLiveStrategy.liveCategoriesRequest(
    provider: LegacyProvider,
): List<XtreamCategory> = xtreamCatalogApiService.getLiveCategories(
    XtreamUrlFactory.buildPlayerApiUrl(
        provider.serverUrl,
        provider.username,
        provider.password,
        "get_live_categories",
    ),
)
