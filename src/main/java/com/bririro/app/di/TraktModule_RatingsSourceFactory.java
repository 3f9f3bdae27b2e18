/*
 * Supplies a TraktRatingsSource built by TraktModule.INSTANCE.ratingsSource from the TraktAccount
 * its provider returns.
 */
package com.bririro.app.di;

import com.bririro.domain.trakt.TraktAccount;
import com.bririro.domain.trakt.TraktRatingsSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TraktModule_RatingsSourceFactory implements Factory<TraktRatingsSource> {
  private final Provider<TraktAccount> accountProvider;

  public TraktModule_RatingsSourceFactory(Provider<TraktAccount> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public TraktRatingsSource get() {
    return ratingsSource(accountProvider.get());
  }

  /**
   * Only wraps the provider, so creating the factory does not resolve an account.
   */
  public static TraktModule_RatingsSourceFactory create(Provider<TraktAccount> accountProvider) {
    return new TraktModule_RatingsSourceFactory(accountProvider);
  }

  /**
   * A null source from the module raises a NullPointerException instead of being injected.
   */
  public static TraktRatingsSource ratingsSource(TraktAccount account) {
    return Preconditions.checkNotNullFromProvides(TraktModule.INSTANCE.ratingsSource(account));
  }
}
