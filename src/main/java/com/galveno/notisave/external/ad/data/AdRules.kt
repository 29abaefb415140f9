package com.galveno.notisave.external.ad.data

import java.io.Serializable

/**
 * Holds the deserialized ad configuration: one rule per level key, each listing provider names,
 * plus display limits for interstitials. Setters are private, so other code can only read these
 * values.
 */
class AdRules : Serializable {


    var lv0: Lv0Rule? = null
        private set
    var lv1: Lv1Rule? = null
        private set
    var interstitial: InterstitialRule? = null
        private set


    class Lv0Rule : Serializable {
        var moduleTypes: Array<String>? = null
            private set
    }

    class Lv1Rule : Serializable {
        var moduleTypes: Array<String>? = null
            private set
    }

    /**
     * InterstitialAdManager treats a missing position, frequency or daily max as never showing.
     */
    class InterstitialRule : Serializable {
        var moduleTypes: Array<String>? = null
            private set
        var interstitialInitialPosition: Int? = null
            private set
        var interstitialNextPosition: Int? = null
            private set
        var interstitialFrequency: Int? = null
            private set
        var interstitialDailyMax: Int? = null
            private set

    }


}
