/*
 * Tests the ad layer: the repository reads rules and switches from preferences, the list and
 * dialog ad manager answers through callbacks, and the interstitial manager decides from a
 * back-key count. `repo` writes the three preference values first and then builds an
 * `AdRepository`; every other check goes through that repository. The managers give their answers
 * through `AdManagerService.Callback`, which `cb` adapts from a lambda. Ad answers arrive only
 * after the main looper runs, which is why `idle` is called before the assertions.
 */
package com.galveno.notisave.third_party.ad

import android.app.Activity
import android.os.Looper
import android.view.View
import com.galveno.notisave.third_party.ad.data.AdModuleInfo
import com.galveno.notisave.third_party.ad.data.AdRepository
import com.galveno.notisave.third_party.ad.module.GoogleAd
import com.galveno.notisave.third_party.ad.module.GoogleInterstitialAd
import data.Analytics
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pref.PrefManager
import util.Constants

@RunWith(RobolectricTestRunner::class)
class AdLayerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PrefManager.getInstance(app)
    /**
     * Level names in the order that the three-element expected lists use.
     */
    private val levels = listOf("Lv0", "Lv1", "interstitial")

    /**
     * Builds the rule JSON: lv0 and interstitial list one network, lv1 lists none, and the four
     * interstitial numbers come from the arguments.
     */
    private fun rules(initial: Int = 2, next: Int = 3, frequency: Int = 1, dailyMax: Int = 1) =
        """{"lv0":{"moduleTypes":["google"]},"lv1":{"moduleTypes":[]},"interstitial":{"moduleTypes":["google"],
        "interstitialInitialPosition":$initial,"interstitialNextPosition":$next,"interstitialFrequency":$frequency,
        "interstitialDailyMax":$dailyMax}}"""

    /**
     * The values are saved before the repository is constructed, so it sees them; an empty `key`
     * or `block = true` switches ads off.
     */
    private fun repo(rules: String, key: String = "key", block: Boolean = false): AdRepository {
        prefs.saveStringValue("ad_rules_2", rules)
        prefs.saveStringValue("inapp_public_key", key)
        prefs.saveBoolean("is_ad_block", block)
        return AdRepository(Analytics.getInstance(app), prefs)
    }

    /**
     * Lets a lambda stand in for the callback interface; `data` may be null.
     */
    private fun <T> cb(f: (T?) -> Unit) = object : AdManagerService.Callback<T> {
        override fun onDataLoaded(data: T?) = f(data)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun parsesStoredAdRules() {
        // The four numbers differ, so a field read from the wrong JSON key would show up in the
        // list comparison.
        val repo = repo(rules(4, 5, 3, 2))
        val rules = repo.adRules!!
        assertArrayEquals(arrayOf("google"), rules.lv0!!.moduleTypes)
        assertEquals(0, rules.lv1!!.moduleTypes!!.size)
        with(rules.interstitial!!) {
            assertEquals(listOf(4, 5, 3, 2), listOf(interstitialInitialPosition, interstitialNextPosition, interstitialFrequency, interstitialDailyMax))
        }
        // The lv0 network resolves to the module ordinal and the lv0 unit id; lv1 lists no
        // network, so it resolves to null.
        assertEquals(AdModuleInfo(Constants.Type.GOOGLE.ordinal, GoogleAd.LV0_UNIT_ID), repo.getAdModuleInfo("Lv0"))
        assertNull(repo.getAdModuleInfo("Lv1"))
        // nothing stored or broken JSON: no rules, so no level shows ads
        for (stored in listOf("", "{not json")) {
            val none = repo(stored)
            assertNull(none.adRules)
            assertEquals(listOf(false, false, false), levels.map { none.shouldShowAds(it) })
        }
    }

    @Test
    fun adFreeGate() {
        // no in-app key: blocked whatever is_ad_block says
        assertEquals(listOf(false, false, false), levels.map { repo(rules(), key = "").shouldShowAds(it) })
        // key and not blocked: a level shows ads when its rule lists a network
        assertEquals(listOf(true, false, true), levels.map { repo(rules()).shouldShowAds(it) })
        // A level with no rule entry never shows ads.
        assertFalse(repo(rules()).shouldShowAds("Lv2"))
        // key and is_ad_block: blocked everywhere
        assertEquals(listOf(false, false, false), levels.map { repo(rules(), block = true).shouldShowAds(it) })
    }

    @Test
    fun listAndDialogAdsAnswerNullWithoutAnAd() {
        // An empty in-app key blocks ads, so this manager never loads one.
        val blocked = AdManager(app, "Lv0", repo(rules(), key = ""))
        // Seeded non-null, so the null afterwards proves the callback ran with null.
        var keys: List<Int>? = listOf(1)
        blocked.loadAds(cb { keys = it })
        assertFalse(blocked.shouldShowAd())
        assertNull(keys)

        val manager = AdManager(app, "Lv0", repo(rules()))
        assertTrue(manager.shouldShowAd())
        var answers = 0
        var key: Int? = 1
        var view: View? = View(app)
        manager.loadAds(cb { answers++; keys = it })
        manager.loadAd(cb { answers++; key = it })
        manager.loadAdByView(cb { answers++; view = it })
        // None of the three callbacks runs before the main looper is idled.
        assertEquals(0, answers)
        idle() // the SDK answers later on the main thread; the stand-in has no fill
        assertEquals(3, answers)
        assertNull(keys)
        assertNull(key)
        assertNull(view)
    }

    @Test
    fun interstitialRules() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The app start count is saved before the manager is built, so each manager sees its own
        // start number.
        fun manager(rules: String, appStart: Int = 1): InterstitialAdManager {
            prefs.saveIntValue("APP_START_CNT", appStart)
            return InterstitialAdManager(app, repo(rules).adRules!!.interstitial, GoogleInterstitialAd.GAME_AD_ID)
        }
        // A try restarts the back-key count; with no ad loaded it answers false.
        fun presses(m: InterstitialAdManager, n: Int) = (1..n).map {
            var shown: Boolean? = null
            m.showAd(activity, cb { shown = it })
            assertEquals(false, shown)
            m.backKeyCnt
        }

        // first ad at the 2nd press; a failed try is retried two presses later
        val first = manager(rules(initial = 2, next = 3, dailyMax = 2))
        // Start 2, next 3, max 2: press 1 counts 1; press 2 reaches the start and tries, so the
        // count resets to 0; press 3 counts 1; press 4 reaches 2 again, tries and resets.
        assertEquals(listOf(1, 0, 1, 0), presses(first, 4))
        // after one shown ad the next position counts
        first.adCnt = 1
        // With one ad shown, the count continues from 0 to 1 and 2, and the third press reaches
        // the next position of 3 and resets.
        assertEquals(listOf(1, 2, 0), presses(first, 3))
        // daily max reached: no more tries
        first.adCnt = 2
        // Once `adCnt` equals the daily max, no more tries happen, so the count keeps climbing.
        assertEquals(listOf(1, 2, 3, 4), presses(first, 4))

        // frequency 3: app starts 1, 4, 7; frequency 1 and 0: every start
        assertEquals(listOf(0, 1, 1, 0, 1, 1, 0), (1..7).map { presses(manager(rules(initial = 1, frequency = 3), it), 1)[0] })
        assertEquals(listOf(0, 0), (1..2).map { presses(manager(rules(initial = 1, frequency = 1), it), 1)[0] })
        assertEquals(listOf(0, 0), (1..2).map { presses(manager(rules(initial = 1, frequency = 0), it), 1)[0] })
    }
}
