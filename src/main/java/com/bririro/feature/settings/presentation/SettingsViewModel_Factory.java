/*
 * Builds SettingsViewModel instances for dependency injection from twenty-four injected providers,
 * one for each argument of the view model constructor. The constructor, or the static create()
 * that wraps it, only stores the providers. Each later get() asks every provider for a value and
 * hands the results to newInstance, which calls the SettingsViewModel constructor with the
 * arguments in the same order. newInstance can also be called directly with dependencies that are
 * already resolved, which bypasses the providers entirely. The field list, both parameter lists,
 * get() and newInstance must all keep the order of the SettingsViewModel constructor.
 */
package com.bririro.feature.settings.presentation;

import android.content.Context;

import com.bririro.domain.manager.BackupManager;
import com.bririro.domain.manager.BackupRestoreStatusStore;
import com.bririro.domain.manager.DriveBackupSyncManager;
import com.bririro.domain.manager.ParentalControlManager;
import com.bririro.domain.manager.RecordingManager;
import com.bririro.domain.repository.CategoryRepository;
import com.bririro.domain.repository.ChannelRepository;
import com.bririro.domain.repository.CombinedM3uRepository;
import com.bririro.domain.repository.EpgSourceRepository;
import com.bririro.domain.repository.MovieRepository;
import com.bririro.domain.repository.PlaybackHistoryRepository;
import com.bririro.domain.repository.ProviderRepository;
import com.bririro.domain.repository.SeriesRepository;
import com.bririro.domain.repository.SyncMetadataRepository;
import com.bririro.domain.settings.SettingsOperations;
import com.bririro.domain.settings.SettingsPreferences;
import com.bririro.domain.usecase.GetCustomCategories;
import com.bririro.domain.usecase.SyncProvider;
import com.bririro.feature.settings.api.SettingsAppUpdatePort;
import com.bririro.feature.settings.api.SettingsDiagnosticsPort;
import com.bririro.feature.settings.api.SettingsSurfaceRefreshPort;
import com.bririro.player.AudioCompatibilityMemoryStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Its only state is the final provider fields, and it keeps no built view model, so one factory
 * can serve any number of get() calls.
 */
public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * This field is typed as a Context even though it is named application. get() passes whatever
   * Context this provider returns as the first constructor argument.
   */
  private final Provider<Context> applicationProvider;

  /**
   * Supplies the second constructor argument. The five repository providers that follow fill
   * positions three to seven in declaration order, and get() relies on that order.
   */
  private final Provider<ProviderRepository> providerRepositoryProvider;

  private final Provider<CombinedM3uRepository> combinedM3uRepositoryProvider;

  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<ChannelRepository> channelRepositoryProvider;

  private final Provider<MovieRepository> movieRepositoryProvider;

  private final Provider<SeriesRepository> seriesRepositoryProvider;

  private final Provider<SettingsOperations> settingsOperationsProvider;

  /**
   * Supplies the SettingsPreferences dependency, which is passed as the ninth argument under the
   * name preferencesRepository.
   */
  private final Provider<SettingsPreferences> preferencesRepositoryProvider;

  /**
   * InternetSpeedTestRunner is used without an import, so it resolves from this package. Moving
   * the factory to another package would need an import for it.
   */
  private final Provider<InternetSpeedTestRunner> internetSpeedTestRunnerProvider;

  private final Provider<BackupManager> backupManagerProvider;

  private final Provider<BackupRestoreStatusStore> backupRestoreStatusStoreProvider;

  private final Provider<DriveBackupSyncManager> driveBackupSyncManagerProvider;

  private final Provider<RecordingManager> recordingManagerProvider;

  private final Provider<ParentalControlManager> parentalControlManagerProvider;

  private final Provider<SyncMetadataRepository> syncMetadataRepositoryProvider;

  private final Provider<PlaybackHistoryRepository> playbackHistoryRepositoryProvider;

  /**
   * Together with the next field and appUpdatePortProvider, this supplies the three port types
   * from the settings api package, at argument positions 18, 19 and 22.
   */
  private final Provider<SettingsSurfaceRefreshPort> surfaceRefreshPortProvider;

  private final Provider<SettingsDiagnosticsPort> diagnosticsPortProvider;

  /**
   * Unlike the other fields, this one has no Provider suffix, but it is still a Provider of
   * SyncProvider. Calling syncProvider.get() yields the SyncProvider instance passed as the
   * twentieth argument.
   */
  private final Provider<SyncProvider> syncProvider;

  private final Provider<EpgSourceRepository> epgSourceRepositoryProvider;

  private final Provider<SettingsAppUpdatePort> appUpdatePortProvider;

  private final Provider<GetCustomCategories> getCustomCategoriesProvider;

  /**
   * Supplies the last argument, which is the only dependency imported from the player package.
   */
  private final Provider<AudioCompatibilityMemoryStore> audioCompatibilityMemoryStoreProvider;

  /**
   * Stores the providers without null checks, so a null provider only fails with a
   * NullPointerException when get() dereferences it. No provider is called here, so building the
   * factory creates none of the dependencies.
   */
  public SettingsViewModel_Factory(Provider<Context> applicationProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<CombinedM3uRepository> combinedM3uRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<ChannelRepository> channelRepositoryProvider,
      Provider<MovieRepository> movieRepositoryProvider,
      Provider<SeriesRepository> seriesRepositoryProvider,
      Provider<SettingsOperations> settingsOperationsProvider,
      Provider<SettingsPreferences> preferencesRepositoryProvider,
      Provider<InternetSpeedTestRunner> internetSpeedTestRunnerProvider,
      Provider<BackupManager> backupManagerProvider,
      Provider<BackupRestoreStatusStore> backupRestoreStatusStoreProvider,
      Provider<DriveBackupSyncManager> driveBackupSyncManagerProvider,
      Provider<RecordingManager> recordingManagerProvider,
      Provider<ParentalControlManager> parentalControlManagerProvider,
      Provider<SyncMetadataRepository> syncMetadataRepositoryProvider,
      Provider<PlaybackHistoryRepository> playbackHistoryRepositoryProvider,
      Provider<SettingsSurfaceRefreshPort> surfaceRefreshPortProvider,
      Provider<SettingsDiagnosticsPort> diagnosticsPortProvider,
      Provider<SyncProvider> syncProvider, Provider<EpgSourceRepository> epgSourceRepositoryProvider,
      Provider<SettingsAppUpdatePort> appUpdatePortProvider,
      Provider<GetCustomCategories> getCustomCategoriesProvider,
      Provider<AudioCompatibilityMemoryStore> audioCompatibilityMemoryStoreProvider) {
    // Each assignment pairs a field with the parameter of the same name. Because the fields are
    // final, every one must be assigned exactly once here or the class does not compile.
    this.applicationProvider = applicationProvider;
    this.providerRepositoryProvider = providerRepositoryProvider;
    this.combinedM3uRepositoryProvider = combinedM3uRepositoryProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.channelRepositoryProvider = channelRepositoryProvider;
    this.movieRepositoryProvider = movieRepositoryProvider;
    this.seriesRepositoryProvider = seriesRepositoryProvider;
    this.settingsOperationsProvider = settingsOperationsProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.internetSpeedTestRunnerProvider = internetSpeedTestRunnerProvider;
    this.backupManagerProvider = backupManagerProvider;
    this.backupRestoreStatusStoreProvider = backupRestoreStatusStoreProvider;
    this.driveBackupSyncManagerProvider = driveBackupSyncManagerProvider;
    this.recordingManagerProvider = recordingManagerProvider;
    this.parentalControlManagerProvider = parentalControlManagerProvider;
    this.syncMetadataRepositoryProvider = syncMetadataRepositoryProvider;
    this.playbackHistoryRepositoryProvider = playbackHistoryRepositoryProvider;
    this.surfaceRefreshPortProvider = surfaceRefreshPortProvider;
    this.diagnosticsPortProvider = diagnosticsPortProvider;
    this.syncProvider = syncProvider;
    this.epgSourceRepositoryProvider = epgSourceRepositoryProvider;
    this.appUpdatePortProvider = appUpdatePortProvider;
    this.getCustomCategoriesProvider = getCustomCategoriesProvider;
    this.audioCompatibilityMemoryStoreProvider = audioCompatibilityMemoryStoreProvider;
  }

  /**
   * Resolves all twenty-four dependencies on every call and returns a newly constructed view
   * model. The factory holds no instance from one call to the next.
   */
  @Override
  public SettingsViewModel get() {
    // Java evaluates the arguments left to right, so the providers are queried in declaration
    // order, from applicationProvider to audioCompatibilityMemoryStoreProvider. If one of them
    // throws, the later providers are never called and no view model is built.
    return newInstance(applicationProvider.get(), providerRepositoryProvider.get(), combinedM3uRepositoryProvider.get(), categoryRepositoryProvider.get(), channelRepositoryProvider.get(), movieRepositoryProvider.get(), seriesRepositoryProvider.get(), settingsOperationsProvider.get(), preferencesRepositoryProvider.get(), internetSpeedTestRunnerProvider.get(), backupManagerProvider.get(), backupRestoreStatusStoreProvider.get(), driveBackupSyncManagerProvider.get(), recordingManagerProvider.get(), parentalControlManagerProvider.get(), syncMetadataRepositoryProvider.get(), playbackHistoryRepositoryProvider.get(), surfaceRefreshPortProvider.get(), diagnosticsPortProvider.get(), syncProvider.get(), epgSourceRepositoryProvider.get(), appUpdatePortProvider.get(), getCustomCategoriesProvider.get(), audioCompatibilityMemoryStoreProvider.get());
  }

  /**
   * Static entry point used in place of the constructor. It adds no checks or caching and returns
   * a new factory on each call.
   */
  public static SettingsViewModel_Factory create(Provider<Context> applicationProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<CombinedM3uRepository> combinedM3uRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<ChannelRepository> channelRepositoryProvider,
      Provider<MovieRepository> movieRepositoryProvider,
      Provider<SeriesRepository> seriesRepositoryProvider,
      Provider<SettingsOperations> settingsOperationsProvider,
      Provider<SettingsPreferences> preferencesRepositoryProvider,
      Provider<InternetSpeedTestRunner> internetSpeedTestRunnerProvider,
      Provider<BackupManager> backupManagerProvider,
      Provider<BackupRestoreStatusStore> backupRestoreStatusStoreProvider,
      Provider<DriveBackupSyncManager> driveBackupSyncManagerProvider,
      Provider<RecordingManager> recordingManagerProvider,
      Provider<ParentalControlManager> parentalControlManagerProvider,
      Provider<SyncMetadataRepository> syncMetadataRepositoryProvider,
      Provider<PlaybackHistoryRepository> playbackHistoryRepositoryProvider,
      Provider<SettingsSurfaceRefreshPort> surfaceRefreshPortProvider,
      Provider<SettingsDiagnosticsPort> diagnosticsPortProvider,
      Provider<SyncProvider> syncProvider, Provider<EpgSourceRepository> epgSourceRepositoryProvider,
      Provider<SettingsAppUpdatePort> appUpdatePortProvider,
      Provider<GetCustomCategories> getCustomCategoriesProvider,
      Provider<AudioCompatibilityMemoryStore> audioCompatibilityMemoryStoreProvider) {
    // Passes the providers through in exactly the order of the constructor parameters.
    return new SettingsViewModel_Factory(applicationProvider, providerRepositoryProvider, combinedM3uRepositoryProvider, categoryRepositoryProvider, channelRepositoryProvider, movieRepositoryProvider, seriesRepositoryProvider, settingsOperationsProvider, preferencesRepositoryProvider, internetSpeedTestRunnerProvider, backupManagerProvider, backupRestoreStatusStoreProvider, driveBackupSyncManagerProvider, recordingManagerProvider, parentalControlManagerProvider, syncMetadataRepositoryProvider, playbackHistoryRepositoryProvider, surfaceRefreshPortProvider, diagnosticsPortProvider, syncProvider, epgSourceRepositoryProvider, appUpdatePortProvider, getCustomCategoriesProvider, audioCompatibilityMemoryStoreProvider);
  }

  /**
   * Takes dependencies that are already resolved, so a caller that already holds them can build
   * the view model without any providers.
   */
  public static SettingsViewModel newInstance(Context application,
      ProviderRepository providerRepository, CombinedM3uRepository combinedM3uRepository,
      CategoryRepository categoryRepository, ChannelRepository channelRepository,
      MovieRepository movieRepository, SeriesRepository seriesRepository,
      SettingsOperations settingsOperations, SettingsPreferences preferencesRepository,
      InternetSpeedTestRunner internetSpeedTestRunner, BackupManager backupManager,
      BackupRestoreStatusStore backupRestoreStatusStore, DriveBackupSyncManager driveBackupSyncManager,
      RecordingManager recordingManager, ParentalControlManager parentalControlManager,
      SyncMetadataRepository syncMetadataRepository,
      PlaybackHistoryRepository playbackHistoryRepository,
      SettingsSurfaceRefreshPort surfaceRefreshPort, SettingsDiagnosticsPort diagnosticsPort,
      SyncProvider syncProvider, EpgSourceRepository epgSourceRepository,
      SettingsAppUpdatePort appUpdatePort, GetCustomCategories getCustomCategories,
      AudioCompatibilityMemoryStore audioCompatibilityMemoryStore) {
    // All 24 argument types differ, so swapping two arguments here or in get() fails to compile
    // instead of silently passing the wrong dependency. Adding or removing a SettingsViewModel
    // constructor parameter needs the same edit in the fields, the constructor, create(), get()
    // and this method.
    return new SettingsViewModel(application, providerRepository, combinedM3uRepository, categoryRepository, channelRepository, movieRepository, seriesRepository, settingsOperations, preferencesRepository, internetSpeedTestRunner, backupManager, backupRestoreStatusStore, driveBackupSyncManager, recordingManager, parentalControlManager, syncMetadataRepository, playbackHistoryRepository, surfaceRefreshPort, diagnosticsPort, syncProvider, epgSourceRepository, appUpdatePort, getCustomCategories, audioCompatibilityMemoryStore);
  }
}
