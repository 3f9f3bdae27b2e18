package com.bririro.core.navigation

/**
 * A request that reaches the app from outside (launcher search, deep links, shared files).
 * Uris are kept as strings, as they arrive in the intent.
 */
sealed interface ExternalNavigationRequest {
    data class Search(val query: String) : ExternalNavigationRequest

    data class Player(val request: PlayerNavigationRequest) : ExternalNavigationRequest

    data class Destination(val destination: AppDestination) : ExternalNavigationRequest

    data class ImportM3u(val uri: String) : ExternalNavigationRequest

    data class ImportBackup(val uri: String) : ExternalNavigationRequest
}
