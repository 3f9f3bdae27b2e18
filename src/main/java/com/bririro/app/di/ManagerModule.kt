package com.bririro.app.di

import com.bririro.data.manager.BackupManagerImpl
import com.bririro.data.manager.BackupRestoreStatusStoreImpl
import com.bririro.standin.drive.StandInDriveBackupSyncManager
import com.bririro.data.manager.ParentalControlManagerImpl
import com.bririro.data.manager.RecordingManagerImpl
import com.bririro.data.manager.SettingsOperationsImpl
import com.bririro.data.manager.reminder.ProgramReminderManagerImpl
import com.bririro.domain.manager.BackupManager
import com.bririro.domain.manager.BackupRestoreStatusStore
import com.bririro.domain.manager.DriveBackupSyncManager
import com.bririro.domain.manager.ParentalControlManager
import com.bririro.domain.manager.ProgramReminderManager
import com.bririro.domain.manager.RecordingManager
import com.bririro.domain.settings.SettingsOperations
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * The domain managers and their implementations.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class ManagerModule {
    @Binds
    abstract fun bindRecordingManager(impl: RecordingManagerImpl): RecordingManager

    @Binds
    abstract fun bindProgramReminderManager(impl: ProgramReminderManagerImpl): ProgramReminderManager

    @Binds
    abstract fun bindParentalControlManager(impl: ParentalControlManagerImpl): ParentalControlManager

    @Binds
    abstract fun bindBackupManager(impl: BackupManagerImpl): BackupManager

    @Binds
    abstract fun bindBackupRestoreStatusStore(impl: BackupRestoreStatusStoreImpl): BackupRestoreStatusStore

    @Binds
    abstract fun bindDriveBackupSyncManager(impl: StandInDriveBackupSyncManager): DriveBackupSyncManager

    @Binds
    abstract fun bindSettingsOperations(impl: SettingsOperationsImpl): SettingsOperations
}
