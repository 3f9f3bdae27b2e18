package com.bririro.feature.settings.api

/**
 * The app's diagnostics (crash reports) as the settings screen shows them.
 */
interface SettingsDiagnosticsPort
