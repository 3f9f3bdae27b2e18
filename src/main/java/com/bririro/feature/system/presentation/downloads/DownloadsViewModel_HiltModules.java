/*
 * Puts DownloadsViewModel into Dagger's ViewModel multibindings under one lazy class key.
 * KeyModule contributes a boolean marker for that key. BindsModule contributes the injected
 * DownloadsViewModel to the class-keyed ViewModel map.
 */
package com.bririro.feature.system.presentation.downloads;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DownloadsViewModel_HiltModules {
  private DownloadsViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DownloadsViewModel.class)
    public static boolean provide() {
      // Always true; the map entry is identified by its DownloadsViewModel key.
      return true;
    }
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Being abstract, this tells Dagger to cast the DownloadsViewModel binding to ViewModel for
     * the map instead of calling a method.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DownloadsViewModel.class)
    public abstract ViewModel binds(DownloadsViewModel vm);
  }
}
