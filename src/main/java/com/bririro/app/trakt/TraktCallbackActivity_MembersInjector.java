/*
 * Fills the account field of a TraktCallbackActivity: injectMembers takes a TraktAccount from the
 * provider and passes it to injectAccount, which writes the field.
 */
package com.bririro.app.trakt;

import com.bririro.domain.trakt.TraktAccount;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class TraktCallbackActivity_MembersInjector implements MembersInjector<TraktCallbackActivity> {
  private final Provider<TraktAccount> accountProvider;

  public TraktCallbackActivity_MembersInjector(Provider<TraktAccount> accountProvider) {
    this.accountProvider = accountProvider;
  }

  public static MembersInjector<TraktCallbackActivity> create(
      Provider<TraktAccount> accountProvider) {
    return new TraktCallbackActivity_MembersInjector(accountProvider);
  }

  @Override
  public void injectMembers(TraktCallbackActivity instance) {
    injectAccount(instance, accountProvider.get());
  }

  /**
   * This is a plain field assignment, so account cannot be private in the activity, and a null
   * account is stored as is.
   */
  public static void injectAccount(TraktCallbackActivity instance, TraktAccount account) {
    instance.account = account;
  }
}
