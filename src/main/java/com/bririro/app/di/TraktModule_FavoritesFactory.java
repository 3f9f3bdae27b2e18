/*
 * Maps the TraktFavoritesService binding to TraktFavorites via TraktModule's favorites method,
 * checking that the result is not null.
 */
package com.bririro.app.di;

import com.bririro.data.trakt.TraktFavoritesService;
import com.bririro.domain.trakt.TraktFavorites;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TraktModule_FavoritesFactory implements Factory<TraktFavorites> {
  /**
   * Final and set once, so the service source is fixed for the factory's lifetime.
   */
  private final Provider<TraktFavoritesService> serviceProvider;

  public TraktModule_FavoritesFactory(Provider<TraktFavoritesService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public TraktFavorites get() {
    // The service is resolved again on every call.
    return favorites(serviceProvider.get());
  }

  public static TraktModule_FavoritesFactory create(
      Provider<TraktFavoritesService> serviceProvider) {
    return new TraktModule_FavoritesFactory(serviceProvider);
  }

  /**
   * Callable without a provider. A null from the module throws a NullPointerException.
   */
  public static TraktFavorites favorites(TraktFavoritesService service) {
    return Preconditions.checkNotNullFromProvides(TraktModule.INSTANCE.favorites(service));
  }
}
