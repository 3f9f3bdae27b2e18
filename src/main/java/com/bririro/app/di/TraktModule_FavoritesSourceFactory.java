/*
 * Obtains a TraktFavoritesSource by resolving the TraktAccount and handing it to
 * TraktModule.INSTANCE.favoritesSource.
 */
package com.bririro.app.di;

import com.bririro.domain.trakt.TraktAccount;
import com.bririro.domain.trakt.TraktFavoritesSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TraktModule_FavoritesSourceFactory implements Factory<TraktFavoritesSource> {
  private final Provider<TraktAccount> accountProvider;

  public TraktModule_FavoritesSourceFactory(Provider<TraktAccount> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public TraktFavoritesSource get() {
    // The account is fetched on every call rather than held, so a provider that hands out a new
    // account yields a source for that account.
    return favoritesSource(accountProvider.get());
  }

  public static TraktModule_FavoritesSourceFactory create(Provider<TraktAccount> accountProvider) {
    return new TraktModule_FavoritesSourceFactory(accountProvider);
  }

  /**
   * A null result from the module becomes a NullPointerException.
   */
  public static TraktFavoritesSource favoritesSource(TraktAccount account) {
    return Preconditions.checkNotNullFromProvides(TraktModule.INSTANCE.favoritesSource(account));
  }
}
