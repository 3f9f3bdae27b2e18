/*
 * Collects catalog UI events from a flow and turns each one into a platform side effect. A cast
 * route chooser request goes to the optional host, and a message is shown as a short toast.
 */
package com.bririro.feature.catalog.presentation.movies

import android.content.Context
import android.widget.Toast

import com.bririro.feature.catalog.api.CatalogPlatformHost
import com.bririro.feature.catalog.api.CatalogUiEvent
import com.bririro.feature.catalog.presentation.catalogMessageText

import kotlinx.coroutines.flow.FlowCollector

internal class CatalogUiEventCollector(
    private val platformHost: CatalogPlatformHost?,
    private val context: Context,
) : FlowCollector<CatalogUiEvent> {
    override suspend fun emit(event: CatalogUiEvent) {
        when (event) {
            // When the host is null, the chooser request is dropped without any effect.
            CatalogUiEvent.OpenCastRouteChooser -> platformHost?.openCastRouteChooser()
            is CatalogUiEvent.ShowMessage -> Toast.makeText(
                context,
                context.catalogMessageText(event.message),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
