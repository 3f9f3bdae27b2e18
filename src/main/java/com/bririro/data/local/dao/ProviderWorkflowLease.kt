package com.bririro.data.local.dao

import androidx.room.Entity

/**
 * The current owner of a provider's workflow: one row per provider. A holder may commit only while
 * its generation, phase and token are still the ones stored here.
 */
@Entity(tableName = "provider_workflow_leases", primaryKeys = ["providerId"])
data class ProviderWorkflowLease(
    val providerId: Long,
    val generation: Long,
    val phase: String,
    val token: String
)
