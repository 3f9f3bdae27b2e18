/*
 * Suspends a coroutine until a lifecycle reaches RESUMED, turning lifecycle callbacks into a
 * suspending call.
 */
package com.bririro.app.navigation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Returns at once if the lifecycle is already resumed. Otherwise it registers an observer that
 * resumes the caller on the first event seen at RESUMED or later, and cancels the caller if the
 * lifecycle reaches DESTROYED.
 */
internal suspend fun Lifecycle.awaitResumed() {
    if (currentState.isAtLeast(Lifecycle.State.RESUMED)) return
    suspendCancellableCoroutine<Unit> { continuation ->
        // A destroyed lifecycle delivers no events, so the caller is cancelled here.
        if (currentState == Lifecycle.State.DESTROYED) {
            continuation.cancel()
            return@suspendCancellableCoroutine
        }
        // lateinit lets the lambda refer to its own observer, so the observer can unregister
        // itself.
        lateinit var observer: LifecycleEventObserver
        observer = LifecycleEventObserver { _, _ ->
            if (currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                removeObserver(observer)
                // Skips the resume if the caller's coroutine has already been cancelled.
                if (continuation.isActive) {
                    continuation.resume(Unit)
                }
            } else if (currentState == Lifecycle.State.DESTROYED) {
                removeObserver(observer)
                continuation.cancel()
            }
        }
        addObserver(observer)
        // Removes the observer if the waiting coroutine is cancelled first, so the observer is not
        // left registered.
        continuation.invokeOnCancellation { removeObserver(observer) }
    }
}
