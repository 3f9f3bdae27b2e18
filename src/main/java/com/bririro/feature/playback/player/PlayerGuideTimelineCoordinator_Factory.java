/*
 * Supplies PlayerGuideTimelineCoordinator objects, which take no constructor arguments, through
 * one shared factory.
 */
package com.bririro.feature.playback.player;

import dagger.internal.Factory;

public final class PlayerGuideTimelineCoordinator_Factory implements Factory<PlayerGuideTimelineCoordinator> {
  @Override
  public PlayerGuideTimelineCoordinator get() {
    // Every call builds a separate coordinator; only the factory is shared.
    return newInstance();
  }

  public static PlayerGuideTimelineCoordinator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PlayerGuideTimelineCoordinator newInstance() {
    return new PlayerGuideTimelineCoordinator();
  }

  /**
   * The JVM loads this holder once, on first use in create.
   */
  private static final class InstanceHolder {
    static final PlayerGuideTimelineCoordinator_Factory INSTANCE = new PlayerGuideTimelineCoordinator_Factory();
  }
}
