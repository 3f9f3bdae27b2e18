/*
 * Supplies CastMediaRequestFactory objects, which take no constructor arguments, through one
 * factory instance shared by every create call.
 */
package com.bririro.feature.playback.cast;

import dagger.internal.Factory;

public final class CastMediaRequestFactory_Factory implements Factory<CastMediaRequestFactory> {
  @Override
  public CastMediaRequestFactory get() {
    // Each call builds a new object; only the factory itself is shared.
    return newInstance();
  }

  public static CastMediaRequestFactory_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CastMediaRequestFactory newInstance() {
    return new CastMediaRequestFactory();
  }

  /**
   * The JVM initializes this holder class once, on first access from create.
   */
  private static final class InstanceHolder {
    static final CastMediaRequestFactory_Factory INSTANCE = new CastMediaRequestFactory_Factory();
  }
}
