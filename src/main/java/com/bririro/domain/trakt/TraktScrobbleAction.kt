/*
 * Lists the playback actions that a scrobble event can report.
 */
package com.bririro.domain.trakt

enum class TraktScrobbleAction {
    START,
    PAUSE,
    STOP
}
