/*
 * Builds an AppCatalogUpdatePort from a PreferencesRepository and an AppUpdateInstaller. create
 * stores the two providers, get resolves both and calls newInstance, and newInstance passes them
 * straight to the constructor in that order.
 */
package com.bririro.app.catalog;

import com.bririro.app.update.AppUpdateInstaller;
import com.bririro.data.preferences.PreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppCatalogUpdatePort_Factory implements Factory<AppCatalogUpdatePort> {
  private final Provider<PreferencesRepository> preferencesRepositoryProvider;

  private final Provider<AppUpdateInstaller> updateInstallerProvider;

  public AppCatalogUpdatePort_Factory(
      Provider<PreferencesRepository> preferencesRepositoryProvider,
      Provider<AppUpdateInstaller> updateInstallerProvider) {
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.updateInstallerProvider = updateInstallerProvider;
  }

  @Override
  public AppCatalogUpdatePort get() {
    // By Java's left-to-right argument evaluation, the preferences repository is fetched first and
    // the installer second. Each call makes a new port, and nothing is cached here.
    return newInstance(preferencesRepositoryProvider.get(), updateInstallerProvider.get());
  }

  public static AppCatalogUpdatePort_Factory create(
      Provider<PreferencesRepository> preferencesRepositoryProvider,
      Provider<AppUpdateInstaller> updateInstallerProvider) {
    return new AppCatalogUpdatePort_Factory(preferencesRepositoryProvider, updateInstallerProvider);
  }

  /**
   * Lets code that already holds both objects build a port without any providers.
   */
  public static AppCatalogUpdatePort newInstance(PreferencesRepository preferencesRepository,
      AppUpdateInstaller updateInstaller) {
    return new AppCatalogUpdatePort(preferencesRepository, updateInstaller);
  }
}
