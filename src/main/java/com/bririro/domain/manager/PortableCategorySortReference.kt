package com.bririro.domain.manager

/**
 * A category sort setting that refers to its provider by identity rather than local id.
 */
class PortableCategorySortReference
