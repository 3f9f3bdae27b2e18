/*
 * Constructs PlayerPreferencesCoordinator objects around the PlayerPreferences value taken from
 * the stored provider.
 */
package com.bririro.feature.playback.player;

import com.bririro.domain.settings.PlayerPreferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlayerPreferencesCoordinator_Factory implements Factory<PlayerPreferencesCoordinator> {
  private final Provider<PlayerPreferences> preferencesRepositoryProvider;

  public PlayerPreferencesCoordinator_Factory(
      Provider<PlayerPreferences> preferencesRepositoryProvider) {
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
  }

  @Override
  public PlayerPreferencesCoordinator get() {
    // The preferences object is looked up on each call rather than when the factory is built, so
    // each new coordinator gets whatever the provider returns then.
    return newInstance(preferencesRepositoryProvider.get());
  }

  public static PlayerPreferencesCoordinator_Factory create(
      Provider<PlayerPreferences> preferencesRepositoryProvider) {
    return new PlayerPreferencesCoordinator_Factory(preferencesRepositoryProvider);
  }

  /**
   * Direct construction path for callers that already hold the preferences.
   */
  public static PlayerPreferencesCoordinator newInstance(PlayerPreferences preferencesRepository) {
    return new PlayerPreferencesCoordinator(preferencesRepository);
  }
}
