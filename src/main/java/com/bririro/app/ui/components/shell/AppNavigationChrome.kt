/*
 * Builds the navigation chrome for shell screens. It turns route strings into labelled destination
 * entries, then lays them out either as a horizontal top bar or as a vertical rail with icons
 * only. Both layouts share one private item composable and one back action. Each marks an entry
 * selected by comparing the entry's id with the base route of the current route. Destinations
 * usually reach the layouts through LocalAppNavigationDestinations, which defaults to an empty
 * list; an empty list leaves a chrome holding only the optional back action and the close action.
 */
package com.bririro.app.ui.components.shell

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.DateRange
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Extension
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Tv
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.app.R
import com.bririro.app.navigation.AppRouteCodec
import com.bririro.core.ui.components.shell.AppTopBarCloseAction
import com.bririro.core.ui.components.shell.NavigationChrome
import com.bririro.core.ui.components.shell.UiDestination
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.interaction.TvIconButton

/**
 * How a screen of the shell offers the top-level destinations: a bar above it or a rail beside it.
 */
typealias AppNavigationChrome = NavigationChrome

/**
 * The top-level destinations the chrome offers, in order; each id is the destination's route.
 * The NavHost provides them.
 */
val LocalAppNavigationDestinations = compositionLocalOf<List<UiDestination>> { emptyList() }

/**
 * The chrome entries for top-level routes; a route that is not a top-level destination is left out.
 */
@Composable
fun appNavigationDestinations(routes: List<String>): List<UiDestination> = routes.mapNotNull { route ->
    val (label, icon) = when (route) {
        // Each known top-level route pairs a string resource with an icon; SEARCH uses
        // search_title rather than a nav_ resource. The result keeps the order of the routes
        // passed in, not the order of these branches.
        AppRouteCodec.HOME -> R.string.nav_home to Icons.Rounded.Home
        AppRouteCodec.LIVE_TV -> R.string.nav_live_tv to Icons.Rounded.LiveTv
        AppRouteCodec.MOVIES -> R.string.nav_movies to Icons.Rounded.Movie
        AppRouteCodec.SERIES -> R.string.nav_series to Icons.Rounded.Tv
        AppRouteCodec.VOD -> R.string.nav_vod to Icons.Rounded.VideoLibrary
        AppRouteCodec.EPG -> R.string.nav_epg to Icons.Rounded.DateRange
        AppRouteCodec.SEARCH -> R.string.search_title to Icons.Rounded.Search
        AppRouteCodec.DOWNLOADS -> R.string.nav_downloads to Icons.Rounded.Download
        AppRouteCodec.PLUGINS -> R.string.nav_plugins to Icons.Rounded.Extension
        AppRouteCodec.SETTINGS -> R.string.nav_settings to Icons.Rounded.Settings
        else -> return@mapNotNull null
    }
    // stringResource is composable, which is why the whole function must be @Composable. For
    // example, routes [HOME, "other", SETTINGS] yield two entries: Home, then Settings.
    UiDestination(id = route, label = stringResource(label), icon = icon)
}

/**
 * One row: the back action when there is one, the destinations, and the close action at the end.
 * The entry of currentRoute (by its base route) is marked selected.
 */
@Composable
internal fun AppNavigationTopBar(
    destinations: List<UiDestination>,
    currentRoute: String,
    onNavigate: (String) -> Unit,
    onBack: (() -> Unit)?,
    onClose: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The outer row holds the optional back action, the scrolling strip of destinations and the
    // close action, 8dp apart.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The back button appears only when a handler is passed; AppScreenScaffold passes null
        // unless a back action was requested and a back dispatcher exists.
        if (onBack != null) {
            AppNavigationBackAction(onBack)
        }
        // weight(1f) gives the strip all the width left over by the back and close actions. Many
        // destinations therefore scroll sideways instead of pushing the close action off the
        // screen.
        Row(
            modifier = Modifier
                .weight(1f)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Selection compares each id with AppRouteCodec.baseRoute(currentRoute), not with
            // currentRoute itself. A click passes the destination's id, which is its route, to
            // onNavigate.
            destinations.forEach { destination ->
                AppNavigationItem(
                    destination = destination,
                    selected = destination.id == AppRouteCodec.baseRoute(currentRoute),
                    showLabel = true,
                    onClick = { onNavigate(destination.id) }
                )
            }
        }
        // The close action is always the last element, whatever the number of destinations.
        AppTopBarCloseAction(onClick = onClose, contentDescription = stringResource(R.string.nav_close_app))
    }
}

/**
 * The same entries as the top bar, stacked, with icons only; the labels are their descriptions.
 */
@Composable
internal fun AppNavigationRail(
    destinations: List<UiDestination>,
    currentRoute: String,
    onNavigate: (String) -> Unit,
    onBack: (() -> Unit)?,
    onClose: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The rail is the top bar turned vertical and fills the available height instead of the width.
    Column(
        modifier = modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // As in the top bar, a null onBack leaves out the back button entirely.
        if (onBack != null) {
            AppNavigationBackAction(onBack)
        }
        // weight(1f) and vertical scrolling keep the close action at the bottom of the rail,
        // however many entries there are.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // showLabel = false draws icons only; each label then becomes the icon's content
            // description.
            destinations.forEach { destination ->
                AppNavigationItem(
                    destination = destination,
                    selected = destination.id == AppRouteCodec.baseRoute(currentRoute),
                    showLabel = false,
                    onClick = { onNavigate(destination.id) }
                )
            }
        }
        // The close action sits at the end of the rail, below the scrolling entries.
        AppTopBarCloseAction(onClick = onClose, contentDescription = stringResource(R.string.nav_close_app))
    }
}

/**
 * One entry. Unfocused, its colours show whether it is selected; focus replaces them with the
 * emphasis colours, a 2dp focus border and a 5% scale-up.
 */
@Composable
private fun AppNavigationItem(
    destination: UiDestination,
    selected: Boolean,
    showLabel: Boolean,
    onClick: () -> Unit
) {
    // One shape serves both the surface and the focus border, so the outline follows the rounded
    // corners.
    val shape = RoundedCornerShape(20.dp)
    // The selected semantics flag exposes the selection to accessibility services, since the
    // colour alone does not convey it.
    TvClickableSurface(
        onClick = onClick,
        modifier = Modifier.semantics { this.selected = selected },
        shape = ClickableSurfaceDefaults.shape(shape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) AppColors.surfaceAccent else AppColors.surfaceElevated,
            contentColor = if (selected) AppColors.textPrimary else AppColors.textSecondary,
            focusedContainerColor = AppColors.surfaceEmphasis,
            focusedContentColor = AppColors.textPrimary
        ),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(BorderStroke(2.dp, AppColors.focus), shape)
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f)
    ) {
        // Icon-only entries get 10dp of horizontal padding instead of 14dp, which keeps the rail
        // narrow.
        Row(
            modifier = Modifier.padding(horizontal = if (showLabel) 14.dp else 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With a visible label the icon has no description, so a screen reader does not
            // announce the name twice.
            Icon(
                imageVector = destination.icon,
                contentDescription = if (showLabel) null else destination.label,
                modifier = Modifier.size(20.dp)
            )
            // Only the top bar shows the label text next to the icon.
            if (showLabel) {
                Text(text = destination.label, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}

@Composable
private fun AppNavigationBackAction(onBack: () -> Unit) {
    // The auto-mirrored arrow flips direction in right-to-left layouts.
    TvIconButton(onClick = onBack) {
        Icon(imageVector = Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = null)
    }
}
