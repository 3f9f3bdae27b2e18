/*
 * Wraps a ProviderPlaybackResolver in a new AppPlayerPlaybackResolver each time get() is called.
 * The delegate provider is stored at construction and is only queried inside get().
 */
package com.bririro.app.playback;

import com.bririro.data.remote.xtream.ProviderPlaybackResolver;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppPlayerPlaybackResolver_Factory implements Factory<AppPlayerPlaybackResolver> {
  private final Provider<ProviderPlaybackResolver> delegateProvider;

  public AppPlayerPlaybackResolver_Factory(Provider<ProviderPlaybackResolver> delegateProvider) {
    this.delegateProvider = delegateProvider;
  }

  @Override
  public AppPlayerPlaybackResolver get() {
    return newInstance(delegateProvider.get());
  }

  public static AppPlayerPlaybackResolver_Factory create(
      Provider<ProviderPlaybackResolver> delegateProvider) {
    return new AppPlayerPlaybackResolver_Factory(delegateProvider);
  }

  /**
   * Lets callers that already hold a delegate build the resolver without going through any
   * provider.
   */
  public static AppPlayerPlaybackResolver newInstance(ProviderPlaybackResolver delegate) {
    return new AppPlayerPlaybackResolver(delegate);
  }
}
