/*
 * Wraps an observed value with its configuration generation, source stage and observation time.
 */
package com.bririro.domain.model

data class StalkerObservation<out T>(
    val value: T,
    val configurationGeneration: Long,
    val source: StalkerObservationSource,
    val observedAt: Long
)
