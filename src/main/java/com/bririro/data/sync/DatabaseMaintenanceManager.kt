/*
 * Computes program retention from catch-up days, never below twelve hours.
 */
package com.bririro.data.sync

private const val MILLIS_PER_DAY = 24L * 60L * 60L * 1000L

private const val PROGRAM_MIN_RETENTION_MILLIS = 12L * 60L * 60L * 1000L

fun calculateProgramRetentionMillis(catchUpDays: Int): Long {
    // Negative days count as zero, so -3 days gives 12 hours and 2 days gives 48 hours.
    return maxOf(
        PROGRAM_MIN_RETENTION_MILLIS,
        catchUpDays.coerceAtLeast(0) * MILLIS_PER_DAY
    )
}
