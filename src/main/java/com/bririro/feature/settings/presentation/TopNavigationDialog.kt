/*
 * Shows a dialog where the user picks which top-level screens appear in the top navigation and in
 * what order. The dialog keeps no state of its own. Every click builds a new list from the
 * destinations it was given and passes it to onChange, so the caller must feed the updated list
 * back in for the rows to change. Labels come from labelResId, which maps a top-level destination
 * through the landing destinations that point at it.
 */
package com.bririro.feature.settings.presentation

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton
import com.bririro.domain.model.AppLandingDestination
import com.bririro.domain.model.AppTopLevelDestination
import com.bririro.feature.settings.R

/**
 * Held as a top-level value so every move-up Button receives the same content lambda instead of a
 * new one on each composition.
 */
private val topNavigationMoveUp: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.settings_top_navigation_move_up))
}

private val topNavigationMoveDown: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.settings_top_navigation_move_down))
}

/**
 * The when covers every landing destination with no else branch, so adding an enum entry fails to
 * compile until it gets a label here.
 */
@StringRes
internal fun labelResId(destination: AppLandingDestination): Int = when (destination) {
    AppLandingDestination.HOME -> R.string.nav_home
    AppLandingDestination.LIVE_TV -> R.string.nav_live_tv
    AppLandingDestination.FIRST_FAVORITE_LIVE -> R.string.settings_startup_first_favorite_live
    AppLandingDestination.LAST_WATCHED_LIVE -> R.string.settings_startup_last_watched_live
    AppLandingDestination.MOVIES -> R.string.nav_movies
    AppLandingDestination.SERIES -> R.string.nav_series
    AppLandingDestination.GUIDE -> R.string.nav_epg
    AppLandingDestination.DOWNLOADS -> R.string.nav_downloads
    AppLandingDestination.PLUGINS -> R.string.nav_plugins
    AppLandingDestination.SETTINGS -> R.string.nav_settings
}

/**
 * Search has its own title string. Every other destination borrows the label of the first landing
 * destination, in declaration order, whose topLevelDestination equals it, and first throws
 * NoSuchElementException when none does.
 */
@StringRes
private fun labelResId(destination: AppTopLevelDestination): Int =
    if (destination == AppTopLevelDestination.SEARCH) {
        R.string.search_title
    } else {
        labelResId(AppLandingDestination.entries.first { it.topLevelDestination == destination })
    }

/**
 * The top navigation's screens: the shown ones in their order, then the hidden ones. A click
 * shows or hides a screen (settings always stays), the move buttons reorder the shown ones, and
 * each change is handed to onChange at once.
 */
@Composable
internal fun TopNavigationDialog(
    destinations: List<AppTopLevelDestination>,
    onChange: (List<AppTopLevelDestination>) -> Unit,
    onDismiss: () -> Unit
) {
    // Rows list the shown destinations in their given order, then the remaining enum entries in
    // declaration order. Here index is the position in destinations, or -1 for a hidden entry; for
    // example, destinations [SETTINGS, SEARCH] gives SETTINGS at 0, SEARCH at 1 and every other
    // row at -1.
    PremiumDialog(
        title = stringResource(R.string.settings_top_navigation_dialog_title),
        subtitle = stringResource(R.string.settings_top_navigation_dialog_subtitle),
        body = stringResource(R.string.settings_top_navigation_landing_note),
        onDismiss = onDismiss,
        widthFraction = 0.6f,
        footer = {
            PremiumDialogFooterButton(text = stringResource(R.string.settings_dismiss), onClick = onDismiss)
        }
    ) {
        (destinations + AppTopLevelDestination.entries.filter { it !in destinations }).forEach { destination ->
            val index = destinations.indexOf(destination)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ClickableSettingsRow(
                    label = stringResource(labelResId(destination)),
                    value = stringResource(
                        when {
                            // SETTINGS is checked first, so it reads as required and its row is
                            // disabled whether or not it is in the list. Clicking any other row
                            // removes it from destinations, or appends it at the end if it was
                            // hidden.
                            destination == AppTopLevelDestination.SETTINGS -> R.string.settings_top_navigation_required
                            index >= 0 -> R.string.settings_top_navigation_visible
                            else -> R.string.settings_top_navigation_hidden
                        }
                    ),
                    enabled = destination != AppTopLevelDestination.SETTINGS,
                    onClick = { onChange(if (index >= 0) destinations - destination else destinations + destination) },
                    modifier = Modifier.weight(1f)
                )
                // Hidden rows get no move buttons, since they have no position to shift.
                if (index >= 0) {
                    // removeAt returns the moved entry and add reinserts it one slot earlier, so
                    // [A, B, C] with index 2 becomes [A, B] and then [A, C, B]. The button is
                    // enabled only when index > 0, which keeps index - 1 from being -1.
                    Button(
                        onClick = { onChange(destinations.toMutableList().apply { add(index - 1, removeAt(index)) }) },
                        enabled = index > 0,
                        content = topNavigationMoveUp
                    )
                    // This is the same swap one slot later: [A, B, C] with index 0 becomes [B, C]
                    // and then [B, A, C]. The button is enabled only below lastIndex, so index + 1
                    // never exceeds the size of the shortened list.
                    Button(
                        onClick = { onChange(destinations.toMutableList().apply { add(index + 1, removeAt(index)) }) },
                        enabled = index < destinations.lastIndex,
                        content = topNavigationMoveDown
                    )
                }
            }
        }
    }
}
