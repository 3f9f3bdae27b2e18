/*
 * Binds each domain repository, manager and service interface to its data-layer class. In the
 * companion it builds the provider capability registry from four injected factories. @Binds only
 * maps a type to an implementation and adds no scope, so whether one instance is shared depends on
 * how each implementation class is annotated. All bindings live in the singleton component.
 */
package com.bririro.app.di

import com.bririro.data.manager.BackupManagerImpl
import com.bririro.data.manager.BackupRestoreStatusStoreImpl
import com.bririro.standin.drive.StandInDriveBackupSyncManager
import com.bririro.data.manager.ParentalControlManagerImpl
import com.bririro.data.manager.RecordingManagerImpl
import com.bririro.data.manager.SettingsOperationsImpl
import com.bririro.data.manager.reminder.ProgramReminderManagerImpl
import com.bririro.data.provider.DefaultProviderSourceRegistry
import com.bririro.data.provider.JellyfinCapabilityFactory
import com.bririro.data.provider.M3uCapabilityFactory
import com.bririro.data.provider.RoomProviderSnapshotRepository
import com.bririro.data.provider.StalkerCapabilityFactory
import com.bririro.data.provider.XtreamCapabilityFactory
import com.bririro.data.remote.stalker.OkHttpStalkerApiService
import com.bririro.data.remote.stalker.StalkerApiService
import com.bririro.data.repository.CategoryRepositoryImpl
import com.bririro.data.repository.ChannelRepositoryImpl
import com.bririro.data.repository.CombinedM3uRepositoryImpl
import com.bririro.data.repository.EpgRepositoryImpl
import com.bririro.data.repository.EpgSourceRepositoryImpl
import com.bririro.data.repository.FavoriteRepositoryImpl
import com.bririro.data.repository.MovieRepositoryImpl
import com.bririro.data.repository.PlaybackHistoryRepositoryImpl
import com.bririro.data.repository.ProviderRepositoryImpl
import com.bririro.data.repository.SeriesRepositoryImpl
import com.bririro.data.repository.SyncMetadataRepositoryImpl
import com.bririro.data.repository.VodRepositoryImpl
import com.bririro.domain.manager.BackupManager
import com.bririro.domain.manager.BackupRestoreStatusStore
import com.bririro.domain.manager.DriveBackupSyncManager
import com.bririro.domain.manager.ParentalControlManager
import com.bririro.domain.manager.ProgramReminderManager
import com.bririro.domain.manager.RecordingManager
import com.bririro.domain.model.ProviderType
import com.bririro.domain.provider.ProviderCapabilityRegistry
import com.bririro.domain.provider.ProviderSourceRegistry
import com.bririro.domain.repository.CategoryRepository
import com.bririro.domain.repository.ChannelRepository
import com.bririro.domain.repository.CombinedM3uRepository
import com.bririro.domain.repository.EpgRepository
import com.bririro.domain.repository.EpgSourceRepository
import com.bririro.domain.repository.FavoriteRepository
import com.bririro.domain.repository.MovieRepository
import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.domain.repository.ProviderRepository
import com.bririro.domain.repository.ProviderSnapshotRepository
import com.bririro.domain.repository.SeriesRepository
import com.bririro.domain.repository.SyncMetadataRepository
import com.bririro.domain.repository.VodRepository
import com.bririro.domain.settings.SettingsOperations
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * The domain repositories, registries and managers and their implementations.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {
    @Binds
    abstract fun bindProviderRepository(impl: ProviderRepositoryImpl): ProviderRepository

    @Binds
    abstract fun bindCombinedM3uRepository(impl: CombinedM3uRepositoryImpl): CombinedM3uRepository

    @Binds
    abstract fun bindFavoriteRepository(impl: FavoriteRepositoryImpl): FavoriteRepository

    @Binds
    abstract fun bindPlaybackHistoryRepository(impl: PlaybackHistoryRepositoryImpl): PlaybackHistoryRepository

    @Binds
    abstract fun bindChannelRepository(impl: ChannelRepositoryImpl): ChannelRepository

    @Binds
    abstract fun bindProviderSourceRegistry(impl: DefaultProviderSourceRegistry): ProviderSourceRegistry

    @Binds
    abstract fun bindProviderSnapshotRepository(impl: RoomProviderSnapshotRepository): ProviderSnapshotRepository

    @Binds
    abstract fun bindCategoryRepository(impl: CategoryRepositoryImpl): CategoryRepository

    @Binds
    abstract fun bindMovieRepository(impl: MovieRepositoryImpl): MovieRepository

    @Binds
    abstract fun bindSeriesRepository(impl: SeriesRepositoryImpl): SeriesRepository

    @Binds
    abstract fun bindVodRepository(impl: VodRepositoryImpl): VodRepository

    @Binds
    abstract fun bindEpgRepository(impl: EpgRepositoryImpl): EpgRepository

    @Binds
    abstract fun bindEpgSourceRepository(impl: EpgSourceRepositoryImpl): EpgSourceRepository

    @Binds
    abstract fun bindSyncMetadataRepository(impl: SyncMetadataRepositoryImpl): SyncMetadataRepository

    /**
     * StalkerApiService sits among the repositories but binds the same way; changing its
     * implementation here changes it for every class that injects the interface.
     */
    @Binds
    abstract fun bindStalkerApiService(impl: OkHttpStalkerApiService): StalkerApiService

    @Binds
    abstract fun bindRecordingManager(impl: RecordingManagerImpl): RecordingManager

    /**
     * AppStartupCoordinator requests ProgramReminderManager through a Provider, so the
     * implementation is not built until something calls get().
     */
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

    companion object {
        /**
         * One capability factory a provider kind.
         */
        @Provides
        @Singleton
        fun provideProviderCapabilityRegistry(
            xtreamFactory: XtreamCapabilityFactory,
            stalkerFactory: StalkerCapabilityFactory,
            m3uFactory: M3uCapabilityFactory,
            jellyfinFactory: JellyfinCapabilityFactory
        ): ProviderCapabilityRegistry {
            // An immutable map with one entry for each of four ProviderType values. Any
            // ProviderType value not listed here finds no factory.
            val factories = mapOf(
                ProviderType.XTREAM_CODES to xtreamFactory,
                ProviderType.STALKER_PORTAL to stalkerFactory,
                ProviderType.M3U to m3uFactory,
                ProviderType.JELLYFIN to jellyfinFactory
            )
            // The lambda becomes the registry's single method and returns factories[type], which
            // is null for any type that is not listed. Because the registry is @Singleton, the map
            // and the four factories are captured once, so every lookup for a given type returns
            // the same factory instance.
            return ProviderCapabilityRegistry { type -> factories[type] }
        }
    }
}
