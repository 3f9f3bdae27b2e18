/*
 * Wires an AppSettingsSurfaceRefreshAdapter to four collaborators: a Context, WatchNextManager,
 * LauncherRecommendationsManager and TvInputChannelSyncManager. The constructor and create() only
 * capture the providers. get() resolves them, and newInstance() makes the single constructor call,
 * so no collaborator is touched until an adapter is actually requested.
 */
package com.bririro.app.settings;

import android.content.Context;

import com.bririro.app.tv.LauncherRecommendationsManager;
import com.bririro.app.tv.WatchNextManager;
import com.bririro.app.tvinput.TvInputChannelSyncManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppSettingsSurfaceRefreshAdapter_Factory implements Factory<AppSettingsSurfaceRefreshAdapter> {
  private final Provider<Context> contextProvider;

  private final Provider<WatchNextManager> watchNextManagerProvider;

  private final Provider<LauncherRecommendationsManager> launcherRecommendationsManagerProvider;

  private final Provider<TvInputChannelSyncManager> tvInputChannelSyncManagerProvider;

  public AppSettingsSurfaceRefreshAdapter_Factory(Provider<Context> contextProvider,
      Provider<WatchNextManager> watchNextManagerProvider,
      Provider<LauncherRecommendationsManager> launcherRecommendationsManagerProvider,
      Provider<TvInputChannelSyncManager> tvInputChannelSyncManagerProvider) {
    this.contextProvider = contextProvider;
    this.watchNextManagerProvider = watchNextManagerProvider;
    this.launcherRecommendationsManagerProvider = launcherRecommendationsManagerProvider;
    this.tvInputChannelSyncManagerProvider = tvInputChannelSyncManagerProvider;
  }

  @Override
  public AppSettingsSurfaceRefreshAdapter get() {
    // Resolution follows the argument list, Context first and TV input sync last. If, say, the
    // launcher recommendations provider throws, the TV input sync provider is never asked and no
    // adapter is returned.
    return newInstance(contextProvider.get(), watchNextManagerProvider.get(), launcherRecommendationsManagerProvider.get(), tvInputChannelSyncManagerProvider.get());
  }

  public static AppSettingsSurfaceRefreshAdapter_Factory create(Provider<Context> contextProvider,
      Provider<WatchNextManager> watchNextManagerProvider,
      Provider<LauncherRecommendationsManager> launcherRecommendationsManagerProvider,
      Provider<TvInputChannelSyncManager> tvInputChannelSyncManagerProvider) {
    return new AppSettingsSurfaceRefreshAdapter_Factory(contextProvider, watchNextManagerProvider, launcherRecommendationsManagerProvider, tvInputChannelSyncManagerProvider);
  }

  /**
   * Parameter order here matches get() and the adapter constructor call below, so all three must
   * change together when a collaborator is added or removed.
   */
  public static AppSettingsSurfaceRefreshAdapter newInstance(Context context,
      WatchNextManager watchNextManager,
      LauncherRecommendationsManager launcherRecommendationsManager,
      TvInputChannelSyncManager tvInputChannelSyncManager) {
    return new AppSettingsSurfaceRefreshAdapter(context, watchNextManager, launcherRecommendationsManager, tvInputChannelSyncManager);
  }
}
