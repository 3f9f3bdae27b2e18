/*
 * Makes the bindings of NavigationCoordinatorModule available through this Dagger module by
 * including it.
 */
package com.bririro.app.navigation;

@dagger.Module(
    includes = NavigationCoordinatorModule.class
)
public final class HiltWrapper_NavigationCoordinatorModule {
}
