package com.bririro.app.di

import com.bririro.app.catalog.AppCatalogUpdatePort
import com.bririro.feature.catalog.api.CatalogUpdatePort
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** The app's side of the catalog's ports. */
@Module
@InstallIn(SingletonComponent::class)
abstract class AppCatalogModule {
    @Binds
    abstract fun bindCatalogUpdatePort(impl: AppCatalogUpdatePort): CatalogUpdatePort
}
