/*
 * Prepares a stream for live preview by handing it to one delegate and returning that delegate's
 * Result unchanged; the caller of the primary constructor chooses the delegate.
 */
package com.bririro.app.live

import com.bririro.app.plugins.BririRoPluginManager
import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo
import com.bririro.feature.live.api.LivePreviewStreamPreparer
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppLivePreviewStreamPreparer(
    private val delegate: LivePreviewStreamPreparationDelegate
) : LivePreviewStreamPreparer {

    /**
     * The injected path binds the plugin manager's preparePlaybackStreamInfo as the delegate, so
     * that manager receives every prepare call.
     */
    @Inject
    constructor(
        pluginManager: BririRoPluginManager
    ) : this(
        delegate = LivePreviewStreamPreparationDelegate(pluginManager::preparePlaybackStreamInfo)
    )

    override suspend fun prepare(streamInfo: StreamInfo): Result<StreamInfo> {
        return delegate.prepare(streamInfo)
    }
}
