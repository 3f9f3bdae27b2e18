/*
 * Lets Hilt supply AtomicNavigationCommandIdSource wherever a NavigationCommandIdSource is
 * injected, within the activity-retained component and its children.
 */
package com.bririro.app.navigation

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityRetainedComponent

@Module
@InstallIn(ActivityRetainedComponent::class)
internal abstract class NavigationCoordinatorModule {
    @Binds
    abstract fun bindNavigationCommandIdSource(source: AtomicNavigationCommandIdSource): NavigationCommandIdSource
}
