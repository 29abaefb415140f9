/*
 * Contract that ad callers use to learn whether a level key shows ads, which network and unit
 * serve it, and to report show and click events.
 */
package com.galveno.notisave.third_party.ad.data

interface AdDataSource {
    val adRules: AdRules?
    fun getAdModuleInfo(levelKey: String): AdModuleInfo?  // 광고 모듈, 유닛id 정보
    fun shouldShowAds(levelKey: String): Boolean
    fun onShowAds(tagName : String)
    fun onClickAds(tagName : String)
}
