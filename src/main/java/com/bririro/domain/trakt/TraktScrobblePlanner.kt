package com.bririro.domain.trakt

/**
 * Pure state machine mapping playback samples to Trakt `/scrobble` intents.
 * It stores no Uri/path/title.
 *
 * Identity latch: a new session takes the identity of its first sample; while
 * no identity is latched and nothing has been sent, the first non-null identity
 * becomes the session target. Samples with a null or different identity are
 * ignored. A newer sessionId closes the previous target with one `stop`.
 *
 * Suppressed (closed) episodes stay closed for the session's lifetime; resume
 * after suppression needs a new sessionId.
 */
class TraktScrobblePlanner {

    /**
     * Starts at the lowest Long, so the first sample never counts as stale.
     */
    private var session = Long.MIN_VALUE
    private var media: TraktMediaIdentity? = null
    /**
     * Once set, the target gets no more intents until a newer sessionId arrives.
     */
    private var closed = false
    private var lastAction: TraktScrobbleAction? = null
    /**
     * Percent in 0..100; kept from the last sample with a positive duration.
     */
    private var progress = 0.0

    /**
     * @param sessionId  playback-session counter (larger = newer)
     * @param identity   stable identity, or null while unresolved/unsupported
     * @param positionMs current playback position
     * @param durationMs media length; a non-positive value keeps the previous
     *   progress and never opens a `start`
     * @return ordered scrobble intents — empty when nothing should be sent
     */
    fun observe(
        sessionId: Long,
        identity: TraktMediaIdentity?,
        phase: TraktPlaybackPhase,
        positionMs: Long,
        durationMs: Long,
    ): List<TraktScrobbleEvent> {
        // A stale sample is dropped entirely — it can neither steal the latch
        // nor open a dead session.
        if (sessionId < session) return emptyList()

        val out = mutableListOf<TraktScrobbleEvent>()

        // A newer session closes the old target exactly once, before any
        // intent of the new session.
        if (sessionId > session) {
            // Only a target that was sent something and not yet stopped gets a stop.
            if (!closed && lastAction != null) {
                media?.let { out += TraktScrobbleEvent(it, TraktScrobbleAction.STOP, progress) }
            }
            session = sessionId
            // The new session starts with this sample's identity.
            media = identity
            lastAction = null
            progress = 0.0
            closed = false
        }

        // Latch: first non-null identity wins while nothing has been sent.
        if (media == null && lastAction == null && identity != null) {
            media = identity
        }
        if (!closed && identity != null && media == identity) {
            if (durationMs > 0L) {
                // 30_000 of 120_000 ms gives 25.0; a negative position gives 0, one past the end
                // gives 100.
                progress = (positionMs.coerceAtLeast(0L).toDouble() / durationMs * 100).coerceIn(0.0, 100.0)
            }

            val action = when (phase) {
                TraktPlaybackPhase.PLAYING -> if (durationMs > 0L) TraktScrobbleAction.START else null
                TraktPlaybackPhase.PAUSED -> if (lastAction != null) TraktScrobbleAction.PAUSE else null
                TraktPlaybackPhase.BUFFERING -> null
                TraktPlaybackPhase.STOPPED, TraktPlaybackPhase.ENDED -> {
                    // Stop carries the last computed progress; ENDED never forces 100.
                    closed = true
                    // Closes even when nothing was sent, so a later PLAYING in this session sends
                    // no start.
                    if (lastAction != null) TraktScrobbleAction.STOP else null
                }
            }

            // Repeated phases are deduplicated: consecutive PLAYING samples send one start.
            if (action != null && action != lastAction) {
                out += TraktScrobbleEvent(identity, action, progress)
                lastAction = action
            }
        }
        return out
    }
}
