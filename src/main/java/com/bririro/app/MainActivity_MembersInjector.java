/*
 * Fills the seven dependency fields of an existing MainActivity rather than constructing it.
 * injectMembers resolves each provider once per call, in a fixed order, and hands the value to a
 * static setter that assigns the matching field directly; the setters are public so a single field
 * can also be set on its own. Because the assignments are plain field writes, those MainActivity
 * fields must stay non-private and visible from this package, and the activity must already exist
 * before injectMembers is called.
 */
package com.bririro.app;

import com.bririro.app.navigation.ExternalNavigationRequestParser;
import com.bririro.app.settings.AppSettingsBackupFileAdapter;
import com.bririro.data.preferences.PreferencesRepository;
import com.bririro.domain.repository.ProviderRepository;
import com.bririro.feature.playback.cast.CastManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<PreferencesRepository> preferencesRepositoryProvider;

  private final Provider<ProviderRepository> providerRepositoryProvider;

  private final Provider<AppStartupCoordinator> appStartupCoordinatorProvider;

  private final Provider<CastManager> castManagerProvider;

  private final Provider<DatabaseStartupCoordinator> databaseStartupCoordinatorProvider;

  private final Provider<ExternalNavigationRequestParser> externalNavigationRequestParserProvider;

  private final Provider<AppSettingsBackupFileAdapter> settingsBackupFileAdapterProvider;

  /**
   * Stores the providers without resolving them; nothing is created until injectMembers runs.
   */
  public MainActivity_MembersInjector(Provider<PreferencesRepository> preferencesRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<AppStartupCoordinator> appStartupCoordinatorProvider,
      Provider<CastManager> castManagerProvider,
      Provider<DatabaseStartupCoordinator> databaseStartupCoordinatorProvider,
      Provider<ExternalNavigationRequestParser> externalNavigationRequestParserProvider,
      Provider<AppSettingsBackupFileAdapter> settingsBackupFileAdapterProvider) {
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.providerRepositoryProvider = providerRepositoryProvider;
    this.appStartupCoordinatorProvider = appStartupCoordinatorProvider;
    this.castManagerProvider = castManagerProvider;
    this.databaseStartupCoordinatorProvider = databaseStartupCoordinatorProvider;
    this.externalNavigationRequestParserProvider = externalNavigationRequestParserProvider;
    this.settingsBackupFileAdapterProvider = settingsBackupFileAdapterProvider;
  }

  /**
   * Static entry point returning the injector through its interface type; it forwards the
   * providers unchanged.
   */
  public static MembersInjector<MainActivity> create(
      Provider<PreferencesRepository> preferencesRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<AppStartupCoordinator> appStartupCoordinatorProvider,
      Provider<CastManager> castManagerProvider,
      Provider<DatabaseStartupCoordinator> databaseStartupCoordinatorProvider,
      Provider<ExternalNavigationRequestParser> externalNavigationRequestParserProvider,
      Provider<AppSettingsBackupFileAdapter> settingsBackupFileAdapterProvider) {
    return new MainActivity_MembersInjector(preferencesRepositoryProvider, providerRepositoryProvider, appStartupCoordinatorProvider, castManagerProvider, databaseStartupCoordinatorProvider, externalNavigationRequestParserProvider, settingsBackupFileAdapterProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Resolution runs top to bottom, so whatever each provider does to build its value happens in
    // this order; calling injectMembers twice resolves every provider again and overwrites all
    // seven fields.
    injectPreferencesRepository(instance, preferencesRepositoryProvider.get());
    injectProviderRepository(instance, providerRepositoryProvider.get());
    injectAppStartupCoordinator(instance, appStartupCoordinatorProvider.get());
    injectCastManager(instance, castManagerProvider.get());
    injectDatabaseStartupCoordinator(instance, databaseStartupCoordinatorProvider.get());
    injectExternalNavigationRequestParser(instance, externalNavigationRequestParserProvider.get());
    injectSettingsBackupFileAdapter(instance, settingsBackupFileAdapterProvider.get());
  }

  public static void injectPreferencesRepository(MainActivity instance,
      PreferencesRepository preferencesRepository) {
    // No null check: whatever the provider returned, null included, is written straight into the
    // field.
    instance.preferencesRepository = preferencesRepository;
  }

  public static void injectProviderRepository(MainActivity instance,
      ProviderRepository providerRepository) {
    instance.providerRepository = providerRepository;
  }

  public static void injectAppStartupCoordinator(MainActivity instance,
      AppStartupCoordinator appStartupCoordinator) {
    // Overwrites any value the field already holds; the setter does not check whether the activity
    // was injected before.
    instance.appStartupCoordinator = appStartupCoordinator;
  }

  public static void injectCastManager(MainActivity instance, CastManager castManager) {
    instance.castManager = castManager;
  }

  public static void injectDatabaseStartupCoordinator(MainActivity instance,
      DatabaseStartupCoordinator databaseStartupCoordinator) {
    instance.databaseStartupCoordinator = databaseStartupCoordinator;
  }

  public static void injectExternalNavigationRequestParser(MainActivity instance,
      ExternalNavigationRequestParser externalNavigationRequestParser) {
    instance.externalNavigationRequestParser = externalNavigationRequestParser;
  }

  public static void injectSettingsBackupFileAdapter(MainActivity instance,
      AppSettingsBackupFileAdapter settingsBackupFileAdapter) {
    // Last of the seven assignments; a new dependency needs a field here, a provider in both the
    // constructor and create, and a line in injectMembers, or the matching activity field is left
    // unset.
    instance.settingsBackupFileAdapter = settingsBackupFileAdapter;
  }
}
