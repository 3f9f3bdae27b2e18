/*
 * Pulls PlayerThumbnailModule's bindings into any component that installs this module.
 */
package com.bririro.feature.playback.player;

import dagger.Module;

@Module(
    includes = {
        PlayerThumbnailModule.class
    }
)
public final class HiltWrapper_PlayerThumbnailModule {
}
