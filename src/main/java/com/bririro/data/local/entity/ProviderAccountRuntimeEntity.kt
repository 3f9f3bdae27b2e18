/*
 * Room table with one row per providerId of observed account facts; unset columns default to one
 * connection, an empty JSON array of formats and SPLIT layout.
 */
package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.bririro.domain.model.CatalogLayout

@Entity(tableName = "provider_account_runtime")
data class ProviderAccountRuntimeEntity(
    @PrimaryKey val providerId: Long,
    val maxConnections: Int = 1,
    val expirationDate: Long? = null,
    val apiVersion: String? = null,
    val allowedOutputFormatsJson: String = "[]",
    val catalogLayout: CatalogLayout = CatalogLayout.SPLIT,
    val catalogLayoutDetectionVersion: Int = 0,
    val observedAt: Long = 0L
)
