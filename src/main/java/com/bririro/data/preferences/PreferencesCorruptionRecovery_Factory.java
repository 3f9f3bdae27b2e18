/*
 * Creates PreferencesCorruptionRecovery objects for Dagger: create() wraps a Context provider, and
 * each get() draws a Context from it and constructs a new instance through newInstance.
 */
package com.bririro.data.preferences;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class PreferencesCorruptionRecovery_Factory implements Factory<PreferencesCorruptionRecovery> {
  private final Provider<Context> contextProvider;

  public PreferencesCorruptionRecovery_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PreferencesCorruptionRecovery get() {
    return newInstance(contextProvider.get());
  }

  // Does the same as the constructor and keeps the provider without calling it, so no Context is
  // needed until get() runs.
  public static PreferencesCorruptionRecovery_Factory create(Provider<Context> contextProvider) {
    return new PreferencesCorruptionRecovery_Factory(contextProvider);
  }

  public static PreferencesCorruptionRecovery newInstance(Context context) {
    return new PreferencesCorruptionRecovery(context);
  }
}
