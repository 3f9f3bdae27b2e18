package com.bririro.feature.catalog.api

/**
 * What a catalog ViewModel asks its screen to do once.
 */
sealed interface CatalogUiEvent {
    data object OpenCastRouteChooser : CatalogUiEvent

    data class ShowMessage(val message: CatalogMessage) : CatalogUiEvent
}

/**
 * The screen host's part of a catalog screen: the system's cast route chooser.
 */
interface CatalogPlatformHost {
    fun openCastRouteChooser()
}
