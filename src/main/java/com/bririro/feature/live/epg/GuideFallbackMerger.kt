/*
 * Folds newly loaded fallback programs into a shared per-channel map and republishes the entire
 * map to the view model.
 */
package com.bririro.feature.live.epg

import com.bririro.domain.model.Program

internal class GuideFallbackMerger(
    private val fallbackProgramsByChannel: LinkedHashMap<String, List<Program>>,
    private val model: EpgViewModel,
    private val snapshotContext: GuideFallbackContext,
) {
    fun merge(loaded: Map<String, List<Program>>) {
        // Channels already present keep their map position and have their program list replaced.
        fallbackProgramsByChannel.putAll(loaded)
        model.publishGuideFallbackUpdate(snapshotContext, fallbackProgramsByChannel)
    }
}
