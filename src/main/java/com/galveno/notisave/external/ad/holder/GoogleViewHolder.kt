/*
 * Binds a Google native ad into a row that adds a media view and a learn-more call to action to
 * the headline, body and icon. Unlike the Lv1 holder, this holder registers its asset views with
 * the NativeAdView once, in init, so onBind only fills them. onBind throws instead of hiding the
 * row when the ad is null or has no headline, so the caller decides what to show.
 */
package com.galveno.notisave.external.ad.holder

import logging.AppLog

import res.ResourceIds

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class GoogleViewHolder(convertView: View): RecyclerView.ViewHolder(convertView) {
    val mContext: Context = convertView.context
    var adView: NativeAdView = convertView.findViewById(ResourceIds.native_banner_ad_container)
    var adIconImageView: ImageView = convertView.findViewById(ResourceIds.native_ad_icon)
    var adTitleTextView: TextView = convertView.findViewById(ResourceIds.native_ad_title)
    var adBodyTextView: TextView = convertView.findViewById(ResourceIds.native_ad_body)
    var nativeAdMedia: MediaView = convertView.findViewById(ResourceIds.native_ad_media)
    var learnMoreTextView: TextView = convertView.findViewById(ResourceIds.learn_more)
    var learnMoreLayout: LinearLayout = convertView.findViewById(ResourceIds.learn_more_layout)

    /**
     * Registering here ties each asset view to adView for the holder's lifetime, and the casts in
     * onBind rely on these assignments.
     */
    init{
        adView.setMediaView(nativeAdMedia)
        adView.headlineView = adTitleTextView
        adView.bodyView = adBodyTextView
        adView.callToActionView = learnMoreTextView
        adView.iconView = adIconImageView
    }

    @Throws(Exception::class)
    fun onBind(nativeAd: NativeAd?) {
        // Throwing skips the visibility change below, so the row keeps whatever visibility it had
        // before.
        if (nativeAd == null || TextUtils.isEmpty(nativeAd.headline)) {
            AppLog.i("ADTEST nativeAd null")
            throw Exception("nativeAd null")
        }
        adView.visibility = View.VISIBLE

        AppLog.i("ADTEST nativeAd %s", nativeAd)
        AppLog.i("ADTEST nativeAd.headline %s", nativeAd.headline)
        AppLog.i("ADTEST nativeAd.body %s", nativeAd.body)

        (adView.headlineView as TextView).text = nativeAd.headline
        (adView.bodyView as TextView).text = nativeAd.body

        // Ads without media content collapse the media view. A recycled holder keeps that state
        // until the next ad with media makes the view visible again.
        if (nativeAd.mediaContent == null) {
            adView.mediaView?.visibility = View.GONE

        } else {
            adView.mediaView?.visibility = View.VISIBLE
            adView.mediaView?.setMediaContent(nativeAd.mediaContent)
        }

        (adView.callToActionView as TextView).text = nativeAd.callToAction

        // An ad without an icon hides the icon view; the next ad with one shows it again.
        if (nativeAd.icon == null) {
            (adView.iconView as ImageView).visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon?.drawable)
            (adView.iconView as ImageView).visibility = View.VISIBLE
        }

        // setNativeAd runs last, after every asset view is filled.
        adView.setNativeAd(nativeAd)

    }

}
