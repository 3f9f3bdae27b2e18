package com.bririro.domain.usecase

/**
 * Which content a continue-watching row holds.
 */
enum class ContinueWatchingScope {
    MOVIES,
    SERIES
}
