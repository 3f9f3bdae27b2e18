package com.bririro.app.settings

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * The settings screen's access to backup files on the device. The settings screen and its backup
 * actions give it its members.
 */
class AppSettingsBackupFileAdapter @Inject constructor(
    @ApplicationContext private val context: Context
)
