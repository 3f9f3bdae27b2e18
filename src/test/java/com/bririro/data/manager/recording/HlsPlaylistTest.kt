/*
 * Checks parseHlsPlaylist on a master and a media playlist, each resolved against the URL it was
 * fetched from.
 */
package com.bririro.data.manager.recording

import org.junit.Assert.assertEquals
import org.junit.Test

class HlsPlaylistTest {
    @Test
    fun aMasterGivesItsBestVariantAndAMediaPlaylistItsKeyedSegmentsInSequence() {
        val master = parseHlsPlaylist(
            "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=2400000\nhigh/index.m3u8\n",
            "http://host/live/master.m3u8"
        )
        // Of the two variants, the one with the higher BANDWIDTH, 2400000, is chosen. Its relative
        // path resolves against master.m3u8's directory.
        assertEquals(ParsedHlsPlaylist.Master("http://host/live/high/index.m3u8"), master)
        val media = parseHlsPlaylist(
            "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:41\n#EXTINF:6,\na.ts\n" +
                "#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",IV=0x01\n#EXTINF:6,\nb.ts\n",
            "http://host/live/index.m3u8"
        )
        val key = HlsKey("AES-128", "http://host/live/key.bin", "0x01")
        // Segments are numbered from MEDIA-SEQUENCE 41. The key tag applies only to segments after
        // it, so a.ts has no key and b.ts carries it.
        assertEquals(
            ParsedHlsPlaylist.Media(6, false, listOf(HlsSegment("http://host/live/a.ts", null, 41), HlsSegment("http://host/live/b.ts", key, 42))),
            media
        )
    }
}
