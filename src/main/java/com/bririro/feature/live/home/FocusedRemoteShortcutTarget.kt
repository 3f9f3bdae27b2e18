/*
 * Models the focused item a remote shortcut acts on as a sealed choice that wraps either a
 * category or a channel.
 */
package com.bririro.feature.live.home

import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel

internal sealed interface FocusedRemoteShortcutTarget {
    data class CategoryTarget(val category: Category) : FocusedRemoteShortcutTarget
    data class ChannelTarget(val channel: Channel) : FocusedRemoteShortcutTarget
}
