/*
 * Holds one progress update for a provider deletion: a message and an optional fraction.
 */
package com.bririro.domain.repository

/**
 * Fraction defaults to null when no numeric progress is given.
 */
data class ProviderDeleteProgress(
    val message: String,
    val fraction: Float? = null,
)
