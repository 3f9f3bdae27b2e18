/*
 * Builds a codec selector that drops decoders named in stored compatibility records, and reads the
 * bad-name set again on every decoder query.
 */
package com.bririro.player.playback

import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import com.bririro.domain.model.PlaybackCompatibilityRecord

/**
 * Leaves out the decoders that earlier playback learned to fail.
 */
internal object PlaybackCodecSelector {
    /**
     * Records with a blank decoder name are skipped, and duplicate names collapse into one entry.
     */
    fun knownBadDecoderNames(records: List<PlaybackCompatibilityRecord>): Set<String> =
        records.map { it.key.decoderName }.filter { it.isNotBlank() }.toSet()

    fun excluding(knownBad: () -> Set<String>): MediaCodecSelector =
        MediaCodecSelector { mimeType, requiresSecureDecoder, requiresTunnelingDecoder ->
            val all = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
            val bad = knownBad()
            // When every decoder for the type is known bad, the full list is kept so the track is
            // not left without a decoder.
            all.filterNot { it.name in bad }.ifEmpty { all }
        }
}
