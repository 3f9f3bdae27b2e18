/*
 * Supplies PlayerRecoveryExecutionCoordinator objects that take no dependencies. A single shared
 * factory is returned by create(), and each get() builds a new coordinator.
 */
package com.bririro.feature.playback.player;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PlayerRecoveryExecutionCoordinator_Factory implements Factory<PlayerRecoveryExecutionCoordinator> {
  @Override
  public PlayerRecoveryExecutionCoordinator get() {
    return newInstance();
  }

  public static PlayerRecoveryExecutionCoordinator_Factory create() {
    // Every call returns the same factory from the holder below instead of allocating a new one.
    return InstanceHolder.INSTANCE;
  }

  public static PlayerRecoveryExecutionCoordinator newInstance() {
    return new PlayerRecoveryExecutionCoordinator();
  }

  // The nested class is initialized once, on its first use in create().
  private static final class InstanceHolder {
    static final PlayerRecoveryExecutionCoordinator_Factory INSTANCE = new PlayerRecoveryExecutionCoordinator_Factory();
  }
}
