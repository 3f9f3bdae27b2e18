package com.bririro.domain.model

/**
 * One guide entry. channelId is the guide key of the channel (its stream id or EPG id), and times
 * are epoch milliseconds. hasArchive marks a programme the provider keeps for catch-up.
 */
data class Program(
    val id: Long = 0,
    val channelId: String,
    val providerId: Long = 0,
    val title: String,
    val description: String = "",
    val startTime: Long,
    val endTime: Long,
    val hasArchive: Boolean = false
) {
    val durationMinutes: Int get() = ((endTime - startTime) / 60_000L).toInt()

    /**
     * Elapsed share of the programme at now, from 0 before it starts to 1 once it has ended.
     */
    fun progressPercent(now: Long = System.currentTimeMillis()): Float {
        if (endTime <= startTime) return 0f
        return ((now - startTime).toFloat() / (endTime - startTime)).coerceIn(0f, 1f)
    }
}
