/*
 * Declares two Dagger modules keyed lazily by MovieDetailViewModel: BindsModule contributes the
 * view model to a map of ViewModel values, while KeyModule contributes the constant true to a
 * boolean map under that same class key. The private constructors keep the holders uninstantiable.
 */
package com.bririro.feature.catalog.presentation.movies;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MovieDetailViewModel_HiltModules {
  private MovieDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MovieDetailViewModel.class)
    public abstract ViewModel binds(MovieDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MovieDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
