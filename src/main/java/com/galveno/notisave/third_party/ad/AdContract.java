/*
 * Declares what an ad source must provide to load, destroy and show ads as RecyclerView rows.
 */
package com.galveno.notisave.third_party.ad;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface AdContract {

    void loadAd();

    void destroyAd(Integer idx);

    RecyclerView.ViewHolder getViewHolder(ViewGroup parent);

    void onBind(RecyclerView.ViewHolder holder);
}
