/*
 * Provides a TraktWatchlistSource derived from the TraktAccount by
 * TraktModule.INSTANCE.watchlistSource.
 */
package com.bririro.app.di;

import com.bririro.domain.trakt.TraktAccount;
import com.bririro.domain.trakt.TraktWatchlistSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TraktModule_WatchlistSourceFactory implements Factory<TraktWatchlistSource> {
  private final Provider<TraktAccount> accountProvider;

  public TraktModule_WatchlistSourceFactory(Provider<TraktAccount> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public TraktWatchlistSource get() {
    // The account is resolved on each call before the module is asked, so a failing account
    // provider stops the source from being built.
    return watchlistSource(accountProvider.get());
  }

  public static TraktModule_WatchlistSourceFactory create(Provider<TraktAccount> accountProvider) {
    return new TraktModule_WatchlistSourceFactory(accountProvider);
  }

  /**
   * A null from the module throws a NullPointerException.
   */
  public static TraktWatchlistSource watchlistSource(TraktAccount account) {
    return Preconditions.checkNotNullFromProvides(TraktModule.INSTANCE.watchlistSource(account));
  }
}
