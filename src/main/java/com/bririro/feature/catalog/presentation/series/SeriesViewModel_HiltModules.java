/*
 * Adds SeriesViewModel to two Dagger maps keyed lazily by class. KeyModule puts a constant true
 * under that class in a Boolean map. BindsModule puts the injected SeriesViewModel under the same
 * key in a ViewModel map, so both maps share one entry key.
 */
package com.bririro.feature.catalog.presentation.series;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SeriesViewModel_HiltModules {
  private SeriesViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SeriesViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SeriesViewModel.class)
    public abstract ViewModel binds(SeriesViewModel viewModel);
  }
}
