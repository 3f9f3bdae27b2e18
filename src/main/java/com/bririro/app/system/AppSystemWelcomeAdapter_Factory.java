/*
 * Supplies AppSystemWelcomeAdapter instances to Dagger from a single SyncProgressBus provider:
 * get() resolves the bus and passes it to newInstance, which calls the adapter constructor.
 */
package com.bririro.app.system;

import com.bririro.data.sync.SyncProgressBus;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppSystemWelcomeAdapter_Factory implements Factory<AppSystemWelcomeAdapter> {
  private final Provider<SyncProgressBus> syncProgressBusProvider;

  public AppSystemWelcomeAdapter_Factory(Provider<SyncProgressBus> syncProgressBusProvider) {
    this.syncProgressBusProvider = syncProgressBusProvider;
  }

  @Override
  public AppSystemWelcomeAdapter get() {
    // The bus is looked up again on each call, and each call returns a newly constructed adapter.
    return newInstance(syncProgressBusProvider.get());
  }

  public static AppSystemWelcomeAdapter_Factory create(
      Provider<SyncProgressBus> syncProgressBusProvider) {
    return new AppSystemWelcomeAdapter_Factory(syncProgressBusProvider);
  }

  public static AppSystemWelcomeAdapter newInstance(SyncProgressBus syncProgressBus) {
    return new AppSystemWelcomeAdapter(syncProgressBus);
  }
}
