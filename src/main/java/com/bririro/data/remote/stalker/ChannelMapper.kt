/*
 * Wraps the provider's toChannel conversion as a plain function from item record to channel.
 */
package com.bririro.data.remote.stalker

import com.bririro.domain.model.Channel

/** Function reference to [StalkerProvider.toChannel]. */
class ChannelMapper(private val receiver: StalkerProvider) : (StalkerItemRecord) -> Channel {
    override fun invoke(record: StalkerItemRecord): Channel {
        return receiver.toChannel(record)
    }
}
