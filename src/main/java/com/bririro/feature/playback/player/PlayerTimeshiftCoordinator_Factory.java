/*
 * Supplies PlayerTimeshiftCoordinator objects whose only dependency, a PlayerEngineCoordinator, is
 * taken from a provider each time get() runs.
 */
package com.bririro.feature.playback.player;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PlayerTimeshiftCoordinator_Factory implements Factory<PlayerTimeshiftCoordinator> {
  private final Provider<PlayerEngineCoordinator> playerEngineCoordinatorProvider;

  public PlayerTimeshiftCoordinator_Factory(
      Provider<PlayerEngineCoordinator> playerEngineCoordinatorProvider) {
    this.playerEngineCoordinatorProvider = playerEngineCoordinatorProvider;
  }

  @Override
  public PlayerTimeshiftCoordinator get() {
    // Reads the engine coordinator provider anew on each call, so sharing of the engine
    // coordinator depends on how that provider was bound.
    return newInstance(playerEngineCoordinatorProvider.get());
  }

  public static PlayerTimeshiftCoordinator_Factory create(
      Provider<PlayerEngineCoordinator> playerEngineCoordinatorProvider) {
    return new PlayerTimeshiftCoordinator_Factory(playerEngineCoordinatorProvider);
  }

  // Direct construction path for callers that already hold an engine coordinator.
  public static PlayerTimeshiftCoordinator newInstance(PlayerEngineCoordinator playerEngineCoordinator) {
    return new PlayerTimeshiftCoordinator(playerEngineCoordinator);
  }
}
