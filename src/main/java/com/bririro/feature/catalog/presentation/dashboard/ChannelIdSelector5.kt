/*
 * Maps a channel to its id, which comes back as a Long through the Any? return type.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Channel

private object ChannelIdSelector5 : (Channel) -> Any?  {
    override fun invoke(it: Channel): Long = it.id
}
