package com.bririro.feature.playback.player.overlay

/**
 * A single constant type lets any row reuse another row's composition.
 */
class EpgItemTypeLambda(
    private val items: List<com.bririro.domain.model.Program>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // Every EPG row shares the same content type.
        val program = items[index]
        return "program"
    }
}
