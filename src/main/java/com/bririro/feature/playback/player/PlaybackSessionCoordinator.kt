package com.bririro.feature.playback.player

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Owns a per-session coroutine scope for background work, so that a new
 * session can be started without earlier jobs outliving their session.
 *
 * Each [begin] call cancels the previous session's scope and hands out a new
 * one tied to [parentScope]; a monotonically increasing id lets callers check
 * whether work was launched for the still-current session.
 */
class PlaybackSessionCoordinator(
    private val parentScope: CoroutineScope,
) {
    class Session internal constructor(
        val id: Long,
        internal val scope: CoroutineScope,
    )

    private val nextId = AtomicLong()

    @Volatile
    private var activeSession: Session? = null

    /**
     * Ids start at 1, so 0 means no active session and matches none.
     */
    val currentId: Long
        get() = activeSession?.id ?: 0L

    @Synchronized
    fun begin(): Session {
        activeSession?.scope?.cancel()
        // Child of the parent's Job, so cancelling parentScope also ends the session; the
        // supervisor keeps one failed job from cancelling its siblings.
        val childJob = SupervisorJob(parentScope.coroutineContext[Job])
        val next = Session(
            id = nextId.incrementAndGet(),
            scope = CoroutineScope(parentScope.coroutineContext + childJob),
        )
        activeSession = next
        return next
    }

    fun isCurrent(id: Long): Boolean {
        val session = activeSession
        // A cancelled scope fails this check even when the id still matches.
        return session != null && session.id == id && session.scope.isActive
    }

    fun scope(id: Long): CoroutineScope? {
        val session = activeSession
        return if (session != null && session.id == id && session.scope.isActive) session.scope else null
    }

    fun launch(id: Long, block: suspend () -> Unit): Job? {
        // A stale id launches nothing and returns null.
        val scope = scope(id) ?: return null
        return scope.launch { block() }
    }

    @Synchronized
    fun invalidate() {
        activeSession?.scope?.cancel()
        activeSession = null
        nextId.incrementAndGet()
    }
}
