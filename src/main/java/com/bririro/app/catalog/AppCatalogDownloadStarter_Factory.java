/*
 * Builds an AppCatalogDownloadStarter from an Android Context taken from a provider, either
 * through get or directly through newInstance.
 */
package com.bririro.app.catalog;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppCatalogDownloadStarter_Factory implements Factory<AppCatalogDownloadStarter> {
  private final Provider<Context> contextProvider;

  public AppCatalogDownloadStarter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppCatalogDownloadStarter get() {
    // Asks the provider for a Context on every call and builds a new starter each time, since this
    // factory holds no instance.
    return newInstance(contextProvider.get());
  }

  public static AppCatalogDownloadStarter_Factory create(Provider<Context> contextProvider) {
    return new AppCatalogDownloadStarter_Factory(contextProvider);
  }

  public static AppCatalogDownloadStarter newInstance(Context context) {
    return new AppCatalogDownloadStarter(context);
  }
}
