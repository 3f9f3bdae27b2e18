/*
 * Groups two Dagger modules that register MultiViewViewModel with Hilt: one binds it into a
 * ViewModel map, the other adds an entry of true under the same lazy class key.
 */
package com.bririro.feature.playback.multiview;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MultiViewViewModel_HiltModules {
  /**
   * The private constructor keeps this holder class from being instantiated outside itself.
   */
  private MultiViewViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MultiViewViewModel.class)
    public abstract ViewModel binds(MultiViewViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MultiViewViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
