package com.bririro.domain.provider

import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo

/**
 * The stream a live channel's own engine plays (a preview pane, a multiview slot): a stored internal
 * address (a provider's stream token) becomes the provider's own, as the player resolves it.
 */
suspend fun PlayerPlaybackResolver.playableLiveStream(channel: Channel, stream: StreamInfo): Result<StreamInfo> {
    if (!isInternalStreamUrl(stream.url)) return Result.success(stream)
    val resolved = resolveAndCommitMetadata(stream.url, channel.providerId, channel.streamId, ContentType.LIVE, stream.containerExtension)
    val playback = resolved.getOrNull() ?: return Result.error((resolved as? Result.Error)?.message ?: "No stream address for ${channel.name}")
    return Result.success(stream.copy(url = playback.url, headers = playback.headers, userAgent = playback.userAgent))
}
