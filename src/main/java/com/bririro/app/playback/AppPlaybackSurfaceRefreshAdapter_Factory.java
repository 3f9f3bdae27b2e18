/*
 * Builds AppPlaybackSurfaceRefreshAdapter instances from two injected providers, one for
 * WatchNextManager and one for LauncherRecommendationsManager. The constructor and create() only
 * store the providers, and nothing is resolved until get() runs. get() pulls a value from each
 * provider and passes both to newInstance(), the one place that calls the adapter constructor.
 */
package com.bririro.app.playback;

import com.bririro.app.tv.LauncherRecommendationsManager;
import com.bririro.app.tv.WatchNextManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppPlaybackSurfaceRefreshAdapter_Factory implements Factory<AppPlaybackSurfaceRefreshAdapter> {
  private final Provider<WatchNextManager> watchNextManagerProvider;

  private final Provider<LauncherRecommendationsManager> launcherRecommendationsManagerProvider;

  public AppPlaybackSurfaceRefreshAdapter_Factory(Provider<WatchNextManager> watchNextManagerProvider,
      Provider<LauncherRecommendationsManager> launcherRecommendationsManagerProvider) {
    this.watchNextManagerProvider = watchNextManagerProvider;
    this.launcherRecommendationsManagerProvider = launcherRecommendationsManagerProvider;
  }

  @Override
  public AppPlaybackSurfaceRefreshAdapter get() {
    // Arguments are evaluated left to right, so the watch-next provider is asked first. If it
    // throws, the recommendations provider is never consulted and no adapter is built.
    return newInstance(watchNextManagerProvider.get(), launcherRecommendationsManagerProvider.get());
  }

  public static AppPlaybackSurfaceRefreshAdapter_Factory create(
      Provider<WatchNextManager> watchNextManagerProvider,
      Provider<LauncherRecommendationsManager> launcherRecommendationsManagerProvider) {
    return new AppPlaybackSurfaceRefreshAdapter_Factory(watchNextManagerProvider, launcherRecommendationsManagerProvider);
  }

  public static AppPlaybackSurfaceRefreshAdapter newInstance(WatchNextManager watchNextManager,
      LauncherRecommendationsManager launcherRecommendationsManager) {
    return new AppPlaybackSurfaceRefreshAdapter(watchNextManager, launcherRecommendationsManager);
  }
}
