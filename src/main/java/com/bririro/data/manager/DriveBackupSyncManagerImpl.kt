package com.bririro.data.manager

import com.bririro.domain.manager.DriveBackupSyncManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DriveBackupSyncManagerImpl @Inject constructor() : DriveBackupSyncManager
