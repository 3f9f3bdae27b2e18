/*
 * Turns the TraktWatchlistService binding into TraktWatchlist through TraktModule's watchlist
 * method, with a not-null check.
 */
package com.bririro.app.di;

import com.bririro.data.trakt.TraktWatchlistService;
import com.bririro.domain.trakt.TraktWatchlist;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TraktModule_WatchlistFactory implements Factory<TraktWatchlist> {
  /**
   * Final and assigned once in the constructor.
   */
  private final Provider<TraktWatchlistService> serviceProvider;

  public TraktModule_WatchlistFactory(Provider<TraktWatchlistService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public TraktWatchlist get() {
    // Each call resolves the service again, so nothing is cached in this class.
    return watchlist(serviceProvider.get());
  }

  public static TraktModule_WatchlistFactory create(
      Provider<TraktWatchlistService> serviceProvider) {
    return new TraktModule_WatchlistFactory(serviceProvider);
  }

  /**
   * A null from the module becomes a NullPointerException.
   */
  public static TraktWatchlist watchlist(TraktWatchlistService service) {
    return Preconditions.checkNotNullFromProvides(TraktModule.INSTANCE.watchlist(service));
  }
}
