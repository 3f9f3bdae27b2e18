/*
 * Builds AppSettingsUpdateAdapter from a GitHubReleaseChecker and an AppUpdateInstaller, each
 * taken from its own provider when get() runs.
 */
package com.bririro.app.settings;

import com.bririro.app.update.AppUpdateInstaller;
import com.bririro.app.update.GitHubReleaseChecker;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppSettingsUpdateAdapter_Factory implements Factory<AppSettingsUpdateAdapter> {
  private final Provider<GitHubReleaseChecker> releaseCheckerProvider;

  private final Provider<AppUpdateInstaller> updateInstallerProvider;

  public AppSettingsUpdateAdapter_Factory(Provider<GitHubReleaseChecker> releaseCheckerProvider,
      Provider<AppUpdateInstaller> updateInstallerProvider) {
    this.releaseCheckerProvider = releaseCheckerProvider;
    this.updateInstallerProvider = updateInstallerProvider;
  }

  @Override
  public AppSettingsUpdateAdapter get() {
    // The release checker is fetched before the installer, and both are requested anew on every
    // call. Each call therefore returns a fresh adapter, and whether the checker or installer is
    // shared depends only on their providers.
    return newInstance(releaseCheckerProvider.get(), updateInstallerProvider.get());
  }

  public static AppSettingsUpdateAdapter_Factory create(
      Provider<GitHubReleaseChecker> releaseCheckerProvider,
      Provider<AppUpdateInstaller> updateInstallerProvider) {
    return new AppSettingsUpdateAdapter_Factory(releaseCheckerProvider, updateInstallerProvider);
  }

  public static AppSettingsUpdateAdapter newInstance(GitHubReleaseChecker releaseChecker,
      AppUpdateInstaller updateInstaller) {
    return new AppSettingsUpdateAdapter(releaseChecker, updateInstaller);
  }
}
