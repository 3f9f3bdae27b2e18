/*
 * Lists the two origins a preview session can be registered from.
 */
package com.bririro.feature.live.api

enum class LivePreviewOrigin {
    HOME,
    GUIDE
}
