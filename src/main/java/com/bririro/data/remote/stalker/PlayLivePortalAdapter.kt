/*
 * Playback adapter for PLAY_LIVE_PORTAL, chosen by the variant's mode or by a PLAY_LIVE backend
 * hint. The descriptor, portal profile, preferred mode and cookie hint play no part in matching.
 */
package com.bririro.data.remote.stalker

import com.bririro.domain.model.StalkerCookieMode
import com.bririro.domain.model.StalkerPlaybackBackendHint
import com.bririro.domain.model.StalkerPortalProfile

object PlayLivePortalAdapter : StalkerPlaybackAdapter {
    override val adapterMode: StalkerPlaybackMode = StalkerPlaybackMode.PLAY_LIVE_PORTAL

    override fun matches(
        descriptor: StalkerPlaybackDescriptor,
        variant: StalkerCommandVariant,
        portalProfileHint: StalkerPortalProfile,
        preferredMode: StalkerPlaybackMode?,
        backendHint: StalkerPlaybackBackendHint,
        cookieModeHint: StalkerCookieMode,
    ): Boolean {
        // Either condition is enough, so a PLAY_LIVE hint also claims variants whose mode is
        // something else.
        return variant.playbackMode == StalkerPlaybackMode.PLAY_LIVE_PORTAL ||
            backendHint == StalkerPlaybackBackendHint.PLAY_LIVE
    }

    /**
     * A variant matched only through the backend hint still needs create_link unless its own mode
     * is PLAY_LIVE_PORTAL.
     */
    override fun requiresCreateLink(variant: StalkerCommandVariant): Boolean {
        return variant.playbackMode != StalkerPlaybackMode.PLAY_LIVE_PORTAL
    }

    override fun allowsDirectBypass(variant: StalkerCommandVariant): Boolean {
        return true
    }
}
