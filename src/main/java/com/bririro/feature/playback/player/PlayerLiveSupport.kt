package com.bririro.feature.playback.player

import com.bririro.domain.model.Channel
import com.bririro.domain.model.ChannelNumberingMode
import com.bririro.domain.model.ContentType
import com.bririro.player.PlayerChapter
import kotlinx.coroutines.flow.first

/** VOD position, duration and the chapter playing at that position. */
internal data class PlaybackTimelineState(
    val positionMs: Long,
    val durationMs: Long,
    val chapters: List<PlayerChapter>,
    val currentChapter: PlayerChapter?
)

internal fun playbackStateCombiner(): suspend (Long, Long, List<PlayerChapter>) -> Any? = { position, duration, chapters ->
    PlaybackTimelineState(
        positionMs = position,
        durationMs = duration,
        chapters = chapters,
        currentChapter = chapters.lastOrNull { it.startTimeMs <= position && (it.endTimeMs == null || position < it.endTimeMs) }
    )
}

/** Live translation is offered for live TV when it is switched on and an endpoint is set. */
internal suspend fun refreshLiveTranslationAvailability(viewModel: PlayerViewModel) {
    val preferences = viewModel.playerPreferencesCoordinator
    viewModel._liveTranslationAvailable.value = viewModel.currentContentType == ContentType.LIVE &&
        preferences.playerLiveTranslationEnabled.first() &&
        preferences.playerLiveTranslationEndpoint.first().isNotBlank()
}

/** The number shown for the channel: its position under GROUP numbering, none when HIDDEN. */
internal fun resolveChannelNumber(model: PlayerViewModel, channel: Channel, index: Int): Int = when (model.channelNumberingMode) {
    ChannelNumberingMode.GROUP -> index + 1
    ChannelNumberingMode.PROVIDER -> channel.number
    ChannelNumberingMode.HIDDEN -> 0
}

/** The name as shown (trimmed) and each source once. */
internal fun Channel.sanitizedForPlayer(): Channel = copy(name = name.trim(), variants = variants.distinct())

/** Each channel once, in order. */
internal fun List<Channel>.sanitizedChannelsForPlayer(): List<Channel> = distinctBy { it.id }.map { it.sanitizedForPlayer() }

/** Opens the category list on the category visited last. */
internal fun openLastVisitedCategory(viewModel: PlayerViewModel) = viewModel.openCategoryListOverlay()
