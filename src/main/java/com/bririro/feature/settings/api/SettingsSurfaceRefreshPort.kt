package com.bririro.feature.settings.api

/**
 * Refreshes the app's surfaces outside the settings screen (the launcher's Watch Next and
 * recommendation rows, the TV input's channels) after a settings change.
 */
interface SettingsSurfaceRefreshPort
