/*
 * Chooses a single-pane or two-pane settings layout from the available width and places the
 * caller's navigation and content slots to match. Each slot gets a Boolean that is true only in
 * the compact single-pane mode, so callers can adapt to it.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Widths below 600 give COMPACT and 600 or more give TV. For example, 599 is COMPACT and 600 is
 * TV.
 */
internal fun settingsLayoutMode(widthDp: Int): SettingsLayoutMode =
    if (widthDp < 600) SettingsLayoutMode.COMPACT else SettingsLayoutMode.TV

@Composable
internal fun SettingsAdaptiveLayout(
    showNavigation: Boolean = false,
    navigation: @Composable (Boolean) -> Unit,
    content: @Composable (Boolean) -> Unit,
) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // maxWidth is in dp, and toInt truncates, so 599.9 dp counts as 599 and stays compact.
        val layoutMode = settingsLayoutMode(maxWidth.value.toInt())
        if (layoutMode == SettingsLayoutMode.COMPACT) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // Only one slot is shown here, and showNavigation decides whether it is navigation
                // or content.
                if (showNavigation) navigation(true) else content(true)
            }
        } else {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                navigation(false)
                // Weight makes content take whatever width is left after navigation has been
                // measured at its own size.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    contentAlignment = Alignment.TopStart
                ) {
                    content(false)
                }
            }
        }
    }
}
