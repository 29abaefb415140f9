/*
 * RecyclerView holder for a Google native ad layout that includes a MediaView. Unlike
 * GoogleLv1ViewHolder, it registers the asset views once, in init, and each bind only fills the
 * text, media and icon before passing the ad to setNativeAd. A missing ad or an empty headline is
 * not hidden here; onBind throws instead, so the caller must catch the exception and decide what
 * the row shows.
 */
package com.galveno.notisave.third_party.ad.holder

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
import com.galveno.notisave.R
import logging.Logger

class GoogleViewHolder(convertView: View): RecyclerView.ViewHolder(convertView) {
    val mContext: Context
    var adView: NativeAdView
    var adIconImageView: ImageView
    var adTitleTextView: TextView
    var adBodyTextView: TextView
    var nativeAdMedia: MediaView
    var learnMoreTextView: TextView
    var learnMoreLayout: LinearLayout

    init {
        mContext = convertView.context
        adView = convertView.findViewById(R.id.native_banner_ad_container)
        adIconImageView = convertView.findViewById(R.id.native_ad_icon)
        adTitleTextView = convertView.findViewById(R.id.native_ad_title)
        adBodyTextView = convertView.findViewById(R.id.native_ad_body)
        nativeAdMedia = convertView.findViewById(R.id.native_ad_media)
        learnMoreTextView = convertView.findViewById(R.id.learn_more)
        learnMoreLayout = convertView.findViewById(R.id.learn_more_layout)
        // The holder's views never change, so registering them here lets every later bind read
        // them back through adView.
        adView.mediaView = nativeAdMedia
        adView.headlineView = adTitleTextView
        adView.bodyView = adBodyTextView
        adView.callToActionView = learnMoreTextView
        adView.iconView = adIconImageView
    }

    /**
     * Kotlin callers are not forced to catch; the annotation only declares the checked Exception
     * for Java callers.
     */
    @Throws(Exception::class)
    fun onBind(nativeAd: NativeAd?) {
        if(nativeAd != null && !TextUtils.isEmpty(nativeAd.headline)) {
            // Nothing in this class sets the container to GONE, so it stays visible for every
            // successful bind.
            adView.visibility = View.VISIBLE
            Logger.i("ADTEST nativeAd %s", nativeAd)
            Logger.i("ADTEST nativeAd.headline %s", nativeAd.headline)
            Logger.i("ADTEST nativeAd.body %s", nativeAd.body)

            (adView.headlineView as TextView).text = nativeAd.headline
            (adView.bodyView as TextView).text = nativeAd.body
            // Media is optional, so the MediaView is hidden when absent and shown again for the
            // next ad that has media.
            if(nativeAd.mediaContent == null) {
                adView.mediaView?.visibility = View.GONE
            } else {
                adView.mediaView?.visibility = View.VISIBLE
                adView.mediaView?.setMediaContent(nativeAd.mediaContent)
            }
            (adView.callToActionView as TextView).text = nativeAd.callToAction
            // The icon is treated like the media view, so a recycled row never keeps the previous
            // ad's icon on screen.
            if(nativeAd.icon == null) {
                adView.iconView.visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(
                    nativeAd.icon?.drawable
                )
                adView.iconView.visibility = View.VISIBLE
            }

            // Called after all assets are set, so the SDK receives the filled views.
            adView.setNativeAd(nativeAd)

        }
        else {
            Logger.i("ADTEST nativeAd null")
            // Failure is reported by exception, with the container left in whatever visibility
            // state it already had.
            throw Exception("nativeAd null")
        }
    }
}
