/*
 * Supplies AppLiveSurfaceRefreshAdapter instances to Dagger from a TvInputChannelSyncManager
 * provider. get() reads the provider and passes the sync manager to newInstance, which builds the
 * adapter.
 */
package com.bririro.app.live;

import com.bririro.app.tvinput.TvInputChannelSyncManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppLiveSurfaceRefreshAdapter_Factory implements Factory<AppLiveSurfaceRefreshAdapter> {
  private final Provider<TvInputChannelSyncManager> syncManagerProvider;

  public AppLiveSurfaceRefreshAdapter_Factory(
      Provider<TvInputChannelSyncManager> syncManagerProvider) {
    this.syncManagerProvider = syncManagerProvider;
  }

  @Override
  public AppLiveSurfaceRefreshAdapter get() {
    return newInstance(syncManagerProvider.get());
  }

  /**
   * create only stores the provider, and no sync manager is requested until get() runs.
   */
  public static AppLiveSurfaceRefreshAdapter_Factory create(
      Provider<TvInputChannelSyncManager> syncManagerProvider) {
    return new AppLiveSurfaceRefreshAdapter_Factory(syncManagerProvider);
  }

  public static AppLiveSurfaceRefreshAdapter newInstance(TvInputChannelSyncManager syncManager) {
    return new AppLiveSurfaceRefreshAdapter(syncManager);
  }
}
