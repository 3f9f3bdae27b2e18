package com.bririro.feature.settings.api

/**
 * Checks for, downloads and installs app updates for the settings screen.
 */
interface SettingsAppUpdatePort
