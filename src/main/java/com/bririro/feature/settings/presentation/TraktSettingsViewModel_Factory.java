/*
 * Builds TraktSettingsViewModel for dependency injection from four providers. The constructor, or
 * the create() that wraps it, only stores them. Every get() resolves the account, the history
 * sync, the feature preferences and the favorite importer in that order, then passes them to
 * newInstance, which constructs a new view model each time.
 */
package com.bririro.feature.settings.presentation;

import com.bririro.domain.trakt.TraktAccount;
import com.bririro.domain.trakt.TraktFavoriteImporter;
import com.bririro.domain.trakt.TraktFeaturePreferences;
import com.bririro.domain.trakt.TraktHistorySync;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TraktSettingsViewModel_Factory implements Factory<TraktSettingsViewModel> {
  private final Provider<TraktAccount> accountProvider;

  private final Provider<TraktHistorySync> historySyncProvider;

  private final Provider<TraktFeaturePreferences> preferencesProvider;

  private final Provider<TraktFavoriteImporter> favoriteImporterProvider;

  /**
   * No provider is invoked until get() runs, and the providers are not null-checked, so a null one
   * fails there with a NullPointerException.
   */
  public TraktSettingsViewModel_Factory(Provider<TraktAccount> accountProvider,
      Provider<TraktHistorySync> historySyncProvider,
      Provider<TraktFeaturePreferences> preferencesProvider,
      Provider<TraktFavoriteImporter> favoriteImporterProvider) {
    this.accountProvider = accountProvider;
    this.historySyncProvider = historySyncProvider;
    this.preferencesProvider = preferencesProvider;
    this.favoriteImporterProvider = favoriteImporterProvider;
  }

  @Override
  public TraktSettingsViewModel get() {
    return newInstance(accountProvider.get(), historySyncProvider.get(), preferencesProvider.get(), favoriteImporterProvider.get());
  }

  public static TraktSettingsViewModel_Factory create(Provider<TraktAccount> accountProvider,
      Provider<TraktHistorySync> historySyncProvider,
      Provider<TraktFeaturePreferences> preferencesProvider,
      Provider<TraktFavoriteImporter> favoriteImporterProvider) {
    return new TraktSettingsViewModel_Factory(accountProvider, historySyncProvider, preferencesProvider, favoriteImporterProvider);
  }

  /**
   * Takes already resolved dependencies in the view model constructor's order; the account is
   * named accountWriter here. All four types differ, so swapping two of them does not compile.
   */
  public static TraktSettingsViewModel newInstance(TraktAccount accountWriter,
      TraktHistorySync historySync, TraktFeaturePreferences preferences,
      TraktFavoriteImporter favoriteImporter) {
    return new TraktSettingsViewModel(accountWriter, historySync, preferences, favoriteImporter);
  }
}
