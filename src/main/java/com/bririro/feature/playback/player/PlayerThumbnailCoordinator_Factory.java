/*
 * Builds PlayerThumbnailCoordinator objects from two providers, a FrameThumbnailExtractor and a
 * SeekThumbnailProvider. Both are resolved only inside get() and are passed to the coordinator in
 * a fixed order.
 */
package com.bririro.feature.playback.player;

import com.bririro.player.playback.FrameThumbnailExtractor;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class PlayerThumbnailCoordinator_Factory implements Factory<PlayerThumbnailCoordinator> {
  // Provides the FrameThumbnailExtractor, which newInstance() passes as its first argument.
  private final Provider<FrameThumbnailExtractor> media3ExtractorProvider;

  // Provides the SeekThumbnailProvider, which newInstance() passes as its second argument.
  private final Provider<SeekThumbnailProvider> legacyProvider;

  public PlayerThumbnailCoordinator_Factory(
      Provider<FrameThumbnailExtractor> media3ExtractorProvider,
      Provider<SeekThumbnailProvider> legacyProvider) {
    this.media3ExtractorProvider = media3ExtractorProvider;
    this.legacyProvider = legacyProvider;
  }

  @Override
  public PlayerThumbnailCoordinator get() {
    // Resolves both providers, extractor first, and builds a new coordinator on every call.
    return newInstance(media3ExtractorProvider.get(), legacyProvider.get());
  }

  public static PlayerThumbnailCoordinator_Factory create(
      Provider<FrameThumbnailExtractor> media3ExtractorProvider,
      Provider<SeekThumbnailProvider> legacyProvider) {
    return new PlayerThumbnailCoordinator_Factory(media3ExtractorProvider, legacyProvider);
  }

  public static PlayerThumbnailCoordinator newInstance(FrameThumbnailExtractor media3Extractor,
      SeekThumbnailProvider legacy) {
    // The two parameters have different types, so a mix-up in their order would fail to compile
    // rather than miswire.
    return new PlayerThumbnailCoordinator(media3Extractor, legacy);
  }
}
