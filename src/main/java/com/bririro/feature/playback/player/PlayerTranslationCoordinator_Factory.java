/*
 * Creates PlayerTranslationCoordinator objects, each taking the OkHttpClient resolved from a
 * provider at get() time.
 */
package com.bririro.feature.playback.player;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PlayerTranslationCoordinator_Factory implements Factory<PlayerTranslationCoordinator> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public PlayerTranslationCoordinator_Factory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public PlayerTranslationCoordinator get() {
    // Resolves the client on each call and builds a new coordinator each time.
    return newInstance(okHttpClientProvider.get());
  }

  public static PlayerTranslationCoordinator_Factory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new PlayerTranslationCoordinator_Factory(okHttpClientProvider);
  }

  // Lets callers pass an existing OkHttpClient directly instead of going through the provider.
  public static PlayerTranslationCoordinator newInstance(OkHttpClient okHttpClient) {
    return new PlayerTranslationCoordinator(okHttpClient);
  }
}
