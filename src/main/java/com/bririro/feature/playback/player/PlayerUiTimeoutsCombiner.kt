/*
 * Converts four timeouts from seconds to milliseconds. Multiplying by 1000L widens each value to
 * Long first, so 3 s gives 3000 ms and large values do not overflow Int.
 */
package com.bririro.feature.playback.player

internal class PlayerUiTimeoutsCombiner {
    internal operator fun invoke(
        controlsSec: Int,
        liveOverlaySec: Int,
        noticeSec: Int,
        diagnosticsSec: Int
    ): PlayerUiTimeouts = PlayerUiTimeouts(
        controlsMs = controlsSec * 1000L,
        liveOverlayMs = liveOverlaySec * 1000L,
        noticeMs = noticeSec * 1000L,
        diagnosticsMs = diagnosticsSec * 1000L
    )
}
