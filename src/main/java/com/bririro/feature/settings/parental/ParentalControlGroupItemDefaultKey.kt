/*
 * Key function that returns null for any item it is given.
 */
package com.bririro.feature.settings.parental

internal object ParentalControlGroupItemDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
