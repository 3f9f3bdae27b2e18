package com.bririro.domain.manager

/**
 * A guide time shift that refers to its provider by identity rather than local id.
 */
class PortableEpgTimeShiftReference
