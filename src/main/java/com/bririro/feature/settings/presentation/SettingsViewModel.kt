package com.bririro.feature.settings.presentation

/**
 * Fixed leading text used for background index status messages.
 */
private const val BACKGROUND_INDEX_STATUS_PREFIX = "Background index:"
