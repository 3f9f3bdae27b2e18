/*
 * Builds PlayerPreloadWindowCoordinator objects from three other types of this package: a
 * PlayerContentResolver, a PlayerProviderCoordinator and a PlayerPreparationCoordinator. Since
 * these inputs come from providers, one get here can set off construction of those objects, and of
 * their own dependencies, as their providers require. newInstance takes the three objects
 * directly.
 */
package com.bririro.feature.playback.player;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlayerPreloadWindowCoordinator_Factory implements Factory<PlayerPreloadWindowCoordinator> {
  private final Provider<PlayerContentResolver> playerContentResolverProvider;

  /**
   * All three dependencies sit behind providers, so creating this factory builds none of them.
   */
  private final Provider<PlayerProviderCoordinator> playerProviderCoordinatorProvider;

  private final Provider<PlayerPreparationCoordinator> playerPreparationCoordinatorProvider;

  public PlayerPreloadWindowCoordinator_Factory(
      Provider<PlayerContentResolver> playerContentResolverProvider,
      Provider<PlayerProviderCoordinator> playerProviderCoordinatorProvider,
      Provider<PlayerPreparationCoordinator> playerPreparationCoordinatorProvider) {
    this.playerContentResolverProvider = playerContentResolverProvider;
    this.playerProviderCoordinatorProvider = playerProviderCoordinatorProvider;
    this.playerPreparationCoordinatorProvider = playerPreparationCoordinatorProvider;
  }

  @Override
  public PlayerPreloadWindowCoordinator get() {
    // The resolver, the provider coordinator and the preparation coordinator are requested in that
    // order, and each call yields a new preload window coordinator.
    return newInstance(playerContentResolverProvider.get(), playerProviderCoordinatorProvider.get(), playerPreparationCoordinatorProvider.get());
  }

  public static PlayerPreloadWindowCoordinator_Factory create(
      Provider<PlayerContentResolver> playerContentResolverProvider,
      Provider<PlayerProviderCoordinator> playerProviderCoordinatorProvider,
      Provider<PlayerPreparationCoordinator> playerPreparationCoordinatorProvider) {
    return new PlayerPreloadWindowCoordinator_Factory(playerContentResolverProvider, playerProviderCoordinatorProvider, playerPreparationCoordinatorProvider);
  }

  public static PlayerPreloadWindowCoordinator newInstance(PlayerContentResolver playerContentResolver,
      PlayerProviderCoordinator playerProviderCoordinator,
      PlayerPreparationCoordinator playerPreparationCoordinator) {
    return new PlayerPreloadWindowCoordinator(playerContentResolver, playerProviderCoordinator, playerPreparationCoordinator);
  }
}
