/*
 * Supplies PlayerPlaybackContextCoordinator objects, which need no dependencies, through one
 * factory instance shared by every create call.
 */
package com.bririro.feature.playback.player;

import dagger.internal.Factory;

public final class PlayerPlaybackContextCoordinator_Factory implements Factory<PlayerPlaybackContextCoordinator> {
  @Override
  public PlayerPlaybackContextCoordinator get() {
    // A new coordinator is built on each call.
    return newInstance();
  }

  public static PlayerPlaybackContextCoordinator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PlayerPlaybackContextCoordinator newInstance() {
    return new PlayerPlaybackContextCoordinator();
  }

  /**
   * JVM class initialization runs once, on first access from create.
   */
  private static final class InstanceHolder {
    static final PlayerPlaybackContextCoordinator_Factory INSTANCE = new PlayerPlaybackContextCoordinator_Factory();
  }
}
