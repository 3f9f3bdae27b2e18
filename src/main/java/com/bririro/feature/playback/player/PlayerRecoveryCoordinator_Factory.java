/*
 * Supplies PlayerRecoveryCoordinator objects that need no dependencies, through one shared factory
 * instance and a fresh coordinator on each get().
 */
package com.bririro.feature.playback.player;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PlayerRecoveryCoordinator_Factory implements Factory<PlayerRecoveryCoordinator> {
  @Override
  public PlayerRecoveryCoordinator get() {
    return newInstance();
  }

  public static PlayerRecoveryCoordinator_Factory create() {
    // Returns the holder's single factory, so repeated create() calls give the same object.
    return InstanceHolder.INSTANCE;
  }

  public static PlayerRecoveryCoordinator newInstance() {
    return new PlayerRecoveryCoordinator();
  }

  // The JVM initializes this nested class only on its first access, so the factory is created
  // lazily and exactly once.
  private static final class InstanceHolder {
    static final PlayerRecoveryCoordinator_Factory INSTANCE = new PlayerRecoveryCoordinator_Factory();
  }
}
