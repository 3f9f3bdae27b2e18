/*
 * Builds TraktCustomListsSettingsViewModel for injection from two providers. The constructor, or
 * create(), stores them; each get() then resolves the custom lists first and the account second,
 * and passes both to newInstance, which calls the view model constructor.
 */
package com.bririro.feature.settings.presentation;

import com.bririro.domain.trakt.TraktAccount;
import com.bririro.domain.trakt.TraktCustomLists;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TraktCustomListsSettingsViewModel_Factory implements Factory<TraktCustomListsSettingsViewModel> {
  private final Provider<TraktCustomLists> customListsProvider;

  private final Provider<TraktAccount> accountProvider;

  public TraktCustomListsSettingsViewModel_Factory(
      Provider<TraktCustomLists> customListsProvider, Provider<TraktAccount> accountProvider) {
    this.customListsProvider = customListsProvider;
    this.accountProvider = accountProvider;
  }

  @Override
  public TraktCustomListsSettingsViewModel get() {
    return newInstance(customListsProvider.get(), accountProvider.get());
  }

  public static TraktCustomListsSettingsViewModel_Factory create(
      Provider<TraktCustomLists> customListsProvider, Provider<TraktAccount> accountProvider) {
    return new TraktCustomListsSettingsViewModel_Factory(customListsProvider, accountProvider);
  }

  /**
   * The TraktAccount argument is named accountWriter here but comes from accountProvider in get().
   * The order, custom lists first and account second, must match the view model constructor.
   */
  public static TraktCustomListsSettingsViewModel newInstance(TraktCustomLists customLists,
      TraktAccount accountWriter) {
    return new TraktCustomListsSettingsViewModel(customLists, accountWriter);
  }
}
