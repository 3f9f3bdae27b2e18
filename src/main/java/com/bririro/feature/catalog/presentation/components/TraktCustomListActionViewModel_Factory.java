/*
 * Builds TraktCustomListActionViewModel objects for the dependency graph: create wraps a
 * TraktCustomLists provider in a factory, get asks that provider for an instance on each call, and
 * newInstance passes it straight to the view-model constructor.
 */
package com.bririro.feature.catalog.presentation.components;

import com.bririro.domain.trakt.TraktCustomLists;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TraktCustomListActionViewModel_Factory implements Factory<TraktCustomListActionViewModel> {
  private final Provider<TraktCustomLists> customListsProvider;

  public TraktCustomListActionViewModel_Factory(Provider<TraktCustomLists> customListsProvider) {
    this.customListsProvider = customListsProvider;
  }

  @Override
  public TraktCustomListActionViewModel get() {
    // Each call builds a new view model; whether the lists object is shared depends on the
    // provider.
    return newInstance(customListsProvider.get());
  }

  public static TraktCustomListActionViewModel_Factory create(
      Provider<TraktCustomLists> customListsProvider) {
    return new TraktCustomListActionViewModel_Factory(customListsProvider);
  }

  public static TraktCustomListActionViewModel newInstance(TraktCustomLists customLists) {
    return new TraktCustomListActionViewModel(customLists);
  }
}
