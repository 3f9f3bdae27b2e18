package com.bririro.app.navigation

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.core.navigation.AppDestination
import com.bririro.core.navigation.ExternalNavigationRequest
import com.bririro.core.navigation.NavigationCommand
import com.bririro.core.navigation.NavigationOptions
import com.bririro.core.navigation.PlayerNavigationRequest
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.CatalogLayout
import com.bririro.domain.model.ContentType
import com.bririro.domain.repository.ProviderRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * A command waiting for the NavHost; the NavHost reports it handled by its id.
 */
data class PendingNavigationCommand(
    val id: Long,
    val command: NavigationCommand
)

/**
 * Owns where the app goes: the start destination, the top-level routes the top navigation offers,
 * and the queue of navigation commands the NavHost carries out in order. Screens, external
 * requests and the welcome screen all navigate through here, so the catalog policy (unified VOD
 * or split movies and series) applies to every way in.
 */
@HiltViewModel
class AppNavigationCoordinator @Inject constructor(
    private val commandIds: NavigationCommandIdSource,
    private val startupResolver: StartupNavigationResolver,
    private val preferencesRepository: PreferencesRepository,
    private val providerRepository: ProviderRepository
) : ViewModel() {
    private val _startDestination = MutableStateFlow<AppDestination?>(null)

    /**
     * Null until the start is resolved; the NavHost shows nothing before then.
     */
    val startDestination: StateFlow<AppDestination?> = _startDestination.asStateFlow()

    private val _pendingCommands = MutableStateFlow<List<PendingNavigationCommand>>(emptyList())
    val pendingCommands: StateFlow<List<PendingNavigationCommand>> = _pendingCommands.asStateFlow()

    /**
     * The request the player's entry plays. It is kept here, so that the entry a recreated
     * activity restores on its back stack still has it.
     */
    val playerRequest = mutableStateOf<PlayerNavigationRequest?>(null)

    private val catalogLayout: StateFlow<CatalogLayout?> = providerRepository.getActiveProvider()
        .map { it?.catalogLayout }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Null until the preference is read, which is when the split preference counts as ready.
    private val lastSplitCatalogType: StateFlow<ContentType?> = preferencesRepository.lastSplitCatalogType
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * The routes of the top-level destinations chosen in the settings, in their order; null until
     * the preference is read. Without a split catalog, movies and series share one VOD entry in
     * the place of the first of them.
     */
    val topLevelRoutes: StateFlow<List<String>?> = combine(
        preferencesRepository.appTopLevelDestinations,
        catalogLayout
    ) { destinations, layout ->
        val routes = destinations.map { it.toAppRoute() }
        if (layout == CatalogLayout.SPLIT) {
            routes
        } else {
            routes.map { route ->
                if (route == AppRouteCodec.MOVIES || route == AppRouteCodec.SERIES) AppRouteCodec.VOD else route
            }.distinct()
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private var startupNavigationJob: Job? = null

    init {
        viewModelScope.launch {
            val startup = startupResolver.resolveStart()
            val layout = providerRepository.getActiveProvider().first()?.catalogLayout
            val splitType = preferencesRepository.lastSplitCatalogType.first()
            _startDestination.value = resolveCatalogDestination(layout, startup.destination, splitType, true)
                ?: startup.destination
            startup.playerRequest?.let(::openPlayer)
        }
    }

    fun navigate(destination: AppDestination, options: NavigationOptions = NavigationOptions()) {
        val splitType = lastSplitCatalogType.value
        val resolved = resolveCatalogDestination(
            layout = catalogLayout.value,
            requested = destination,
            lastSplitCatalogType = splitType ?: ContentType.MOVIE,
            splitPreferenceReady = splitType != null
        ) ?: return
        enqueue(NavigationCommand.Navigate(resolved, options))
    }

    fun openPlayer(request: PlayerNavigationRequest) {
        enqueue(NavigationCommand.OpenPlayer(request))
    }

    fun onExternalNavigationRequest(request: ExternalNavigationRequest) {
        when (val command = request.toNavigationCommand()) {
            is NavigationCommand.Navigate -> navigate(command.destination, command.options)
            is NavigationCommand.OpenPlayer -> enqueue(command)
        }
    }

    /**
     * Leaves origin (the welcome screen) for the landing destination, removing origin from the
     * back stack. A request while one is being resolved is dropped.
     */
    fun onStartupNavigationRequested(origin: AppDestination) {
        if (startupNavigationJob?.isActive == true) return
        startupNavigationJob = viewModelScope.launch {
            val startup = startupResolver.resolveLanding()
            navigate(
                startup.destination,
                NavigationOptions(launchSingleTop = true, popUpTo = origin, inclusive = true)
            )
            startup.playerRequest?.let(::openPlayer)
        }
    }

    fun onCommandHandled(id: Long) {
        _pendingCommands.update { commands -> commands.filterNot { it.id == id } }
    }

    private fun enqueue(command: NavigationCommand) {
        val pending = PendingNavigationCommand(commandIds.nextId(), command)
        _pendingCommands.update { it + pending }
    }
}
