package com.bririro.data.remote.stalker

/** Function reference to [StalkerUrlFactory.parseInternalStreamUrl], used for the catch-up seed token. */
class SeedTokenParser(private val receiver: StalkerUrlFactory) : (String?) -> StalkerStreamToken? {
    /**
     * Delegates unchanged, so a null token from the factory passes straight through.
     */
    override fun invoke(streamUrl: String?): StalkerStreamToken? {
        return receiver.parseInternalStreamUrl(streamUrl)
    }
}
