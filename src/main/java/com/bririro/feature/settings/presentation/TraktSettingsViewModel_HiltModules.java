/*
 * Registers TraktSettingsViewModel in Dagger's ViewModel multibindings through two modules that
 * share one lazy class key. KeyModule adds a boolean entry to a map keyed by that class.
 * BindsModule adds the injected instance to a map from class key to ViewModel.
 */
package com.bririro.feature.settings.presentation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TraktSettingsViewModel_HiltModules {
  private TraktSettingsViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TraktSettingsViewModel.class)
    public static boolean provide() {
      // The value is constant, so the entry carries its information in its key.
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TraktSettingsViewModel.class)
    public abstract ViewModel binds(TraktSettingsViewModel vm);
  }
}
