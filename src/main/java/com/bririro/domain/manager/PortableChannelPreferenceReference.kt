package com.bririro.domain.manager

/**
 * A per-channel preference that refers to its channel by identity rather than local id.
 */
class PortableChannelPreferenceReference
