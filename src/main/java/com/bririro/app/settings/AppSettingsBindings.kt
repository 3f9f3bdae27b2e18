package com.bririro.app.settings

import com.bririro.feature.settings.api.SettingsAppUpdatePort
import com.bririro.feature.settings.api.SettingsDiagnosticsPort
import com.bririro.feature.settings.api.SettingsSurfaceRefreshPort
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * The settings feature's ports and the app's adapters that serve them.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class AppSettingsBindings {
    @Binds
    abstract fun bindSurfaceRefreshPort(adapter: AppSettingsSurfaceRefreshAdapter): SettingsSurfaceRefreshPort

    @Binds
    abstract fun bindDiagnosticsPort(adapter: AppSettingsDiagnosticsAdapter): SettingsDiagnosticsPort

    @Binds
    abstract fun bindAppUpdatePort(adapter: AppSettingsUpdateAdapter): SettingsAppUpdatePort
}
