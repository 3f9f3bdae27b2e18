/*
 * Compose effect result that removes the given observer from the owner's lifecycle on disposal, so
 * the observer gets no events after the effect leaves composition.
 */
package com.bririro.feature.playback.multiview

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class RemoveLifecycleObserverOnDispose(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
