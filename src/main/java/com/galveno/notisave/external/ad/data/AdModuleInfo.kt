package com.galveno.notisave.external.ad.data

/**
 * The provider ordinal and unit id that AdRepository resolved for one level key.
 */
data class AdModuleInfo(
    val type: Int,
    val unitId: String
)
