/*
 * Turns each catalog UI event collected from a flow into a platform action. A cast route chooser
 * request goes to the optional host, and a message becomes a short Toast whose text is resolved
 * through the context.
 */
package com.bririro.feature.catalog.presentation.series

import android.widget.Toast
import com.bririro.feature.catalog.api.CatalogPlatformHost
import com.bririro.feature.catalog.api.CatalogUiEvent
import com.bririro.feature.catalog.presentation.catalogMessageText
import kotlinx.coroutines.flow.FlowCollector

internal class SeriesDetailEventCollector(
    private val platformHost: CatalogPlatformHost?,
    private val context: android.content.Context
) : FlowCollector<CatalogUiEvent> {
    override suspend fun emit(value: CatalogUiEvent) {
        when (value) {
            // With no host, the chooser request is silently dropped.
            CatalogUiEvent.OpenCastRouteChooser -> platformHost?.openCastRouteChooser()
            is CatalogUiEvent.ShowMessage ->
                Toast.makeText(context, context.catalogMessageText(value.message), Toast.LENGTH_SHORT).show()
        }
    }
}
