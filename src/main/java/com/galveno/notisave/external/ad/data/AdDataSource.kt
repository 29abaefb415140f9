package com.galveno.notisave.external.ad.data

/**
 * Supplies ad rules, per-level on/off checks and provider info; AdManager reads shouldShowAds,
 * getAdModuleInfo and adRules.
 */
interface AdDataSource {
    val adRules: AdRules?
    fun shouldShowAds(levelKey: String): Boolean
    fun getAdModuleInfo(levelKey: String): AdModuleInfo?
    fun onClickAds(tagName: String)
    fun onShowAds(tagName: String)
}
