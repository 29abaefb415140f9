/*
 * Describes an ad slot in a RecyclerView: making its holder, binding it, loading the ad and
 * destroying it by position.
 */
package com.galveno.notisave.external.ad;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface AdContract {
    RecyclerView.ViewHolder getViewHolder(ViewGroup parent);

    void destroyAd(Integer position);

    void onBind(RecyclerView.ViewHolder holder);

    void loadAd();
}
