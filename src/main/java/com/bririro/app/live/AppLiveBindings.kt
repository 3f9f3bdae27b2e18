/*
 * Hilt module installed in the singleton component. Each @Binds method makes its parameter's class
 * the object handed out wherever the returned port is injected, so live TV code sees only the port
 * interfaces.
 */
package com.bririro.app.live

import com.bririro.feature.live.api.LiveMultiViewStatusPort
import com.bririro.feature.live.api.LivePreviewHandoffPort
import com.bririro.feature.live.api.LivePreviewStreamPreparer
import com.bririro.feature.live.api.LiveSurfaceRefreshPort
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Live TV's ports, served by the app's adapters.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class AppLiveBindings {
    /**
     * Dagger builds the adapter itself, so the adapter needs an injectable constructor; any scope
     * comes from the adapter class, not from this binding.
     */
    @Binds
    abstract fun bindMultiViewStatusPort(adapter: AppLiveMultiViewStatusAdapter): LiveMultiViewStatusPort

    @Binds
    abstract fun bindPreviewHandoffPort(adapter: AppLivePreviewHandoffAdapter): LivePreviewHandoffPort

    @Binds
    abstract fun bindPreviewStreamPreparer(preparer: AppLivePreviewStreamPreparer): LivePreviewStreamPreparer

    @Binds
    abstract fun bindSurfaceRefreshPort(adapter: AppLiveSurfaceRefreshAdapter): LiveSurfaceRefreshPort
}
