/*
 * RecyclerView holder that fills a Google native ad layout with headline, body, call-to-action and
 * icon, hiding the whole ad view when there is no ad or its headline is empty. The asset views are
 * registered on the NativeAdView during each bind, before setNativeAd hands the ad to the SDK.
 */
package com.galveno.notisave.third_party.ad.holder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.galveno.notisave.R

class GoogleLv1ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
    var adView: NativeAdView = convertView.findViewById(R.id.unified_ad_view)
    var appIconImageView: ImageView = convertView.findViewById(R.id.ad_app_icon)
    private var headLineTextView: TextView = convertView.findViewById(R.id.ad_headline)
    var bodyTextView: TextView = convertView.findViewById(R.id.ad_body)
    var callToActionTextView: TextView = convertView.findViewById(R.id.install)

    fun onBind(nativeAd: NativeAd?) {
        // A null ad and a blank headline are handled alike, so the row collapses rather than
        // showing an empty card.
        if(nativeAd == null || TextUtils.isEmpty(nativeAd.headline)) {
            adView.visibility = View.GONE
        } else {
            adView.visibility = View.VISIBLE
            // Set the asset views.
            adView.headlineView = headLineTextView
            adView.bodyView = bodyTextView
            adView.callToActionView = callToActionTextView
            adView.iconView = appIconImageView
            (adView.headlineView as TextView).text = nativeAd.headline
            (adView.bodyView as TextView).text = nativeAd.body
            (adView.callToActionView as TextView).text = nativeAd.callToAction
            // The icon is optional, so it is hidden when absent; a recycled row therefore never
            // shows the previous ad's drawable.
            if(nativeAd.icon == null) {
                adView.iconView?.visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(
                    nativeAd.icon?.drawable
                )
                adView.iconView?.visibility = View.VISIBLE
            }

            // Called after the views are filled and registered, so the SDK gets the populated
            // asset views.
            adView.setNativeAd(nativeAd)
        }
    }
}
