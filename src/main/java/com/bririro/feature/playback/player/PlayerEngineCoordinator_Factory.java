/*
 * Creates PlayerEngineCoordinator objects around the PlayerEngine returned by the stored provider.
 */
package com.bririro.feature.playback.player;

import com.bririro.player.PlayerEngine;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlayerEngineCoordinator_Factory implements Factory<PlayerEngineCoordinator> {
  private final Provider<PlayerEngine> mainEngineProvider;

  public PlayerEngineCoordinator_Factory(Provider<PlayerEngine> mainEngineProvider) {
    this.mainEngineProvider = mainEngineProvider;
  }

  @Override
  public PlayerEngineCoordinator get() {
    // The engine is taken from the provider when get runs and handed over as the coordinator's
    // mainEngine argument.
    return newInstance(mainEngineProvider.get());
  }

  public static PlayerEngineCoordinator_Factory create(Provider<PlayerEngine> mainEngineProvider) {
    return new PlayerEngineCoordinator_Factory(mainEngineProvider);
  }

  /**
   * Direct construction path for callers that already hold an engine.
   */
  public static PlayerEngineCoordinator newInstance(PlayerEngine mainEngine) {
    return new PlayerEngineCoordinator(mainEngine);
  }
}
