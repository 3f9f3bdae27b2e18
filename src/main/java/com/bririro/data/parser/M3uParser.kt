/*
 * Parses an M3U playlist in a single forward pass, with no list of entries held in memory. Option
 * lines seen between an #EXTINF and its URL are kept as pending state. When the URL line arrives,
 * entry combines them with the #EXTINF line into an M3uEntry. The header is reported once, before
 * any entry. Entries missing a URL go to onInvalidEntry rather than failing the parse.
 */
package com.bririro.data.parser

import java.io.InputStream
import java.nio.charset.Charset
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads an extended M3U playlist as a stream, line by line: the #EXTM3U header's guide URLs and
 * user agent, then each #EXTINF entry with its attributes, title and group (group-title, else
 * #EXTGRP) and the URL line that follows it. An entry without a URL is invalid.
 */
@Singleton
class M3uParser @Inject constructor() {
    /**
     * tvgUrls merges url-tvg, x-tvg-url and tvg-url in that order. Comma lists are split, each
     * part is trimmed, and empty parts and repeats are dropped.
     */
    data class M3uHeader(
        val tvgUrls: List<String>,
        val userAgent: String?
    )

    /**
     * durationSeconds is -1 when the #EXTINF duration is missing or not a number. catchUpDays is 0
     * when missing or not an integer. attributes keeps every attribute parsed from the line, with
     * lowercased keys.
     */
    data class M3uEntry(
        val name: String,
        val url: String,
        val groupTitle: String?,
        val tvgId: String?,
        val tvgName: String?,
        val tvgLogo: String?,
        val channelNumber: Int?,
        val durationSeconds: Long,
        val catchUp: String?,
        val catchUpDays: Int,
        val catchUpSource: String?,
        val userAgent: String?,
        val attributes: Map<String, String>
    )

    /**
     * It extends IllegalArgumentException, so handlers catching that type catch it too.
     */
    class M3uFormatException(message: String) : IllegalArgumentException(message)

    /**
     * Gives the number of valid entries. A document that does not begin with #EXTM3U fails with an
     * M3uFormatException.
     */
    suspend fun parse(
        input: InputStream,
        charset: Charset = Charsets.UTF_8,
        onHeader: suspend (M3uHeader) -> Unit = {},
        onInvalidEntry: suspend () -> Unit = {},
        onEntry: suspend (M3uEntry) -> Unit
    ): Int {
        var count = 0
        var headerSeen = false
        // pendingInfo, pendingGroup and pendingUserAgent belong to the entry whose URL has not yet
        // arrived. All three are cleared when a URL line closes that entry.
        var pendingInfo: String? = null
        var pendingGroup: String? = null
        var pendingUserAgent: String? = null
        input.bufferedReader(charset).useLines { lines ->
            for (rawLine in lines) {
                // A byte order mark at the start of the first line is removed, so the header check
                // still matches.
                val line = rawLine.trim().removePrefix("\uFEFF")
                if (line.isEmpty()) continue
                if (!headerSeen) {
                    // The first non-blank line must be the header. Anything else stops parsing
                    // before any callback runs.
                    if (!line.startsWith("#EXTM3U", ignoreCase = true)) {
                        throw M3uFormatException("Not an M3U playlist: it does not begin with #EXTM3U.")
                    }
                    headerSeen = true
                    // The attributes follow the tag on the same line. For example, #EXTM3U
                    // url-tvg="a.xml, b.xml" gives tvgUrls [a.xml, b.xml].
                    val attributes = parseAttributes(line.substring("#EXTM3U".length))
                    onHeader(
                        M3uHeader(
                            tvgUrls = listOfNotNull(attributes["url-tvg"], attributes["x-tvg-url"], attributes["tvg-url"])
                                .flatMap { it.split(',') }
                                .map(String::trim)
                                .filter(String::isNotEmpty)
                                .distinct(),
                            userAgent = attributes["user-agent"] ?: attributes["http-user-agent"]
                        )
                    )
                    continue
                }
                when {
                    line.startsWith("#EXTINF", ignoreCase = true) -> {
                        // A second #EXTINF before any URL means the first had none, so the first
                        // is reported invalid and replaced.
                        if (pendingInfo != null) onInvalidEntry()
                        pendingInfo = line
                    }
                    // Only the last #EXTGRP before the URL counts, and a non-blank group-title
                    // attribute takes precedence over it.
                    line.startsWith("#EXTGRP:", ignoreCase = true) -> pendingGroup = line.substringAfter(':').trim()
                    line.startsWith("#EXTVLCOPT:http-user-agent=", ignoreCase = true) ->
                        pendingUserAgent = line.substringAfter('=').trim()
                    // Other directives and comments are ignored, so they do not close the pending
                    // entry.
                    line.startsWith("#") -> Unit
                    else -> {
                        val info = pendingInfo
                        // A URL line without a preceding #EXTINF is dropped: it is neither counted
                        // nor reported invalid. In both cases any pending group and user agent are
                        // cleared.
                        if (info != null) {
                            onEntry(entry(info, line, pendingGroup, pendingUserAgent))
                            count++
                        }
                        pendingInfo = null
                        pendingGroup = null
                        pendingUserAgent = null
                    }
                }
            }
        }
        // Reached only when the input has no non-blank line at all.
        if (!headerSeen) throw M3uFormatException("The playlist is empty.")
        // A trailing #EXTINF with no URL after it is reported once the stream ends.
        if (pendingInfo != null) onInvalidEntry()
        return count
    }

    private fun entry(info: String, url: String, group: String?, userAgent: String?): M3uEntry {
        // The body is everything after the first colon; an #EXTINF without a colon gives an empty
        // body.
        val body = info.substringAfter(':', "")
        val (head, title) = splitTitle(body)
        val attributes = parseAttributes(head)
        // The name falls back from the title to tvg-name, then to the URL. The URL line is
        // non-empty after trimming, so the name is never blank.
        val name = title.ifBlank { attributes["tvg-name"].orEmpty() }.ifBlank { url }
        // The duration is the first word of the head: "-1 tvg-id=x" gives -1, as does a
        // non-numeric word. tvg-chno takes precedence over channel-number. The user agent from
        // #EXTVLCOPT takes precedence over the user-agent attribute.
        return M3uEntry(
            name = name,
            url = url,
            groupTitle = attributes["group-title"]?.ifBlank { null } ?: group?.ifBlank { null },
            tvgId = attributes["tvg-id"]?.ifBlank { null },
            tvgName = attributes["tvg-name"]?.ifBlank { null },
            tvgLogo = attributes["tvg-logo"]?.ifBlank { null },
            channelNumber = (attributes["tvg-chno"] ?: attributes["channel-number"])?.toIntOrNull(),
            durationSeconds = head.trim().substringBefore(' ').toLongOrNull() ?: -1L,
            catchUp = attributes["catchup"]?.ifBlank { null },
            catchUpDays = attributes["catchup-days"]?.toIntOrNull() ?: 0,
            catchUpSource = attributes["catchup-source"]?.ifBlank { null },
            userAgent = userAgent ?: attributes["user-agent"],
            attributes = attributes
        )
    }

    /**
     * Splits "-1 tvg-id=\"a,b\",Title" at the first comma outside quotes.
     */
    private fun splitTitle(body: String): Pair<String, String> {
        // Tracks whether the scan is inside double quotes, so a comma inside an attribute value
        // does not end the attributes. The example gives the head "-1 tvg-id="a,b"" and the title
        // "Title".
        var quoted = false
        body.forEachIndexed { index, char ->
            if (char == '"') quoted = !quoted
            if (char == ',' && !quoted) return body.substring(0, index) to body.substring(index + 1).trim()
        }
        // With no unquoted comma, the whole body is the head and the title is empty, so entry
        // falls back to tvg-name or the URL.
        return body to ""
    }

    /**
     * Keys are lowercased, so lookups ignore case, and a repeated key keeps its last value. A
     * quoted value is used when present; an empty quoted value gives an empty string.
     */
    private fun parseAttributes(text: String): Map<String, String> =
        ATTRIBUTE.findAll(text).associate { match ->
            match.groupValues[1].lowercase() to (match.groupValues[2].ifEmpty { match.groupValues[3] }).trim()
        }

    private companion object {
        /**
         * Matches key="value" or key=value up to the next whitespace. With an unclosed quote the
         * second form applies, and the quote becomes part of the value.
         */
        val ATTRIBUTE = Regex("""([A-Za-z0-9_-]+)=(?:"([^"]*)"|(\S+))""")
    }
}
