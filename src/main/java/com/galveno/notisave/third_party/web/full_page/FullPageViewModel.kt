/*
 * Drives a full-page web screen from the flags of a FullPageWebBody, which decide whether a banner
 * loads, whether going back requests an interstitial, and the toolbar end padding. Results reach
 * the screen through LiveData, and close and refresh callbacks go to a WebManagerImpl passed in on
 * each call.
 */
package com.galveno.notisave.third_party.web.full_page

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.android.gms.ads.AdView
import com.galveno.notisave.third_party.web.WebManagerImpl
import com.galveno.notisave.third_party.web.data.FullPageWebBody

import cb.AppUtils
import cb.Event

import ads.GoogleAdHelper

import kotlinx.coroutines.launch

import w8.AdResult

class FullPageViewModel(private val fullPageWebBody : FullPageWebBody, private val getBannerAdUseCase : GoogleAdHelper) : ViewModel(){
    private val _onSuccessAd = MutableLiveData<Boolean>()
    val onSuccessAd: LiveData<Boolean>  = _onSuccessAd

    private val _onShowInterstitialAd = MutableLiveData<Event<Unit>>()
    val onShowInterstitialAd: LiveData<Event<Unit>> = _onShowInterstitialAd

    fun backPressCallback(webManager: WebManagerImpl, refreshAfterBackPressed : String?){
        // Requires a non-empty closeCallback, but it invokes the passed name, not closeCallback.
        if (fullPageWebBody.closeCallback.isNullOrEmpty().not() && refreshAfterBackPressed != null) {
            webManager.callbackFnc(refreshAfterBackPressed)
        }
    }

    fun loadAd(adView : AdView){
        if(fullPageWebBody.bottomAd == true){
            viewModelScope.launch {
                val result = getBannerAdUseCase.invoke(adView)
                // Only a Success whose data is exactly true gives true; any other result gives
                // false.
                if(result is AdResult.Success && result.data == true) _onSuccessAd.value = true else _onSuccessAd.value = false
            }
        }
    }

    private fun showInterstitialAd(){
        _onShowInterstitialAd.value = Event(Unit)
    }

    fun onBackPressed(webManager: WebManagerImpl){
        // The close callback is sent before the interstitial is requested.
        sendBackFunc(webManager)
        if(fullPageWebBody.interstitialAd == true){
            showInterstitialAd()
        }
    }

    fun sendBackFunc(webManager: WebManagerImpl){
        if (fullPageWebBody.closeCallback.isNullOrEmpty().not()) {
            webManager.sendBackFuncName(fullPageWebBody.closeCallback)
        }
    }

    fun toolbarPaddingEnd():Int{
        // Gives 0 px when the share button shows, otherwise dpToPx(50); a null flag counts as
        // hidden.
        return if(fullPageWebBody.visibleShareBtn == true) AppUtils.dpToPx(0) else AppUtils.dpToPx(50)
    }
}
