/*
 * Lists the states a stored configuration revision row can hold.
 */
package com.bririro.data.local.entity

enum class ProviderConfigRevisionState {
    PENDING,
    SYNCING,
    FAILED,
    COMMITTED,
    SUPERSEDED
}
