/*
 * Supplies PlayerTraktCoordinator objects from four providers: an account, a scrobbler, feature
 * preferences and a CoroutineScope. The providers are stored when the factory is built and
 * resolved in that order inside get(). newInstance() passes the resolved values positionally to
 * the coordinator's constructor.
 */
package com.bririro.feature.playback.player;

import com.bririro.domain.trakt.TraktAccount;
import com.bririro.domain.trakt.TraktFeaturePreferences;
import com.bririro.domain.trakt.TraktScrobbler;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class PlayerTraktCoordinator_Factory implements Factory<PlayerTraktCoordinator> {
  private final Provider<TraktAccount> accountProvider;

  private final Provider<TraktScrobbler> scrobblerProvider;

  private final Provider<TraktFeaturePreferences> featurePreferencesProvider;

  // The scope is resolved per get() call like the other dependencies; this factory does not create
  // or cancel it.
  private final Provider<CoroutineScope> scopeProvider;

  public PlayerTraktCoordinator_Factory(Provider<TraktAccount> accountProvider,
      Provider<TraktScrobbler> scrobblerProvider,
      Provider<TraktFeaturePreferences> featurePreferencesProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.accountProvider = accountProvider;
    this.scrobblerProvider = scrobblerProvider;
    this.featurePreferencesProvider = featurePreferencesProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public PlayerTraktCoordinator get() {
    // Resolves account, scrobbler, preferences and scope left to right; an exception from any of
    // them stops the later ones and no coordinator is returned.
    return newInstance(accountProvider.get(), scrobblerProvider.get(), featurePreferencesProvider.get(), scopeProvider.get());
  }

  public static PlayerTraktCoordinator_Factory create(Provider<TraktAccount> accountProvider,
      Provider<TraktScrobbler> scrobblerProvider,
      Provider<TraktFeaturePreferences> featurePreferencesProvider,
      Provider<CoroutineScope> scopeProvider) {
    // Only wraps the four providers; no dependency is resolved here.
    return new PlayerTraktCoordinator_Factory(accountProvider, scrobblerProvider, featurePreferencesProvider, scopeProvider);
  }

  // Parameter order must match the PlayerTraktCoordinator constructor because the values are
  // forwarded by position.
  public static PlayerTraktCoordinator newInstance(TraktAccount account, TraktScrobbler scrobbler,
      TraktFeaturePreferences featurePreferences, CoroutineScope scope) {
    return new PlayerTraktCoordinator(account, scrobbler, featurePreferences, scope);
  }
}
