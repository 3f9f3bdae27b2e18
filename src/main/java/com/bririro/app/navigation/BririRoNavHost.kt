package com.bririro.app.navigation

import android.util.Log
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.bririro.app.ui.components.shell.AppNavigationChrome
import com.bririro.app.ui.components.shell.AppScreenScaffold
import com.bririro.app.ui.components.shell.LocalAppNavigationDestinations
import com.bririro.app.ui.components.shell.appNavigationDestinations
import com.bririro.core.navigation.AppDestination
import com.bririro.core.navigation.NavigationActions
import com.bririro.core.navigation.NavigationCommand
import com.bririro.core.navigation.NavigationOptions
import com.bririro.core.navigation.PlayerNavigationRequest
import com.bririro.feature.playback.multiview.MultiViewScreen
import com.bririro.feature.playback.player.PlayerRoute
import com.bririro.app.navigation.graph.registerLiveGraph
import com.bririro.feature.catalog.navigation.catalogGraphRoutes
import com.bririro.feature.live.navigation.liveGraphRoutes
import com.bririro.feature.catalog.navigation.registerCatalogGraph
import com.bririro.feature.provider.navigation.providerGraphRoutes
import com.bririro.feature.provider.navigation.registerProviderGraph
import com.bririro.app.settings.AppSettingsBackupFileAdapter
import com.bririro.feature.settings.navigation.SETTINGS_ROUTE
import com.bririro.feature.settings.navigation.registerSettingsGraph
import com.bririro.feature.system.navigation.registerSystemGraph
import com.bririro.feature.system.navigation.systemGraphRoutes

/**
 * The base routes that have a screen. Only the graphs whose screens exist are registered: the
 * system graph (welcome, downloads, plugins), the provider graph (provider_setup), the catalog graph
 * (home, search, favorites, movies, series, their details, vod), the live graph (live_tv, epg), settings
 * and multi_view (the player's route, `player`, is registered apart: it is opened with a request, not
 * navigated to). Other routes come with their screens; until then navigating there is dropped, and the
 * top navigation leaves them out.
 */
private val REGISTERED_ROUTES: Set<String> =
    (systemGraphRoutes() + providerGraphRoutes() + catalogGraphRoutes() + liveGraphRoutes()).toSet() + SETTINGS_ROUTE + AppRouteCodec.MULTI_VIEW

/** The player's route; the request it plays is held by the nav host, not encoded in the route. */
private const val PLAYER_ROUTE = "player"

/**
 * The app's navigation: shows nothing until the coordinator has resolved the start destination
 * and the top-level destinations, then the NavHost, and carries out the coordinator's commands
 * one by one while the screen is resumed. startupReady is handed to the welcome screen, which
 * leaves for the landing destination only once it is true.
 */
@Composable
fun BririRoNavHost(
    modifier: Modifier = Modifier,
    startupReady: Boolean = true,
    navController: NavHostController = rememberNavController(),
    coordinator: AppNavigationCoordinator = hiltViewModel(),
    settingsBackupFiles: AppSettingsBackupFileAdapter
) {
    val startDestination by coordinator.startDestination.collectAsStateWithLifecycle()
    val topLevelRoutes by coordinator.topLevelRoutes.collectAsStateWithLifecycle()
    val pendingCommands by coordinator.pendingCommands.collectAsStateWithLifecycle()
    var playerRequest by coordinator.playerRequest
    val payloads = remember { AppNavigationPayloadStore() }
    val start = startDestination ?: return
    val routes = topLevelRoutes ?: return

    // A start without a screen yet falls back to the first top-level destination that has one,
    // else to the welcome screen.
    val startRoute = remember(start) {
        AppRouteCodec.encode(start).takeIf { AppRouteCodec.baseRoute(it) in REGISTERED_ROUTES }
            ?: routes.firstOrNull { it in REGISTERED_ROUTES }
            ?: AppRouteCodec.WELCOME
    }
    val onNavigate: (String) -> Unit = remember(coordinator) {
        { route ->
            AppRouteCodec.decode(route)?.let { coordinator.navigate(it, NavigationOptions(launchSingleTop = true)) }
        }
    }
    val actions = remember(coordinator) {
        object : NavigationActions {
            override fun navigate(destination: AppDestination, options: NavigationOptions) {
                coordinator.navigate(destination, options)
            }

            override fun openPlayer(request: PlayerNavigationRequest) {
                coordinator.openPlayer(request)
            }
        }
    }

    val scaffold: @Composable (AppDestination, String, String, Boolean, Boolean, @Composable ColumnScope.() -> Unit) -> Unit =
        { destination, title, subtitle, isTelevisionLayout, showHeader, content ->
            AppScreenScaffold(
                currentRoute = AppRouteCodec.encode(destination),
                title = title,
                subtitle = subtitle,
                chrome = AppNavigationChrome.TopBar,
                onNavigate = onNavigate,
                isTelevisionLayout = isTelevisionLayout,
                showHeader = showHeader,
                content = content
            )
        }

    CompositionLocalProvider(
        LocalAppNavigationDestinations provides appNavigationDestinations(routes.filter { it in REGISTERED_ROUTES })
    ) {
        NavHost(navController = navController, startDestination = startRoute, modifier = modifier) {
            registerSystemGraph(
                actions = actions,
                startupReady = startupReady,
                onStartupNavigationRequested = coordinator::onStartupNavigationRequested,
                scaffold = scaffold
            )
            registerProviderGraph(
                actions = actions,
                onStartupNavigationRequested = coordinator::onStartupNavigationRequested
            )
            registerCatalogGraph(actions = actions, scaffold = scaffold, navController = navController, payloads = payloads)
            registerLiveGraph(actions = actions) { destination ->
                coordinator.navigate(destination, NavigationOptions(launchSingleTop = true))
            }
            composable(PLAYER_ROUTE) {
                playerRequest?.let { request ->
                    PlayerRoute(
                        request,
                        onBack = { navController.popBackStack() },
                        onOpenSettings = {
                            navController.popBackStack()
                            coordinator.navigate(AppDestination.Settings(), NavigationOptions(launchSingleTop = true))
                        },
                        onReturnToMain = {
                            navController.popBackStack()
                            coordinator.navigate(AppDestination.Home, NavigationOptions(launchSingleTop = true))
                        },
                        onOpenMultiView = {
                            navController.popBackStack()
                            coordinator.navigate(AppDestination.MultiView, NavigationOptions(launchSingleTop = true))
                        }
                    )
                }
            }
            registerSettingsGraph(actions = actions, scaffold = scaffold, backupFiles = settingsBackupFiles)
            composable(AppRouteCodec.MULTI_VIEW) { MultiViewScreen() }
        }
    }

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val pending = pendingCommands.firstOrNull() ?: return
    LaunchedEffect(pending.id) {
        lifecycle.awaitResumed()
        when (val command = pending.command) {
            is NavigationCommand.Navigate -> navController.navigateTo(
                command.destination,
                command.options,
                // Leaving a screen for good (the welcome screen for the landing destination) must
                // not strand the user: a destination without a screen yet falls back as the start does
                fallbackRoute = routes.firstOrNull { it in REGISTERED_ROUTES }.takeIf { command.options.popUpTo != null }
            )
            is NavigationCommand.OpenPlayer -> {
                playerRequest = command.request
                navController.navigate(PLAYER_ROUTE) { launchSingleTop = true }
            }
        }
        coordinator.onCommandHandled(pending.id)
    }
}

private fun NavHostController.navigateTo(
    destination: AppDestination,
    options: NavigationOptions,
    fallbackRoute: String? = null
) {
    val route = AppRouteCodec.encode(destination).takeIf { AppRouteCodec.baseRoute(it) in REGISTERED_ROUTES }
        ?: fallbackRoute
    if (route == null) {
        Log.w(APP_NAVIGATION_TAG, "No screen for ${AppRouteCodec.encode(destination)}")
        return
    }
    navigate(route) {
        launchSingleTop = options.launchSingleTop
        options.popUpTo?.let { popUpTo(AppRouteCodec.encode(it)) { inclusive = options.inclusive } }
    }
}
