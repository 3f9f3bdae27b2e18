/*
 * Creates an AppSettingsBackupFileAdapter on each get() call, resolving the Context provider at
 * that moment. The provider is captured in the constructor, and newInstance() lets a caller that
 * already holds a Context skip the provider entirely.
 */
package com.bririro.app.settings;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppSettingsBackupFileAdapter_Factory implements Factory<AppSettingsBackupFileAdapter> {
  private final Provider<Context> contextProvider;

  public AppSettingsBackupFileAdapter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppSettingsBackupFileAdapter get() {
    return newInstance(contextProvider.get());
  }

  public static AppSettingsBackupFileAdapter_Factory create(Provider<Context> contextProvider) {
    return new AppSettingsBackupFileAdapter_Factory(contextProvider);
  }

  public static AppSettingsBackupFileAdapter newInstance(Context context) {
    return new AppSettingsBackupFileAdapter(context);
  }
}
