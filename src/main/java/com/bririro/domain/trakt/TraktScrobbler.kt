/*
 * Contract for delivering one planned scrobble event and reporting its outcome.
 */
package com.bririro.domain.trakt

interface TraktScrobbler {
    suspend fun send(event: TraktScrobbleEvent): TraktScrobbleOutcome
}
