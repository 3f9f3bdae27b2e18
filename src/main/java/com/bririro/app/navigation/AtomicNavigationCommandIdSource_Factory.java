/*
 * Builds AtomicNavigationCommandIdSource instances, which need no dependencies. create returns one
 * shared factory kept in a lazily loaded holder class, while each get() call constructs a new
 * source.
 */
package com.bririro.app.navigation;

import dagger.internal.Factory;

public final class AtomicNavigationCommandIdSource_Factory implements Factory<AtomicNavigationCommandIdSource> {
  @Override
  public AtomicNavigationCommandIdSource get() {
    return newInstance();
  }

  public static AtomicNavigationCommandIdSource_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AtomicNavigationCommandIdSource newInstance() {
    return new AtomicNavigationCommandIdSource();
  }

  private static final class InstanceHolder {
    static final AtomicNavigationCommandIdSource_Factory INSTANCE = new AtomicNavigationCommandIdSource_Factory();
  }
}
