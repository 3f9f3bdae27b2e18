/*
 * Adds SeriesDetailViewModel to two Dagger maps keyed lazily by class. KeyModule puts a constant
 * true under that class in a Boolean map. BindsModule puts the injected SeriesDetailViewModel
 * under the same key in a ViewModel map, so both maps name the same set of view models.
 */
package com.bririro.feature.catalog.presentation.series;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SeriesDetailViewModel_HiltModules {
  private SeriesDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SeriesDetailViewModel.class)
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
    @LazyClassKey(SeriesDetailViewModel.class)
    public abstract ViewModel binds(SeriesDetailViewModel viewModel);
  }
}
