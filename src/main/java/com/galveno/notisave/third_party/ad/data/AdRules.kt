/*
 * Holds the parsed ad rule tree: one optional rule per level key, each listing network names in
 * moduleTypes, with extra numeric settings for interstitials. Setters are private, so values come
 * only from deserialization.
 */
package com.galveno.notisave.third_party.ad.data

import java.io.Serializable

class AdRules : Serializable {
    var interstitial: InterstitialRule? = null
        private set
    var lv0: Lv0Rule? = null
        private set
    var lv1: Lv1Rule? = null
        private set

    class Lv0Rule : Serializable {
        /**
         * A null or empty array makes shouldShowAds return false for "Lv0".
         */
        var moduleTypes: Array<String>? = null
            private set
    }

    class Lv1Rule : Serializable {
        var moduleTypes: Array<String>? = null
            private set
    }

    class InterstitialRule : Serializable {
        var interstitialInitialPosition: Int? = null
            private set
        var interstitialNextPosition: Int? = null
            private set
        var interstitialFrequency: Int? = null
            private set
        var interstitialDailyMax: Int? = null
            private set
        var moduleTypes: Array<String>? = null
            private set
    }
}
