package com.bririro.feature.settings.presentation

/**
 * The section of a provider's sync that a warning's retry button syncs again.
 */
enum class ProviderWarningAction {
    EPG,
    MOVIES,
    SERIES
}
