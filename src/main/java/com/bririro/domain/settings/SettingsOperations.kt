package com.bririro.domain.settings

/**
 * Maintenance operations the settings screen starts.
 */
interface SettingsOperations
