/*
 * Holds the views of one native ad row in a RecyclerView and fills them from a Facebook NativeAd.
 * The constructor looks up each child view once by id. onBind then writes the ad's headline, body
 * and call-to-action text into those views, puts in a fresh AdOptionsView and registers the card
 * with the ad so the SDK can track clicks and impressions. A shimmer placeholder covers the row
 * until the first non-null ad is bound.
 */
package com.galveno.notisave.third_party.ad.holder

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.galveno.notisave.R

class FacebookViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {

    val mContext: Context = convertView.context

    var nativeAdLayout: NativeAdLayout = convertView.findViewById(R.id.native_banner_ad_container)
    var cardView: FrameLayout = convertView.findViewById(R.id.card_view)
    var adIconImageView: AdIconView = convertView.findViewById(R.id.native_ad_icon)
    var adTitleTextView: TextView = convertView.findViewById(R.id.native_ad_title)
    var adBodyTextView: TextView = convertView.findViewById(R.id.native_ad_body)
    var nativeAdMedia: MediaView = convertView.findViewById(R.id.native_ad_media)
    var learnMoreTextView: TextView = convertView.findViewById(R.id.learn_more)
    var learnMoreLayout: LinearLayout = convertView.findViewById(R.id.learn_more_layout)
    var placeHolder: ShimmerFrameLayout = convertView.findViewById(R.id.placeholder)
    var adChoicesContainer: LinearLayout = convertView.findViewById(R.id.ad_choices_container)

    /**
     * A null ad hides the whole ad container and returns before the placeholder is touched, so in
     * that case the shimmer keeps running. A later ad shows the container again.
     */
    fun onBind(ad: NativeAd?) {
        if (ad == null) {
            nativeAdLayout.visibility = View.GONE
            return
        }
        nativeAdLayout.visibility = View.VISIBLE
        placeHolder.apply {
            visibility = View.GONE
            stopShimmer()
        }

        // Clears any earlier registration of this ad, so binding the same ad again after a scroll
        // does not leave it attached to two rows.
        ad.unregisterView()

        val nativeAdTitle = ad.adHeadline
        val nativeAdCallToAction = ad.adCallToAction
        val nativeAdBody = ad.adBodyText

        adTitleTextView.text = nativeAdTitle
        adBodyTextView.text = nativeAdBody
        learnMoreTextView.text = nativeAdCallToAction

        // Only the media view and the call-to-action row are passed as clickable; the title, body
        // and icon are left out of the list.
        val clickableViews = ArrayList<View>()
        clickableViews.add(nativeAdMedia)
        clickableViews.add(learnMoreLayout)

        val adOptionsView = AdOptionsView(adChoicesContainer.context, ad, nativeAdLayout)
        // Holders are reused, so the container is emptied first; without this each bind would
        // stack one more options view.
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        ad.registerViewForInteraction(cardView, nativeAdMedia, adIconImageView, clickableViews)
    }
}
