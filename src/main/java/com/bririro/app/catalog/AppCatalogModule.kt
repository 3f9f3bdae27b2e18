package com.bririro.app.catalog

import com.bririro.feature.catalog.api.CatalogCastPort
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class AppCatalogModule {
    @Binds
    abstract fun bindCatalogCastPort(impl: AppCatalogCastPort): CatalogCastPort
}
