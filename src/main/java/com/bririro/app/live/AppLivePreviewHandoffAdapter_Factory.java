/*
 * Supplies AppLivePreviewHandoffAdapter instances to Dagger from a single
 * LivePreviewHandoffManager provider. get() reads that provider and hands the manager to
 * newInstance, which constructs the adapter.
 */
package com.bririro.app.live;

import com.bririro.feature.playback.preview.LivePreviewHandoffManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppLivePreviewHandoffAdapter_Factory implements Factory<AppLivePreviewHandoffAdapter> {
  private final Provider<LivePreviewHandoffManager> managerProvider;

  public AppLivePreviewHandoffAdapter_Factory(Provider<LivePreviewHandoffManager> managerProvider) {
    this.managerProvider = managerProvider;
  }

  @Override
  public AppLivePreviewHandoffAdapter get() {
    // The manager is fetched on every call, so each adapter receives whatever instance the
    // provider yields at that moment.
    return newInstance(managerProvider.get());
  }

  public static AppLivePreviewHandoffAdapter_Factory create(
      Provider<LivePreviewHandoffManager> managerProvider) {
    return new AppLivePreviewHandoffAdapter_Factory(managerProvider);
  }

  public static AppLivePreviewHandoffAdapter newInstance(LivePreviewHandoffManager manager) {
    return new AppLivePreviewHandoffAdapter(manager);
  }
}
