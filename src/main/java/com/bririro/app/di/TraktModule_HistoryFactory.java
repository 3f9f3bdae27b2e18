/*
 * Produces the TraktHistorySource binding from the TraktAccount through TraktModule's history
 * method.
 */
package com.bririro.app.di;

import com.bririro.domain.trakt.TraktAccount;
import com.bririro.domain.trakt.TraktHistorySource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Takes only the account and no service, like the other source factories in this package.
 */
public final class TraktModule_HistoryFactory implements Factory<TraktHistorySource> {
  private final Provider<TraktAccount> accountProvider;

  public TraktModule_HistoryFactory(Provider<TraktAccount> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public TraktHistorySource get() {
    // Resolves the account and calls the module on every request. A null result throws a
    // NullPointerException.
    return history(accountProvider.get());
  }

  public static TraktModule_HistoryFactory create(Provider<TraktAccount> accountProvider) {
    return new TraktModule_HistoryFactory(accountProvider);
  }

  public static TraktHistorySource history(TraktAccount account) {
    return Preconditions.checkNotNullFromProvides(TraktModule.INSTANCE.history(account));
  }
}
