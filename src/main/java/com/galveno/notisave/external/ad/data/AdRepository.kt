/*
 * Implements AdDataSource from stored preferences. Ad rules are parsed from a JSON string once at
 * construction, and each level key ("Lv0", "Lv1", "interstitial") is checked against the
 * moduleTypes of its rule. shouldShowAds requires both the ad-block check to pass and a non-empty
 * type list. getAdModuleInfo picks one provider at random and maps it to a unit id. Clicks are
 * reported through FirebaseManager.
 */
package com.galveno.notisave.external.ad.data

import B8.a_2
import util.AdLog
import util.AdProvider
import util.JsonParser
import android.text.TextUtils
import manager.FirebaseManager
import manager.PrefManager
import com.galveno.notisave.external.ad.module.GoogleAd
import com.galveno.notisave.external.ad.module.GoogleInterstitialAd

class AdRepository(
    val firebaseManager: FirebaseManager,
    val prefManager: PrefManager
) : AdDataSource {

    private val rules: String = prefManager.loadStringValue("ad_rules_2", "")

    /**
     * Parsed once, so later changes to the stored "ad_rules_2" string are not seen by this
     * instance; a null result makes every level report no ads.
     */
    override var adRules: AdRules? = JsonParser.parseJsonObject(
        rules,
        AdRules::class.java
    )
        private set

    override fun onClickAds(tagName: String) {
        firebaseManager.sendOneParameter("click", "AD_CLICK")
    }

    override fun onShowAds(tagName: String) {
        TODO("not implemented")
    }

    private fun isAdBlock(): Boolean {
        a_2.i("exist fb key :" + TextUtils.isEmpty(prefManager.loadStringValue("inapp_public_key", "")))
        a_2.i("IN_APP_SUBSCRIPTION " + (prefManager.loadIntValue("in_app_subscription_value", -1) != 0))
        a_2.i("IS_AD_BLOCK " + prefManager.isEnabled("is_ad_block", false))

        // Ads are blocked whenever the stored public key is empty; only when a key is present does
        // the "is_ad_block" flag decide.
        return if (!TextUtils.isEmpty(prefManager.loadStringValue("inapp_public_key", "")))
            prefManager.isEnabled("is_ad_block", false)
        else
            true
    }

    private fun getAdTypeValue(types: Array<String>?): Int? {

        var adType: Int? = null
        if (types != null && types.isNotEmpty()) {

            // The pick is random, so results can differ between calls: with ["facebook","google"]
            // each call has even odds of either ordinal. Any other string yields null.
            var data: String? = types.random()
            AdLog.LOGI("getAdTypeValue", "adType : " + data)

            when (data) {
                "facebook" -> adType = AdProvider.ProviderType.FACEBOOK.ordinal
                "google" -> adType = AdProvider.ProviderType.GOOGLE.ordinal
            }
        }
        return adType
    }

    private fun getAdUnitId(type: Int?, levelKey: String): String? {
        var unitId: String? = null
        if (type == null) return unitId;

        // Only the Google provider maps to a unit id, so a "facebook" pick reaches getAdModuleInfo
        // with a null id and yields no module info.
        if (type == AdProvider.ProviderType.GOOGLE.ordinal) {

            when (levelKey) {
                "Lv0" -> unitId = GoogleAd.lv0UnitId
                "Lv1" -> unitId = GoogleAd.lv1UnitId
                "interstitial" -> unitId = GoogleInterstitialAd.GAME_AD_ID

            }
        }

        return unitId
    }


    private fun getModuleType(key: String): Int? {
        var ret: Int? = null


        when (key) {
            "Lv0" -> {
                val lv0Rules = adRules
                val types = lv0Rules?.lv0?.moduleTypes
                ret = getAdTypeValue(types)
            }
            "Lv1" -> {
                val lv1Rules = adRules;
                val types = lv1Rules?.lv1?.moduleTypes;
                ret = getAdTypeValue(types)
            }
            "interstitial" -> {
                val interRules = adRules;
                val types = interRules?.interstitial?.moduleTypes
                ret = getAdTypeValue(types)
            }

        }

        return ret
    }

    override fun shouldShowAds(levelKey: String): Boolean {

        if (isAdBlock()) return false


        when (levelKey) {
            "Lv0" -> {
                val lv0Rules = adRules
                val types = lv0Rules?.lv0?.moduleTypes
                // True only for a non-null, non-empty list; null rules or a null list give false.
                return (!(types?.isEmpty() ?: true))
            }
            "Lv1" -> {
                val lv1Rules = adRules;
                val types = lv1Rules?.lv1?.moduleTypes
                return (!(types?.isEmpty() ?: true))
            }
            "interstitial" -> {
                val lv0Rules = adRules
                val types = lv0Rules?.interstitial?.moduleTypes
                return (!(types?.isEmpty() ?: true))
            }
        }

        // Unknown keys are never shown.
        return false
    }

    override fun getAdModuleInfo(levelKey: String): AdModuleInfo? {
        val type = getModuleType(levelKey)
        val unitId = getAdUnitId(type, levelKey)

        // Both parts are needed. For example, "Lv0" with ["facebook"] gets the FACEBOOK ordinal
        // but a null unitId, so null is returned and AdManager builds no module.
        if (type != null && unitId != null) {
            var info = AdModuleInfo(type, unitId)
            return info
        }
        return null
    }

}
