/*
 * Decides ad behaviour from a JSON rule set stored in preferences under "ad_rules_2" and from
 * ad-block preferences. The rules are read and parsed once, at construction, so later preference
 * changes are not seen by an existing instance. For a level key ("Lv0", "Lv1" or "interstitial"),
 * getAdModuleInfo picks a random network name from that level's moduleTypes, maps it to a
 * Constants.Type ordinal and pairs it with a Google unit id. shouldShowAds checks the ad-block
 * state first, then whether that level lists any module types.
 */
package com.galveno.notisave.third_party.ad.data

import android.text.TextUtils
import util.Constants
import cb.AppUtils
import logging.Logger
import com.galveno.notisave.third_party.ad.module.GoogleAd
import com.galveno.notisave.third_party.ad.module.GoogleInterstitialAd
import data.Analytics
import pref.PrefManager

class AdRepository(
    val firebaseManager: Analytics,
    val prefManager: PrefManager
) : AdDataSource {
    private val rules: String = prefManager.loadStringValue("ad_rules_2", "")

    /**
     * Every rule lookup below goes through null-safe chains, so a null adRules makes every level
     * report no ads and no module.
     */
    override var adRules: AdRules? = AppUtils.parseJsonObject(rules, AdRules::class.java)
        private set

    // 모듈결정
    private fun getModuleType(key: String): Int? {
        return when (key) {
            "Lv0" -> {
                return getAdTypeValue(adRules?.lv0?.moduleTypes)
            }
            "Lv1" -> {
                return getAdTypeValue(adRules?.lv1?.moduleTypes)
            }
            "interstitial" -> {
                return getAdTypeValue(adRules?.interstitial?.moduleTypes)
            }
            else -> null
        }
    }

    private fun getAdTypeValue(providers: Array<String>?) : Int? {
        var value = -1
        if(providers != null && providers.isNotEmpty()) {
            // Each listed name is equally likely, so ["google", "google", "facebook"] picks Google
            // about two times in three; repeating a name weights it.
            val adType = providers.random()
            Logger.LOGI("getAdTypeValue", "adType : ${adType}")
            // Names other than these two leave value at -1, which is returned as null.
            when (adType) {
                "facebook" -> { value = Constants.Type.FACEBOOK.ordinal }
                "google" -> { value = Constants.Type.GOOGLE.ordinal }
            }
        }
        return when(value) {
            -1 -> null
            else -> value
        }
    }

    // unit id 획득
    private fun getAdUnitId(type: Int?, key: String) = when(type) {
        // Only Google has unit ids here, so a "facebook" pick gives a null unit id and
        // getAdModuleInfo returns null for that call.
        Constants.Type.GOOGLE.ordinal -> {
            when (key) {
                "Lv0" -> GoogleAd.LV0_UNIT_ID
                "Lv1" -> GoogleAd.LV1_UNIT_ID
                "interstitial" -> GoogleInterstitialAd.GAME_AD_ID
                else -> null
            }
        }
        else -> null
    }

    private fun isAdBlock(): Boolean {
        logging.Logger.i("exist fb key :" + TextUtils.isEmpty(prefManager.loadStringValue("inapp_public_key", "")))
        logging.Logger.i("IN_APP_SUBSCRIPTION " + (prefManager.loadIntValue("in_app_subscription_value", -1) != 0))
        logging.Logger.i("IS_AD_BLOCK " + prefManager.isEnabled("is_ad_block", false))

        // With no stored "inapp_public_key" the result is true, so shouldShowAds returns false
        // whatever "is_ad_block" holds.
        return if(!TextUtils.isEmpty(prefManager.loadStringValue("inapp_public_key", ""))) {
            prefManager.isEnabled("is_ad_block", false)
        }else
            true
    }

    override fun getAdModuleInfo(levelKey: String): AdModuleInfo? {
        val type = getModuleType(levelKey)
        val unitId = getAdUnitId(type, levelKey)
        // Both the network and the unit id must resolve; for example, an unknown key or a
        // "facebook" pick gives null here.
        if(type != null && unitId != null){
            return AdModuleInfo(type, unitId)
        }
        return null
    }

    override fun onShowAds(tagName: String) {
        TODO("not implemented")
    }

    override fun onClickAds(tagName: String) {
        // The same event is sent for every tagName.
        firebaseManager.sendOneParameter("click", "AD_CLICK")
    }

    override fun shouldShowAds(levelKey: String):Boolean {
        // The ad-block check runs before the rules are consulted, so it overrides any level
        // configuration.
        val isAdBlock = isAdBlock()
        if(isAdBlock){
            return false
        }

        return when (levelKey) {
            "Lv0" -> {
                return !adRules?.lv0?.moduleTypes.isNullOrEmpty()
            }
            "Lv1" -> {
                return !adRules?.lv1?.moduleTypes.isNullOrEmpty()
            }
            "interstitial" -> {
                return !adRules?.interstitial?.moduleTypes.isNullOrEmpty()
            }
            else -> false
        }
    }
}
