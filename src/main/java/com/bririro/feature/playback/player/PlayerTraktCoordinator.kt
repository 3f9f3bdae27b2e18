/*
 * Turns the player's state reports into remote scrobble commands and a visible tracking status.
 * report() is called under the object lock; it records the newest observation, recomputes status
 * at once and queues an observation only when something relevant changed. One coroutine started in
 * init loads the account and then drains that queue through the planner. It filters the planner's
 * events by generation, the scrobbling switch and the remote media marker, sends them, and
 * publishes each outcome back to status. A generation counter, raised on every session or
 * connection change, keeps late outcomes from an earlier session from overwriting status; close()
 * ends the whole pipeline.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.trakt.TraktAccount
import com.bririro.domain.trakt.TraktFeaturePreferences
import com.bririro.domain.trakt.TraktMediaIdentity
import com.bririro.domain.trakt.TraktPlaybackPhase
import com.bririro.domain.trakt.TraktScrobbleAction
import com.bririro.domain.trakt.TraktScrobbleOutcome
import com.bririro.domain.trakt.TraktScrobblePlanner
import com.bririro.domain.trakt.TraktScrobbler
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

internal class PlayerTraktCoordinator @Inject constructor(
    private val account: TraktAccount,
    private val scrobbler: TraktScrobbler,
    private val featurePreferences: TraktFeaturePreferences,
    scope: CoroutineScope
) {
    /**
     * Without stored preferences, scrobbling and history sync start enabled and their switches are kept in memory.
     */
    constructor(
        account: TraktAccount,
        scrobbler: TraktScrobbler,
        scope: CoroutineScope
    ) : this(
        account = account,
        scrobbler = scrobbler,
        featurePreferences = object : TraktFeaturePreferences {
            // The setters write into these same flows, so preferenceJob's collector sees each
            // toggle just as it would with stored preferences.
            override val scrobblingEnabled = MutableStateFlow(true)
            override val historySyncEnabled = MutableStateFlow(true)
            override suspend fun setScrobblingEnabled(enabled: Boolean) {
                scrobblingEnabled.value = enabled
            }
            override suspend fun setHistorySyncEnabled(enabled: Boolean) {
                historySyncEnabled.value = enabled
            }
        },
        scope = scope
    )

    private data class Observation(
        val generation: Long,
        val identity: TraktMediaIdentity?,
        val phase: TraktPlaybackPhase,
        val position: Long,
        val duration: Long
    )

    /**
     * Read by the draining coroutine without the lock, which compares its generation against each
     * observation to spot stale events.
     */
    @Volatile private var latest: Observation? = null
    @Volatile private var scrobblingEnabled = true
    /**
     * With DROP_OLDEST, trySend on the open channel never suspends or fails, so report() never
     * blocks while holding the lock; in a burst of more than 32 queued changes the oldest are lost
     * and the planner sees only newer ones.
     */
    private val observations = Channel<Observation>(
        capacity = 32,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Media for which a START was answered with SENT and no STOP has since been processed; PAUSE
     * and STOP events for any other media are skipped.
     */
    @Volatile private var remoteMedia: TraktMediaIdentity? = null
    /**
     * Starting at Long.MIN_VALUE means the first report counts as a session change and is never
     * rejected as older.
     */
    private var sourceSession = Long.MIN_VALUE
    private var connected = false
    private var generation = 0L
    /**
     * Sticky FAILED, NO_MATCH or CONNECT_REQUIRED status for the current generation, cleared when
     * the generation advances.
     */
    private var terminalStatus: PlayerTraktTrackingStatus? = null
    private val mutableStatus = MutableStateFlow(PlayerTraktTrackingStatus.HIDDEN)
    val status: StateFlow<PlayerTraktTrackingStatus> = mutableStatus.asStateFlow()
    private val planner = TraktScrobblePlanner()
    /**
     * Only a switch from enabled to disabled acts: the latest observation is re-queued as STOPPED
     * and the status hidden. Re-enabling queues nothing; the next report() then carries a non-null
     * identity again, which counts as a change.
     */
    private val preferenceJob = scope.launch {
        featurePreferences.scrobblingEnabled.collect { enabled ->
            val wasEnabled = scrobblingEnabled
            scrobblingEnabled = enabled
            if (wasEnabled && !enabled) {
                synchronized(this@PlayerTraktCoordinator) {
                    latest?.copy(phase = TraktPlaybackPhase.STOPPED)?.also { observation ->
                        latest = observation
                        observations.trySend(observation)
                        mutableStatus.value = PlayerTraktTrackingStatus.HIDDEN
                    }
                }
            }
        }
    }

    init {
        scope.launch {
            // A failed load is ignored so observations are still processed; cancellation is
            // rethrown so cancelling the scope ends this coroutine.
            try {
                account.load()
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
            }
            // The loop ends only after close() closes the channel and its buffered observations
            // have been received.
            for (observation in observations) {
                planner.observe(
                    sessionId = observation.generation,
                    identity = observation.identity,
                    phase = observation.phase,
                    positionMs = observation.position,
                    durationMs = observation.duration
                ).forEach { event ->
                    // Events other than STOP are dropped once a newer generation has been reported;
                    // STOPs still pass, guarded by the remote media marker below.
                    if (event.action != TraktScrobbleAction.STOP &&
                        latest?.generation != observation.generation
                    ) return@forEach
                    if (!scrobblingEnabled && event.action == TraktScrobbleAction.START) return@forEach

                    // If a START failed, remoteMedia stays null, so later PAUSE or STOP events for
                    // that media never reach the scrobbler.
                    if (event.action != TraktScrobbleAction.START && remoteMedia != event.media) {
                        return@forEach
                    }

                    val commandEvent = if (!scrobblingEnabled && event.action == TraktScrobbleAction.STOP) {
                        // While scrobbling is disabled, a STOP is sent as a PAUSE instead.
                        event.copy(action = TraktScrobbleAction.PAUSE)
                    } else {
                        event
                    }
                    val outcome = try {
                        scrobbler.send(commandEvent)
                    } catch (error: CancellationException) {
                        throw error
                    } catch (_: Exception) {
                        TraktScrobbleOutcome.FAILED
                    }
                    // Only SENT marks the media as started remotely; DUPLICATE or FAILED leave the
                    // marker unchanged.
                    if (event.action == TraktScrobbleAction.START &&
                        outcome == TraktScrobbleOutcome.SENT
                    ) {
                        remoteMedia = event.media
                    }
                    // The original action is checked here, so a STOP sent as PAUSE while disabled
                    // still clears the marker.
                    if (event.action == TraktScrobbleAction.STOP) remoteMedia = null
                    publishOutcome(observation.generation, event.action, outcome)
                }
            }
        }
    }

    @Synchronized
    fun report(
        session: Long,
        identity: TraktMediaIdentity?,
        phase: TraktPlaybackPhase,
        positionMs: Long,
        durationMs: Long,
        eligibility: TraktPlaybackEligibility = TraktPlaybackEligibility.SUPPORTED
    ) {
        // Ignore a delayed callback from an older player session.
        if (session < sourceSession) return
        // Compares connection state with the last report's; a login or logout is handled like a
        // new session.
        val authenticated = account.state.value.connected
        val trackingEnabled = scrobblingEnabled
        val previous = latest
        val sessionChanged = session != sourceSession
        val accountChanged = connected != authenticated
        // The previous observation keeps its old generation, so the loop drops its non-STOP events
        // but still lets its STOP through. ENDED is preserved rather than downgraded to STOPPED.
        if (sessionChanged || accountChanged) {
            previous?.copy(
                phase = if (previous.phase == TraktPlaybackPhase.ENDED) {
                    TraktPlaybackPhase.ENDED
                } else {
                    TraktPlaybackPhase.STOPPED
                }
            )?.let(observations::trySend)
            generation++
            terminalStatus = null
        }
        sourceSession = session
        connected = authenticated
        val observation = Observation(
            generation = generation,
            identity = identity.takeIf {
                // The identity becomes null when not connected, tracking is off or playback is
                // unsupported.
                authenticated &&
                    trackingEnabled &&
                    eligibility == TraktPlaybackEligibility.SUPPORTED
            },
            phase = phase,
            position = positionMs,
            duration = durationMs
        )
        latest = observation
        updateVisibleStatus(
            identity = identity,
            phase = phase,
            durationMs = durationMs,
            isConnected = authenticated,
            eligibility = eligibility,
            isTrackingEnabled = trackingEnabled
        )
        // Example: previous duration 0, now 120000, with the same identity and phase; this is
        // still queued. Plain position changes alone never queue anything.
        val durationBecameKnown = (previous?.duration ?: 0L) <= 0L && durationMs > 0L
        if (sessionChanged || accountChanged || previous?.identity != observation.identity ||
            previous?.phase != phase || durationBecameKnown
        ) {
            observations.trySend(observation)
        }
    }

    @Synchronized
    private fun updateVisibleStatus(
        identity: TraktMediaIdentity?,
        phase: TraktPlaybackPhase,
        durationMs: Long,
        isConnected: Boolean,
        eligibility: TraktPlaybackEligibility,
        isTrackingEnabled: Boolean
    ) {
        // The branches run in priority order: the switch, eligibility, connection and match come
        // before any sticky or live status.
        mutableStatus.value = when {
            !isTrackingEnabled -> PlayerTraktTrackingStatus.HIDDEN
            eligibility != TraktPlaybackEligibility.SUPPORTED ->
                PlayerTraktTrackingStatus.NOT_SUPPORTED
            !isConnected -> PlayerTraktTrackingStatus.CONNECT_REQUIRED
            identity == null -> PlayerTraktTrackingStatus.NO_MATCH
            // Once an outcome set a terminal status, it stays until the session or connection
            // changes.
            terminalStatus != null -> terminalStatus!!
            // Keeps the current value so a SENT published for a STOP is not replaced by a later
            // stopped or ended report.
            phase == TraktPlaybackPhase.STOPPED || phase == TraktPlaybackPhase.ENDED ->
                mutableStatus.value
            remoteMedia == identity && phase == TraktPlaybackPhase.PAUSED ->
                PlayerTraktTrackingStatus.PAUSED
            remoteMedia == identity -> PlayerTraktTrackingStatus.TRACKING
            // PLAYING with an unknown duration (0 or less) stays HIDDEN until a duration arrives.
            phase == TraktPlaybackPhase.PLAYING && durationMs > 0L ->
                PlayerTraktTrackingStatus.STARTING
            phase == TraktPlaybackPhase.BUFFERING -> PlayerTraktTrackingStatus.STARTING
            else -> PlayerTraktTrackingStatus.HIDDEN
        }
    }

    @Synchronized
    private fun publishOutcome(
        eventGeneration: Long,
        action: TraktScrobbleAction,
        outcome: TraktScrobbleOutcome
    ) {
        // Outcomes for an observation from an earlier generation are discarded.
        if (generation != eventGeneration) return
        if (!scrobblingEnabled) {
            mutableStatus.value = PlayerTraktTrackingStatus.HIDDEN
            return
        }
        val status = when (outcome) {
            TraktScrobbleOutcome.SENT -> when (action) {
                TraktScrobbleAction.START -> PlayerTraktTrackingStatus.TRACKING
                TraktScrobbleAction.PAUSE -> PlayerTraktTrackingStatus.PAUSED
                TraktScrobbleAction.STOP -> PlayerTraktTrackingStatus.SENT
            }
            TraktScrobbleOutcome.DUPLICATE -> PlayerTraktTrackingStatus.SENT
            TraktScrobbleOutcome.DISCONNECTED -> PlayerTraktTrackingStatus.CONNECT_REQUIRED
            TraktScrobbleOutcome.UNMATCHED -> PlayerTraktTrackingStatus.NO_MATCH
            TraktScrobbleOutcome.FAILED -> PlayerTraktTrackingStatus.FAILED
        }
        if (status == PlayerTraktTrackingStatus.FAILED ||
            status == PlayerTraktTrackingStatus.NO_MATCH ||
            status == PlayerTraktTrackingStatus.CONNECT_REQUIRED
        ) terminalStatus = status
        mutableStatus.value = status
    }

    @Synchronized
    fun close() {
        // Order matters: the watcher is cancelled first, then a final STOPPED is queued, and only
        // then is the channel closed, so the loop still receives that last observation before it
        // ends.
        preferenceJob.cancel()
        latest?.copy(phase = TraktPlaybackPhase.STOPPED)?.let(observations::trySend)
        observations.close()
    }
}
