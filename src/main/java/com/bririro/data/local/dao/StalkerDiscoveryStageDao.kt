/*
 * Room DAO interface that declares no queries or other methods.
 */
package com.bririro.data.local.dao

import androidx.room.Dao

@Dao
interface StalkerDiscoveryStageDao
