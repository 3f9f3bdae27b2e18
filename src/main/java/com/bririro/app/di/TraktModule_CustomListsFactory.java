/*
 * Supplies TraktCustomLists by resolving a TraktCustomListsService and passing it to TraktModule's
 * customLists method, which builds the result from it.
 */
package com.bririro.app.di;

import com.bririro.data.trakt.TraktCustomListsService;
import com.bririro.domain.trakt.TraktCustomLists;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TraktModule_CustomListsFactory implements Factory<TraktCustomLists> {
  private final Provider<TraktCustomListsService> serviceProvider;

  public TraktModule_CustomListsFactory(Provider<TraktCustomListsService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public TraktCustomLists get() {
    // The service is fetched anew on every call, and no result is cached here.
    return customLists(serviceProvider.get());
  }

  public static TraktModule_CustomListsFactory create(
      Provider<TraktCustomListsService> serviceProvider) {
    return new TraktModule_CustomListsFactory(serviceProvider);
  }

  /**
   * A null result from the module causes a NullPointerException.
   */
  public static TraktCustomLists customLists(TraktCustomListsService service) {
    return Preconditions.checkNotNullFromProvides(TraktModule.INSTANCE.customLists(service));
  }
}
