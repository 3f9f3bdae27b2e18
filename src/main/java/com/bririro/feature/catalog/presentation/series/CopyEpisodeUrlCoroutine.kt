/*
 * Awaits the callback's stream URL for the episode, which may be null, then hands it to
 * copyStreamUrlToClipboard.
 */
package com.bririro.feature.catalog.presentation.series

import android.content.Context

import com.bririro.domain.model.Episode

internal suspend fun copyEpisodeUrlCoroutine(
    context: Context,
    onCopyEpisodeUrl: suspend (Episode) -> String?,
    episode: Episode
) {
    val streamUrl = onCopyEpisodeUrl(episode)
    copyStreamUrlToClipboard(context, streamUrl)
}
