package com.bririro.app.settings

import android.content.Context
import com.bririro.app.tv.LauncherRecommendationsManager
import com.bririro.app.tv.WatchNextManager
import com.bririro.app.tvinput.TvInputChannelSyncManager
import com.bririro.feature.settings.api.SettingsSurfaceRefreshPort
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class AppSettingsSurfaceRefreshAdapter @Inject constructor(
    @ApplicationContext private val context: Context,
    private val watchNextManager: WatchNextManager,
    private val launcherRecommendationsManager: LauncherRecommendationsManager,
    private val tvInputChannelSyncManager: TvInputChannelSyncManager
) : SettingsSurfaceRefreshPort
