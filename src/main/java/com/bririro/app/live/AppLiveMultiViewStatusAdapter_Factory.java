/*
 * Builds AppLiveMultiViewStatusAdapter instances for Dagger. The constructor only stores two
 * providers. Each get() call reads a MultiViewManager and a PreferencesRepository from them and
 * passes both to newInstance, which calls the adapter's constructor. The static create method
 * builds the factory from the same two providers.
 */
package com.bririro.app.live;

import com.bririro.data.preferences.PreferencesRepository;
import com.bririro.feature.playback.multiview.MultiViewManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppLiveMultiViewStatusAdapter_Factory implements Factory<AppLiveMultiViewStatusAdapter> {
  private final Provider<MultiViewManager> multiViewManagerProvider;

  private final Provider<PreferencesRepository> preferencesRepositoryProvider;

  public AppLiveMultiViewStatusAdapter_Factory(
      Provider<MultiViewManager> multiViewManagerProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider) {
    this.multiViewManagerProvider = multiViewManagerProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
  }

  @Override
  public AppLiveMultiViewStatusAdapter get() {
    // The providers are read on every call rather than at construction, so whether adapters share
    // their dependencies depends on how those providers are scoped.
    return newInstance(multiViewManagerProvider.get(), preferencesRepositoryProvider.get());
  }

  public static AppLiveMultiViewStatusAdapter_Factory create(
      Provider<MultiViewManager> multiViewManagerProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider) {
    return new AppLiveMultiViewStatusAdapter_Factory(multiViewManagerProvider, preferencesRepositoryProvider);
  }

  public static AppLiveMultiViewStatusAdapter newInstance(MultiViewManager multiViewManager,
      PreferencesRepository preferencesRepository) {
    return new AppLiveMultiViewStatusAdapter(multiViewManager, preferencesRepository);
  }
}
