/*
 * Binds a Google native ad into a small list row with headline, body, call-to-action text and an
 * app icon. The holder looks up its views once. Each onBind registers them with the NativeAdView,
 * copies the ad's assets into them and then hands the ad to the view. A null ad, or one with an
 * empty headline, hides the whole row instead of binding it.
 */
package com.galveno.notisave.external.ad.holder

import res.ResourceIds

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class GoogleLv1ViewHolder(convertView: View): RecyclerView.ViewHolder(convertView) {
    var adView: NativeAdView = convertView.findViewById(ResourceIds.unified_ad_view)
    var appIconImageView: ImageView = convertView.findViewById(ResourceIds.ad_app_icon)
    private var headLineTextView: TextView = convertView.findViewById(ResourceIds.ad_headline)
    var bodyTextView: TextView = convertView.findViewById(ResourceIds.ad_body)
    var callToActionTextView: TextView = convertView.findViewById(ResourceIds.install)

    fun onBind(nativeAd: NativeAd?) {
        // An empty headline counts as no ad, so the row collapses rather than showing blank text.
        if (nativeAd != null && !TextUtils.isEmpty(nativeAd.headline)) {
            adView.visibility = View.VISIBLE
            adView.headlineView = headLineTextView
            adView.bodyView = bodyTextView
            adView.callToActionView = callToActionTextView
            adView.iconView = appIconImageView

            (adView.headlineView as TextView).text = nativeAd.headline
            (adView.bodyView as TextView).text = nativeAd.body
            (adView.callToActionView as TextView).text = nativeAd.callToAction

            if (nativeAd.icon == null) {
                adView.iconView?.visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(nativeAd.icon?.drawable)
                adView.iconView?.visibility = View.VISIBLE
            }

            // setNativeAd runs only after every asset view is assigned and filled, so the view
            // knows each asset it shows.
            adView.setNativeAd(nativeAd)
        } else {
            adView.visibility = View.GONE
        }
    }

}
