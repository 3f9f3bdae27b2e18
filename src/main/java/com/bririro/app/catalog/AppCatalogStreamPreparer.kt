package com.bririro.app.catalog

import com.bririro.app.plugins.BririRoPluginManager
import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo
import com.bririro.feature.catalog.api.CatalogStreamPreparer
import javax.inject.Inject

/** A signed-in plugin prepares the stream; without one it stays as it is. */
class AppCatalogStreamPreparer @Inject constructor(
    private val pluginManager: BririRoPluginManager
) : CatalogStreamPreparer {
    override suspend fun prepare(streamInfo: StreamInfo): Result<StreamInfo> =
        pluginManager.preparePlaybackStreamInfo(streamInfo)
}
