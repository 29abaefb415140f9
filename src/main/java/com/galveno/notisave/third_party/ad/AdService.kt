/*
 * Groups ad service contracts; Interstitial is what AdManager calls to show full-screen ads.
 */
package com.galveno.notisave.third_party.ad

import android.app.Activity

interface AdService {

    interface Interstitial {
        fun showAd(activity: Activity, callback: AdManagerService.Callback<Boolean>)
        fun showAdWithoutCheck(activity: Activity, callback: AdManagerService.Callback<Boolean>)
    }
}
