/*
 * Provides a TraktDiscoverySource from the TraktAccount. get() resolves the account, and the
 * static method asks TraktModule for the source and refuses null.
 */
package com.bririro.app.di;

import com.bririro.domain.trakt.TraktAccount;
import com.bririro.domain.trakt.TraktDiscoverySource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TraktModule_DiscoverySourceFactory implements Factory<TraktDiscoverySource> {
  private final Provider<TraktAccount> accountProvider;

  public TraktModule_DiscoverySourceFactory(Provider<TraktAccount> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public TraktDiscoverySource get() {
    return discoverySource(accountProvider.get());
  }

  /**
   * Only stores the provider, so the account is not requested until get() is called.
   */
  public static TraktModule_DiscoverySourceFactory create(Provider<TraktAccount> accountProvider) {
    return new TraktModule_DiscoverySourceFactory(accountProvider);
  }

  /**
   * Usable directly when an account is already in hand.
   */
  public static TraktDiscoverySource discoverySource(TraktAccount account) {
    return Preconditions.checkNotNullFromProvides(TraktModule.INSTANCE.discoverySource(account));
  }
}
