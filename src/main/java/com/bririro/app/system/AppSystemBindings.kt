package com.bririro.app.system

import com.bririro.app.service.DownloadManagerImpl
import com.bririro.domain.repository.DownloadManager
import com.bririro.feature.system.api.SystemPluginManagementPort
import com.bririro.feature.system.api.SystemWelcomePort
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * The app's implementations of what the system screens (welcome, downloads, plugins) ask for.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class AppSystemBindings {
    @Binds
    abstract fun bindSystemWelcomePort(adapter: AppSystemWelcomeAdapter): SystemWelcomePort

    @Binds
    abstract fun bindSystemPluginManagementPort(adapter: AppSystemPluginManagementAdapter): SystemPluginManagementPort

    @Binds
    abstract fun bindDownloadManager(impl: DownloadManagerImpl): DownloadManager
}
