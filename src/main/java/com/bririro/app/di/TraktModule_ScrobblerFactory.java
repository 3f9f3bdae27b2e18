/*
 * Provides a TraktScrobbler made by TraktModule's scrobbler method from the resolved TraktAccount,
 * refusing a null result.
 */
package com.bririro.app.di;

import com.bririro.domain.trakt.TraktAccount;
import com.bririro.domain.trakt.TraktScrobbler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TraktModule_ScrobblerFactory implements Factory<TraktScrobbler> {
  private final Provider<TraktAccount> accountProvider;

  public TraktModule_ScrobblerFactory(Provider<TraktAccount> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public TraktScrobbler get() {
    // Both the account lookup and the module call happen on each get(), and no scrobbler is kept
    // here.
    return scrobbler(accountProvider.get());
  }

  public static TraktModule_ScrobblerFactory create(Provider<TraktAccount> accountProvider) {
    return new TraktModule_ScrobblerFactory(accountProvider);
  }

  /**
   * A null from the module triggers a NullPointerException. Callers holding an account may call
   * this directly.
   */
  public static TraktScrobbler scrobbler(TraktAccount account) {
    return Preconditions.checkNotNullFromProvides(TraktModule.INSTANCE.scrobbler(account));
  }
}
