/*
 * Sets the entry cap and one-day age limit used by the key codec.
 */
package com.bririro.data.preferences

internal object EmptyGuideKeyCache {
    const val MAX_ENTRIES = 512
    const val TTL_MILLIS = 24L * 60L * 60L * 1000L
}
