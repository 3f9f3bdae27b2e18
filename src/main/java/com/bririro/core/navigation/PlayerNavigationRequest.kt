package com.bririro.core.navigation

/**
 * Everything the player screen is opened with. contentType is a ContentType name ("LIVE" …).
 * startTime and endTime, in epoch milliseconds, bound archive playback of one programme; both are
 * null for live playback. returnRoute is where leaving the player goes; null means back. seriesId is
 * the series (its row id) an episode belongs to, so the player can go on to the next episode.
 */
data class PlayerNavigationRequest(
    val streamUrl: String,
    val title: String,
    val channelId: Long,
    val providerId: Long,
    val contentType: String,
    val epgChannelId: String? = null,
    val categoryId: Long? = null,
    val isVirtual: Boolean = false,
    val combinedProfileId: Long? = null,
    val combinedSourceFilterProviderId: Long? = null,
    val startTime: Long? = null,
    val endTime: Long? = null,
    val epgProgramTitle: String? = null,
    val returnRoute: AppDestination? = null,
    val seriesId: Long? = null
)
