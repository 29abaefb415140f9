/*
 * Nests the Interstitial contract, which InterstitialAdManager implements and AdManager calls from
 * its interstitial show methods.
 */
package com.galveno.notisave.external.ad

import android.app.Activity

interface AdService {

    interface Interstitial{
        fun showAd(activity: Activity, callback: AdManagerService.Callback<Boolean>)
        fun showAdWithoutCheck(activity: Activity, callback: AdManagerService.Callback<Boolean>)
    }
}
