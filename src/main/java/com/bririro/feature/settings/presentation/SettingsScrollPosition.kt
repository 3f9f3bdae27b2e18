/*
 * Records a scroll position as an item index plus an offset.
 */
package com.bririro.feature.settings.presentation

internal data class SettingsScrollPosition(val index: Int, val offset: Int)
