/*
 * Exercises M3uParser's streaming parse through its callbacks: onHeader receives the header,
 * onInvalidEntry counts broken entries, and the trailing lambda receives each valid entry, while
 * parse returns the number of entries delivered. One playlist covers header guide URLs, quoted
 * attributes, grouping and option directives, and durations. A second parse shows that the header
 * marker is recognised in lower case. Input that is not a playlist at all must throw
 * M3uFormatException.
 */
package com.bririro.data.parser

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class M3uParserTest {
    @Test
    fun headerEntriesGroupsAndInvalidEntriesAreRead() {
        // url-tvg holds two comma-separated guide URLs and x-tvg-url a third, so three are
        // expected. "Lost entry" is followed by another EXTINF instead of a URL, so it counts as
        // invalid. The EXTGRP and EXTVLCOPT lines set the group and user agent of the Seven entry.
        val playlist = """
            #EXTM3U url-tvg="http://a.example/epg.xml,http://b.example/epg.xml" x-tvg-url="http://c.example/epg.xml"
            #EXTINF:-1 tvg-id="one" tvg-logo="http://l/1.png" group-title="News, World",Channel, One
            http://s/1.ts
            #EXTINF:-1 tvg-chno="7",Seven
            #EXTGRP:Kids
            #EXTVLCOPT:http-user-agent=Box/1.0
            http://s/7.ts
            #EXTINF:-1,Lost entry
            #EXTINF:120,Film
            http://s/film.mp4
        """.trimIndent()
        val entries = mutableListOf<M3uParser.M3uEntry>()
        var header: M3uParser.M3uHeader? = null
        var invalid = 0
        // The returned count is 3, the entries delivered; the invalid entry is not counted.
        val count = runBlocking {
            M3uParser().parse(playlist.byteInputStream(), onHeader = { header = it }, onInvalidEntry = { invalid++ }) { entries += it }
        }
        assertEquals(listOf("http://a.example/epg.xml", "http://b.example/epg.xml", "http://c.example/epg.xml"), header!!.tvgUrls)
        assertEquals(3, count)
        assertEquals(1, invalid)
        // Commas inside the display name and inside the quoted group-title do not split either
        // value.
        assertEquals("Channel, One", entries[0].name)
        assertEquals("News, World", entries[0].groupTitle)
        // tvg-chno="7" becomes the channel number, EXTGRP the group, and the http-user-agent
        // option the user agent.
        assertEquals(Triple("Kids", 7, "Box/1.0"), Triple(entries[1].groupTitle, entries[1].channelNumber, entries[1].userAgent))
        // A positive EXTINF duration of 120 is kept as seconds.
        assertEquals(120L, entries[2].durationSeconds)

        // A header marker in lower case is still the header, with its guide URLs.
        var lowerCaseHeader: M3uParser.M3uHeader? = null
        runBlocking {
            M3uParser().parse("#extm3u url-tvg=\"http://a.example/epg.xml\"\n#EXTINF:-1,One\nhttp://s/1.ts".byteInputStream(), onHeader = { lowerCaseHeader = it }) {}
        }
        assertEquals(listOf("http://a.example/epg.xml"), lowerCaseHeader!!.tvgUrls)
    }

    @Test
    fun aDocumentThatIsNotAPlaylistIsRefused() {
        // An HTML page without the playlist marker is rejected with M3uFormatException rather than
        // read as an empty playlist.
        assertThrows(M3uParser.M3uFormatException::class.java) {
            runBlocking { M3uParser().parse("<html></html>".byteInputStream()) {} }
        }
    }
}
