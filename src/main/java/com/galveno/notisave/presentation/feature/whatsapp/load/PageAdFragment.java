/*
 * Ad card page for the WhatsApp load pager. newInstance stores the card's position under the
 * "ad_position" argument, while onCreateView returns null, so the fragment supplies no view of its
 * own.
 */
package com.galveno.notisave.presentation.feature.whatsapp.load;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 광고 카드 페이지
 */
public class PageAdFragment extends PageBaseFragment {


    public PageAdFragment() {

    }

    /**
     * Passing the position through the arguments Bundle lets it survive fragment recreation.
     */
    public static PageAdFragment newInstance(int position) {
        PageAdFragment fragment = new PageAdFragment();
        Bundle args = new Bundle();
        args.putInt("ad_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
