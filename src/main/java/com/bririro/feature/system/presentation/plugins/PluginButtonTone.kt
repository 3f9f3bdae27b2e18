/*
 * Two tones, Primary and Secondary, private to their source file.
 */
package com.bririro.feature.system.presentation.plugins

private enum class PluginButtonTone {
    Primary,
    Secondary
}
