/*
 * Maps the live feature's preview origin and the playback preview handoff source into each other,
 * pairing HOME with HOME and GUIDE with GUIDE.
 */
package com.bririro.app.live

import com.bririro.feature.live.api.LivePreviewOrigin
import com.bririro.feature.playback.preview.PreviewHandoffSource

/**
 * Each when is exhaustive, so a new constant on either enum stops compilation until it is mapped.
 */
internal fun LivePreviewOrigin.toPreviewHandoffSource(): PreviewHandoffSource = when (this) {
    LivePreviewOrigin.HOME -> PreviewHandoffSource.HOME
    LivePreviewOrigin.GUIDE -> PreviewHandoffSource.GUIDE
}

internal fun PreviewHandoffSource.toLivePreviewOrigin(): LivePreviewOrigin = when (this) {
    PreviewHandoffSource.HOME -> LivePreviewOrigin.HOME
    PreviewHandoffSource.GUIDE -> LivePreviewOrigin.GUIDE
}
