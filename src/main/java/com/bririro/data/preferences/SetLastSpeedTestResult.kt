/*
 * Saves the latest speed-test result as a group of preference keys, or removes the whole group;
 * speed, timestamp and transport are required, while the height is optional.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys

internal fun MutablePreferences.setLastSpeedTestResult(
    megabitsPerSecond: Double?,
    measuredAtMs: Long?,
    transport: String?,
    recommendedMaxHeight: Int?,
    estimated: Boolean
) {
    // Zero, negative or null values become null, and a transport that is blank after trimming
    // counts as missing.
    val validSpeed = megabitsPerSecond?.takeIf { it > 0.0 }
    val validTimestamp = measuredAtMs?.takeIf { it > 0L }
    val validTransport = transport?.trim()?.takeIf { it.isNotBlank() }
    val validHeight = recommendedMaxHeight?.takeIf { it > 0 }

    // One missing required value clears all five keys, so no partial or older result is left
    // behind.
    if (validSpeed == null || validTimestamp == null || validTransport == null) {
        remove(PreferencesKeys.LAST_SPEED_TEST_MEGABITS)
        remove(PreferencesKeys.LAST_SPEED_TEST_TIMESTAMP)
        remove(PreferencesKeys.LAST_SPEED_TEST_TRANSPORT)
        remove(PreferencesKeys.LAST_SPEED_TEST_RECOMMENDED_HEIGHT)
        remove(PreferencesKeys.LAST_SPEED_TEST_ESTIMATED)
        return
    }

    set(PreferencesKeys.LAST_SPEED_TEST_MEGABITS, validSpeed.toString())
    set(PreferencesKeys.LAST_SPEED_TEST_TIMESTAMP, validTimestamp)
    set(PreferencesKeys.LAST_SPEED_TEST_TRANSPORT, validTransport)
    // A missing height removes its key so an earlier test's height is not kept beside the new
    // result.
    if (validHeight == null) {
        remove(PreferencesKeys.LAST_SPEED_TEST_RECOMMENDED_HEIGHT)
    } else {
        set(PreferencesKeys.LAST_SPEED_TEST_RECOMMENDED_HEIGHT, validHeight)
    }
    set(PreferencesKeys.LAST_SPEED_TEST_ESTIMATED, estimated)
}
