package com.bririro.data.local

import androidx.room.withTransaction
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Runs a block of DAO calls as one database transaction.
 */
@Singleton
class TransactionRunner @Inject constructor(
    private val database: BririRoDatabase
) {
    suspend fun <T> inTransaction(block: suspend () -> T): T = database.withTransaction(block)
}
