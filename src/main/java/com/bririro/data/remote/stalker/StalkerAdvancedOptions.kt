package com.bririro.data.remote.stalker

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

fun parseStalkerHeaderOverrides(rawHeaders: String): Map<String, String?> {
    if (rawHeaders.isBlank()) return emptyMap()
    // Later duplicates of a header name replace earlier ones in the map.
    return rawHeaders
        .split('|')
        .mapNotNull { segment ->
            val trimmed = segment.trim()
            if (trimmed.isEmpty()) return@mapNotNull null
            val separatorIndex = trimmed.indexOf(':')
            // Rejects segments with no colon or an empty name before it; only the first colon
            // splits, so values may contain colons.
            if (separatorIndex <= 0) return@mapNotNull null
            val name = trimmed.substring(0, separatorIndex).trim()
            if (name.isEmpty()) return@mapNotNull null
            // An empty value becomes null, e.g. "X-Foo:" gives X-Foo to null.
            val value = trimmed.substring(separatorIndex + 1).trim().ifEmpty { null }
            name to value
        }
        .toMap()
}

/** Extract the trimmed content of the first non-null primitive value found under any of the given keys (case-sensitive). */
internal fun JsonObject.string(vararg keys: String): String {
    for (key in keys) {
        (get(key) as? JsonPrimitive)?.contentOrNull?.let { return it.trim() }
    }
    return ""
}

/** Extract the first non-null boolean value from any of the given keys. */
internal fun JsonObject.boolean(vararg keys: String): Boolean? {
    for (key in keys) {
        (get(key) as? JsonPrimitive)?.booleanOrNull?.let { return it }
    }
    return null
}

/** Extract the first non-null int value from any of the given keys. */
internal fun JsonObject.int(vararg keys: String): Int? {
    // Quoted numbers such as "42" also parse, since intOrNull reads the primitive's content.
    for (key in keys) {
        (get(key) as? JsonPrimitive)?.intOrNull?.let { return it }
    }
    return null
}
