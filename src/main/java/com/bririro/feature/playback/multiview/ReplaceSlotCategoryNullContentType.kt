/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.bririro.feature.playback.multiview

internal object ReplaceSlotCategoryNullContentType : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        return null
    }
}
