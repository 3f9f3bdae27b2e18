package com.bririro.feature.catalog.api

/**
 * What a catalog screen asks of the platform: the cast route chooser, or a short message.
 */
sealed interface CatalogUiEvent {
    data object OpenCastRouteChooser : CatalogUiEvent

    data class ShowMessage(val message: CatalogMessage) : CatalogUiEvent
}

/** The activity's side of the catalog screens. */
interface CatalogPlatformHost {
    fun openCastRouteChooser()
}
