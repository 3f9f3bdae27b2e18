/*
 * Adds PluginsViewModel to Dagger's ViewModel multibindings using one lazy class key for both
 * maps. KeyModule supplies a boolean marker. BindsModule maps the key to the injected
 * PluginsViewModel as a ViewModel.
 */
package com.bririro.feature.system.presentation.plugins;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PluginsViewModel_HiltModules {
  private PluginsViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PluginsViewModel.class)
    public static boolean provide() {
      // Constant marker value; only the PluginsViewModel key distinguishes this entry.
      return true;
    }
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PluginsViewModel.class)
    public abstract ViewModel binds(PluginsViewModel vm);
  }
}
