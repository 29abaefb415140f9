/*
 * A pager page that holds only its ad position in its arguments and builds no view. Because
 * onCreateView returns null, Android never calls onViewCreated for it, so the toolbar and file
 * setup in PageBaseFragment never run.
 */
package com.galveno.notisave.presentation.whats_app.load;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/* ---------------------------------------------------------
광고 페이지 프래그먼트. 뷰를 만들지 않는다.
--------------------------------------------------------- */
public class PageAdFragment extends PageBaseFragment {

    public PageAdFragment() {
    }

    public static PageAdFragment newInstance(int adPosition) {
        PageAdFragment fragment = new PageAdFragment();
        Bundle args = new Bundle();
        args.putInt("ad_position", adPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return null;
    }
}
