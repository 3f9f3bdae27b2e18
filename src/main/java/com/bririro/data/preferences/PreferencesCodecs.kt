package com.bririro.data.preferences

import com.bririro.domain.settings.VodTrackPreferences

/**
 * One "providerId<TAB>minutes" line per provider; lines that do not parse are skipped.
 */
internal fun decodeEpgTimeShiftMap(encoded: String?): Map<Long, Int> =
    encoded.orEmpty()
        .lineSequence()
        .mapNotNull { line ->
            val separator = line.indexOf('\t')
            if (separator <= 0) return@mapNotNull null
            val providerId = line.substring(0, separator).trim().toLongOrNull()
            val minutes = line.substring(separator + 1).trim().toIntOrNull()
            if (providerId == null || minutes == null) null else providerId to minutes
        }
        .toMap()

/**
 * VodTrackPreferences holds no fields, so a stored value only records that a choice was saved.
 */
internal fun decodeVodTrackPreferences(encoded: String?): VodTrackPreferences = VodTrackPreferences()

internal fun encodeVodTrackPreferences(preferences: VodTrackPreferences): String = ""

/**
 * One scope storage key a line (see storageKey); blank lines are skipped.
 */
internal fun decodeVodTrackPreferenceEntries(encoded: String?): Map<String, VodTrackPreferences> =
    encoded.orEmpty()
        .lineSequence()
        .map(String::trim)
        .filter(String::isNotBlank)
        .associateWith { VodTrackPreferences() }

internal fun encodeVodTrackPreferenceEntries(entries: Map<String, VodTrackPreferences>): String =
    entries.keys
        .filter(String::isNotBlank)
        .sorted()
        .joinToString("\n")
