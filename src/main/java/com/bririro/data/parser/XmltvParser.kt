/*
 * Parses XMLTV guide documents with a pull parser, handing each channel and programme to suspend
 * callbacks as it reaches them. It also converts XMLTV timestamps to epoch milliseconds.
 * parseStreamingWithChannels walks the events, and readChannel and readProgramme consume each
 * element's children through readChildren. skip discards subtrees that are not needed, keeping the
 * walk aligned on element boundaries. Records that lack required data are dropped without stopping
 * the parse.
 */
package com.bririro.data.parser

import android.util.Xml
import java.io.IOException
import java.io.InputStream
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import javax.inject.Singleton
import org.xmlpull.v1.XmlPullParser

/**
 * A channel an XMLTV document declares.
 */
data class XmltvChannel(
    val id: String,
    val displayName: String,
    val icon: String? = null
)

/**
 * A programme of an XMLTV document; times are epoch milliseconds and category joins the
 * programme's categories with ", ".
 */
data class XmltvProgramme(
    val channelId: String,
    val title: String,
    val description: String = "",
    val startTime: Long,
    val endTime: Long,
    val category: String? = null,
    val rating: String? = null,
    val icon: String? = null
)

/**
 * The only limit kind declared here. Its name, lowercased, appears in the XmltvLimitExceeded
 * message as "raw_bytes".
 */
enum class XmltvLimitKind {
    RAW_BYTES
}

/**
 * Thrown when an XMLTV input passes one of the parser's limits.
 */
class XmltvLimitExceeded(
    val kind: XmltvLimitKind,
    val limit: Long
) : IOException("XMLTV input exceeds the ${kind.name.lowercase()} limit of $limit")

/**
 * Streaming XMLTV reader: channels and programmes are handed out one by one as the document is
 * read. A programme time without an offset is read in sourceTimezoneId; without a zone such a
 * programme is skipped, as is one without a channel, a start or an end after its start.
 */
@Singleton
class XmltvParser @Inject constructor() {
    /**
     * 1 GiB, that is 2^30 bytes.
     */
    val maxRawBytes: Long = 1_073_741_824L

    suspend fun parseStreamingWithChannels(
        inputStream: InputStream,
        sourceTimezoneId: String?,
        onChannel: suspend (XmltvChannel) -> Unit,
        onProgramme: suspend (XmltvProgramme) -> Unit
    ) {
        // ZoneId.of throws for an unknown zone id, so a bad sourceTimezoneId fails the parse
        // before anything is read.
        val sourceZone = sourceTimezoneId?.let(ZoneId::of)
        val parser = Xml.newPullParser()
        // With namespaces off, parser.name is the tag name as written, including any prefix.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        // A null encoding lets the parser detect it from the XML declaration or the byte order
        // mark.
        parser.setInput(inputStream, null)
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            // A channel or programme start tag is handled at any depth. The read functions consume
            // the element up to its end tag, so the next event follows the element.
            if (event == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "channel" -> readChannel(parser)?.let { onChannel(it) }
                    "programme" -> readProgramme(parser, sourceZone)?.let { onProgramme(it) }
                }
            }
            event = parser.next()
        }
    }

    private fun readChannel(parser: XmlPullParser): XmltvChannel? {
        // Attributes can only be read while the parser sits on the start tag, so they are taken
        // before the children.
        val id = parser.getAttributeValue(null, "id")?.trim()
        var displayName: String? = null
        var icon: String? = null
        readChildren(parser) { name ->
            when (name) {
                "display-name" -> parser.nextText().trim().let { if (displayName == null) displayName = it }
                "icon" -> icon = parser.getAttributeValue(null, "src")
                else -> skip(parser)
            }
        }
        // The children are read even when the id is missing, so the parser still ends on the
        // channel's end tag.
        if (id.isNullOrEmpty()) return null
        // Without a display-name the id is used, so id "ch1" gives displayName "ch1".
        return XmltvChannel(id = id, displayName = displayName ?: id, icon = icon)
    }

    private fun readProgramme(parser: XmlPullParser, sourceZone: ZoneId?): XmltvProgramme? {
        val channelId = parser.getAttributeValue(null, "channel")?.trim()
        // start and stop are read on the start tag, before readChildren moves past it.
        val start = parseXmltvTime(parser.getAttributeValue(null, "start"), sourceZone)
        val stop = parseXmltvTime(parser.getAttributeValue(null, "stop"), sourceZone)
        var title: String? = null
        var description = ""
        val categories = mutableListOf<String>()
        var rating: String? = null
        var icon: String? = null
        readChildren(parser) { name ->
            when (name) {
                "title" -> parser.nextText().trim().let { if (title == null) title = it }
                "desc" -> parser.nextText().trim().let { if (description.isEmpty()) description = it }
                "category" -> parser.nextText().trim().takeIf(String::isNotEmpty)?.let(categories::add)
                "icon" -> icon = parser.getAttributeValue(null, "src")
                "rating" -> readChildren(parser) { child ->
                    if (child == "value") rating = parser.nextText().trim() else skip(parser)
                }
                else -> skip(parser)
            }
        }
        // This check runs after the children are consumed, for the same alignment reason. A
        // programme with stop equal to start is dropped too.
        if (channelId.isNullOrEmpty() || start == null || stop == null || stop <= start) return null
        return XmltvProgramme(
            channelId = channelId,
            title = title.orEmpty(),
            description = description,
            startTime = start,
            endTime = stop,
            category = categories.takeIf { it.isNotEmpty() }?.joinToString(", "),
            rating = rating,
            icon = icon
        )
    }

    /**
     * Remembers the parent's depth and stops at its matching end tag. onTag must consume each
     * child fully, through nextText, skip or a nested readChildren, or later events would be read
     * as the parent's children.
     */
    private inline fun readChildren(parser: XmlPullParser, onTag: (String) -> Unit) {
        val depth = parser.depth
        while (true) {
            val event = parser.next()
            // A truncated document ends the loop instead of letting it spin.
            if (event == XmlPullParser.END_DOCUMENT) return
            // An END_TAG reports the same depth as its start tag, so only the parent's own end tag
            // matches here.
            if (event == XmlPullParser.END_TAG && parser.depth == depth) return
            if (event == XmlPullParser.START_TAG) onTag(parser.name)
        }
    }

    /**
     * Called on a START_TAG, it counts nested starts and ends until the element closes. For
     * <a><b/></a> the depth goes 1, 2, 1, 0.
     */
    private fun skip(parser: XmlPullParser) {
        var depth = 1
        while (depth > 0) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> depth++
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.END_DOCUMENT -> return
            }
        }
    }

    companion object {
        /**
         * Fourteen digits, from the year to the seconds.
         */
        private val LOCAL_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss")

        /**
         * Reads an XMLTV time such as "20240101203000 +0100" to epoch milliseconds. Missing
         * seconds or minutes count as zero; without an offset the time is read in sourceZone, and
         * is null when there is none.
         */
        fun parseXmltvTime(value: String?, sourceZone: ZoneId?): Long? {
            val text = value?.trim().orEmpty()
            // For example, "20240101203000 +0100" gives the digits "20240101203000" and the offset
            // text " +0100".
            val digits = text.takeWhile(Char::isDigit)
            // Fewer than twelve digits means there are no minutes, and the time is rejected.
            // Twelve digits are padded, so "202401012030" reads as 20:30:00.
            if (digits.length < 12) return null
            val local = runCatching {
                LocalDateTime.parse(digits.take(14).padEnd(14, '0'), LOCAL_TIME)
            }.getOrNull() ?: return null
            // Digits past the fourteenth are dropped rather than read as part of the offset,
            // because the offset starts after all the digits.
            val offsetText = text.substring(digits.length).trim()
            val zone: ZoneId = if (offsetText.isNotEmpty()) {
                // An unreadable offset rejects the time rather than falling back to sourceZone.
                runCatching { ZoneOffset.of(normalizeOffset(offsetText)) }.getOrNull() ?: return null
            } else {
                sourceZone ?: return null
            }
            // The example time becomes 19:30 UTC, that is 1704137400000. A local time in a
            // daylight-saving gap or overlap is resolved by the rules of atZone.
            return local.atZone(zone).toInstant().toEpochMilli()
        }

        /**
         * ZoneOffset.of accepts "Z" but not the words UTC or GMT, so those are mapped to "Z" here.
         */
        private fun normalizeOffset(offset: String): String = when {
            offset.equals("Z", ignoreCase = true) || offset.equals("UTC", ignoreCase = true) ||
                offset.equals("GMT", ignoreCase = true) -> "Z"
            // "+0100" becomes "+01:00". Other forms pass through unchanged for ZoneOffset.of to
            // accept or reject.
            offset.length == 5 && (offset[0] == '+' || offset[0] == '-') ->
                offset.substring(0, 3) + ":" + offset.substring(3)
            else -> offset
        }
    }
}
