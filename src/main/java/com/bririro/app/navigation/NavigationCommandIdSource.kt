package com.bririro.app.navigation

/**
 * Hands out the ids that tell navigation commands apart, so a command is carried out once even
 * when the NavHost is composed again.
 */
interface NavigationCommandIdSource {
    fun nextId(): Long
}
