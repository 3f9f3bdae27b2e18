/*
 * Replaces the engine's known-bad decoder names and surface types with those taken from
 * high-confidence compatibility records only.
 */
package com.bririro.player

import com.bririro.domain.model.PlaybackCompatibilityRecord
import com.bririro.player.playback.PlaybackCodecSelector

internal fun Media3PlayerEngine.refreshKnownBadCompatibilityRecords(
    lookupGeneration: Long,
    records: List<PlaybackCompatibilityRecord>
) {
    // A lookup started under an older retry generation is ignored, so the current sets stay as
    // they are.
    if (lookupGeneration != retryGeneration) return
    val highConfidenceRecords = records.filter { it.isHighConfidenceKnownBad() }
    knownBadDecoderNames = PlaybackCodecSelector.knownBadDecoderNames(highConfidenceRecords)
    knownBadSurfaceTypes = highConfidenceRecords
        .map { it.key.surfaceType }
        .toSet()
}
