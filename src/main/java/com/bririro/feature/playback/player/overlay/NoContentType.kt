/*
 * Content-type function that returns null for every item given.
 */
package com.bririro.feature.playback.player.overlay

internal object NoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
