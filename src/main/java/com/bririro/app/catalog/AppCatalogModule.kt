/*
 * Binds each of the catalog module's four port interfaces to its app implementation in the
 * singleton component. @Binds adds no scope, and none of these four classes declares one, so each
 * injection site gets a fresh instance.
 */
package com.bririro.app.di

import com.bririro.app.catalog.AppCatalogCastPort
import com.bririro.app.catalog.AppCatalogDownloadStarter
import com.bririro.app.catalog.AppCatalogStreamPreparer
import com.bririro.app.catalog.AppCatalogUpdatePort
import com.bririro.feature.catalog.api.CatalogCastPort
import com.bririro.feature.catalog.api.CatalogDownloadStarter
import com.bririro.feature.catalog.api.CatalogStreamPreparer
import com.bririro.feature.catalog.api.CatalogUpdatePort
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** The app's side of the catalog's ports. */
@Module
@InstallIn(SingletonComponent::class)
abstract class AppCatalogModule {
    /**
     * As a result, every class that injects CatalogCastPort holds its own playbackEvents flow.
     */
    @Binds
    abstract fun bindCatalogCastPort(impl: AppCatalogCastPort): CatalogCastPort

    @Binds
    abstract fun bindCatalogStreamPreparer(impl: AppCatalogStreamPreparer): CatalogStreamPreparer

    @Binds
    abstract fun bindCatalogDownloadStarter(impl: AppCatalogDownloadStarter): CatalogDownloadStarter

    @Binds
    abstract fun bindCatalogUpdatePort(impl: AppCatalogUpdatePort): CatalogUpdatePort
}
