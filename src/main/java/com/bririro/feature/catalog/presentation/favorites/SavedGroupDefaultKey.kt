/*
 * A key function that returns null for every item, whatever its value.
 */
package com.bririro.feature.catalog.presentation.favorites

object SavedGroupDefaultKey : kotlin.jvm.functions.Function1<kotlin.Any?, kotlin.Any?> {
  override fun invoke(item: kotlin.Any?): Nothing? {
    return null
  }
}
