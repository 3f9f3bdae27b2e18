/*
 * Hands the Context from its single stored provider to a new AppSettingsDiagnosticsAdapter on
 * every get(). Nothing is cached, so each call yields a distinct adapter, and a provider that
 * throws stops construction.
 */
package com.bririro.app.settings;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppSettingsDiagnosticsAdapter_Factory implements Factory<AppSettingsDiagnosticsAdapter> {
  private final Provider<Context> contextProvider;

  public AppSettingsDiagnosticsAdapter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppSettingsDiagnosticsAdapter get() {
    return newInstance(contextProvider.get());
  }

  public static AppSettingsDiagnosticsAdapter_Factory create(Provider<Context> contextProvider) {
    return new AppSettingsDiagnosticsAdapter_Factory(contextProvider);
  }

  public static AppSettingsDiagnosticsAdapter newInstance(Context context) {
    return new AppSettingsDiagnosticsAdapter(context);
  }
}
