package com.galveno.notisave.third_party.ad.data

/**
 * type holds a Constants.Type ordinal; unitId is that network's ad unit id.
 */
data class AdModuleInfo(val type: Int, val unitId: String)
