/*
 * Builds CastManager instances by pulling a Context and a CastUrlRewriter from the two stored
 * providers on every get call; the static create and newInstance methods let callers build the
 * factory, or the CastManager itself, without going through get.
 */
package com.bririro.feature.playback.cast;

import android.content.Context;

import com.bririro.feature.playback.api.CastUrlRewriter;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CastManager_Factory implements Factory<CastManager> {
  private final Provider<Context> contextProvider;

  private final Provider<CastUrlRewriter> castUrlRewriterProvider;

  public CastManager_Factory(Provider<Context> contextProvider,
      Provider<CastUrlRewriter> castUrlRewriterProvider) {
    this.contextProvider = contextProvider;
    this.castUrlRewriterProvider = castUrlRewriterProvider;
  }

  @Override
  public CastManager get() {
    // The providers are asked in argument order, context first, and a new CastManager is made on
    // each call.
    return newInstance(contextProvider.get(), castUrlRewriterProvider.get());
  }

  public static CastManager_Factory create(Provider<Context> contextProvider,
      Provider<CastUrlRewriter> castUrlRewriterProvider) {
    return new CastManager_Factory(contextProvider, castUrlRewriterProvider);
  }

  public static CastManager newInstance(Context context, CastUrlRewriter castUrlRewriter) {
    return new CastManager(context, castUrlRewriter);
  }
}
