package com.bririro.feature.playback.player.overlay

// Builds the lazy-list key of an EPG row from the caller's key function.
class EpgItemKeyLambda(
    private val key: (Int, com.bririro.domain.model.Program) -> Any,
    private val items: List<com.bririro.domain.model.Program>
) : Function1<Int, Any> {
    /**
     * Index must lie within items; keys must be unique in the list.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
