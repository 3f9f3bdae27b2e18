package com.bririro.app.settings

import android.content.Context
import com.bririro.feature.settings.api.SettingsDiagnosticsPort
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class AppSettingsDiagnosticsAdapter @Inject constructor(
    @ApplicationContext private val context: Context
) : SettingsDiagnosticsPort
