/*
 * Declares one suspend scrobble call that sends a playback event and returns a Boolean result.
 */
package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktScrobbleEvent

interface TraktPlaybackApi {
    suspend fun scrobble(accessToken: String?, event: TraktScrobbleEvent): Boolean
}
