/*
 * Parsed HLS playlist: either a Master holding a single variant URL or a Media playlist holding
 * segments.
 */
package com.bririro.data.manager.recording

internal sealed interface ParsedHlsPlaylist {
    data class Master(val bestVariantUrl: String) : ParsedHlsPlaylist
    /**
     * The endList flag mirrors the HLS end-list tag, marking the segment list as complete.
     */
    data class Media(
        val targetDurationSeconds: Int,
        val endList: Boolean,
        val segments: List<HlsSegment>
    ) : ParsedHlsPlaylist
}
