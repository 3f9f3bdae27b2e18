package com.bririro.feature.settings.presentation

/**
 * Gives every item a null key, so the list supplies no explicit keys.
 */
private object NullItemKey:Function1<Any?,Nothing?>{
    override fun invoke(p1:Any?):Nothing? = null
}
