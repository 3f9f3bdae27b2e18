/*
 * Creates a TraktAccount from an Android Context and a CredentialCrypto. Both are pulled from
 * providers on each get() and passed to TraktModule.INSTANCE.account.
 */
package com.bririro.app.di;

import android.content.Context;

import com.bririro.data.security.CredentialCrypto;
import com.bririro.domain.trakt.TraktAccount;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TraktModule_AccountFactory implements Factory<TraktAccount> {
  private final Provider<Context> contextProvider;

  private final Provider<CredentialCrypto> cryptoProvider;

  public TraktModule_AccountFactory(Provider<Context> contextProvider,
      Provider<CredentialCrypto> cryptoProvider) {
    this.contextProvider = contextProvider;
    this.cryptoProvider = cryptoProvider;
  }

  @Override
  public TraktAccount get() {
    // Context is resolved before crypto. No account is kept here, so repeated calls return
    // whatever the module method returns each time.
    return account(contextProvider.get(), cryptoProvider.get());
  }

  public static TraktModule_AccountFactory create(Provider<Context> contextProvider,
      Provider<CredentialCrypto> cryptoProvider) {
    return new TraktModule_AccountFactory(contextProvider, cryptoProvider);
  }

  /**
   * A null from the module raises a NullPointerException rather than yielding a missing account.
   */
  public static TraktAccount account(Context context, CredentialCrypto crypto) {
    return Preconditions.checkNotNullFromProvides(TraktModule.INSTANCE.account(context, crypto));
  }
}
