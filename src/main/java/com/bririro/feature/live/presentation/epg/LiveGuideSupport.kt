package com.bririro.feature.live.presentation.epg

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bririro.domain.model.Channel
import com.bririro.feature.live.presentation.components.LiveChannelProgressTicker

/**
 * Row height and spacing of the guide grid.
 */
enum class GuideDensity {
    COMPACT,
    COMFORTABLE,
    CINEMATIC
}

data class LiveGuideGridLabels(
    val noSchedule: String,
    val archiveBadge: String,
    val favoriteBadge: String
)

data class LiveCompactGuideProgramLabels(
    val watchLive: String,
    val watchArchive: String,
    val scheduleRecording: String,
    val scheduleDailyRecording: String,
    val scheduleWeeklyRecording: String,
    val detailsShow: String,
    val detailsHide: String,
    val noInfo: String,
    val cancel: String
)

/**
 * The clock the guide draws its now line and live cells by, ticking with live TV's ticker.
 */
@Composable
internal fun currentLiveGuideNow(): Long = LiveChannelProgressTicker.nowMs.collectAsStateWithLifecycle().value

/**
 * The same channel may be listed twice (e.g. a favourite inside its category), so the index keeps
 * the keys unique.
 */
internal fun liveEpgChannelKey(channel: Channel, index: Int): String = "${channel.id}_$index"
