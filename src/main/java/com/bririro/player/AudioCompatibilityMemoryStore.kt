package com.bririro.player

import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Remembers the audio outputs that failed on this device, so playback can avoid them next time.
 */
@Singleton
class AudioCompatibilityMemoryStore @Inject constructor() {
    private val failedOutputs: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Forgets every output learned to fail. */
    fun clear() = failedOutputs.clear()
}
