/*
 * Gives out a TraktCustomListsSource derived from the TraktAccount by
 * TraktModule.INSTANCE.customListsSource.
 */
package com.bririro.app.di;

import com.bririro.domain.trakt.TraktAccount;
import com.bririro.domain.trakt.TraktCustomListsSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TraktModule_CustomListsSourceFactory implements Factory<TraktCustomListsSource> {
  /**
   * Depends on the account rather than a service, so get() can only succeed when the TraktAccount
   * binding resolves.
   */
  private final Provider<TraktAccount> accountProvider;

  public TraktModule_CustomListsSourceFactory(Provider<TraktAccount> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public TraktCustomListsSource get() {
    return customListsSource(accountProvider.get());
  }

  public static TraktModule_CustomListsSourceFactory create(
      Provider<TraktAccount> accountProvider) {
    return new TraktModule_CustomListsSourceFactory(accountProvider);
  }

  /**
   * Static form for callers that already hold an account. A null from the module becomes a
   * NullPointerException.
   */
  public static TraktCustomListsSource customListsSource(TraktAccount account) {
    return Preconditions.checkNotNullFromProvides(TraktModule.INSTANCE.customListsSource(account));
  }
}
