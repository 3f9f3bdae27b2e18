/*
 * Watches preview-origin values and calls the model's resumePreviewFromHandoff only for HOME,
 * ignoring every other origin.
 */
package com.bririro.feature.live.home

import com.bririro.feature.live.api.LivePreviewOrigin
import kotlinx.coroutines.flow.FlowCollector

private class PreviewOriginCollector(
    private val model: HomeViewModel,
) : FlowCollector<LivePreviewOrigin> {
    override suspend fun emit(value: LivePreviewOrigin) {
        if (value == LivePreviewOrigin.HOME) {
            model.resumePreviewFromHandoff()
        }
    }
}
