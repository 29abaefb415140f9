/*
 * Shows the privacy policy in a WebView, loading an address from a string resource. It follows the
 * same order as the help page: onViewCreated sets up the toolbar, finds the views, then loads.
 * Unlike the help page, it adds no query, enables no JavaScript, adds no bridge and does not
 * override link handling, so links load inside the view.
 */
package com.galveno.notisave.presentation.etc.policy;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import util.Analytics;
import logging.Logger;

import com.google.android.material.snackbar.Snackbar;
import com.galveno.notisave.R;
import com.galveno.notisave.presentation.BaseActivity;
import com.galveno.notisave.presentation.BaseFragment;

/**
 * Shows the privacy policy in a web view.
 */
public class PolicyFragment extends BaseFragment {

    public static final String TAG = "PolicyFragment";

    private Toolbar toolbar;

    private FrameLayout containerLayout;
    private WebView webView;

    public PolicyFragment() {
    }

    public static PolicyFragment newInstance() {
        return new PolicyFragment();
    }

    public void initWebView() {
        String url = getResources().getString(R.string.web_view_privacy_policy_address);
        Logger.LOGI(TAG, "initWebView_url : " + url);

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // Each finished load shows the container, including one after an error hid it.
                containerLayout.setVisibility(View.VISIBLE);
            }

            // The error text from the WebView is shown in a snackbar, and the container is hidden
            // once this callback returns.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Snackbar snackbar = Snackbar.make(webView,
                        description, Snackbar.LENGTH_SHORT);
                snackbar.setTextColor(Color.WHITE);
                snackbar.show();
                containerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        containerLayout.setVisibility(View.GONE);
                    }
                });
            }

        });
        // The URL is the resource value as is, with no locale or device query added.
        webView.loadUrl(url);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.INSTANCE.screenLog(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_policy, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * back button control
     */
    @Override
    public void onCustomBackPressed() {
        onFinish();
    }


    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        toolbar = v.findViewById(R.id.fr_toolbar);
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        getActivity().setTitle(getString(R.string.settings_policy_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar navigation closes the page the same way the back button does.
                onCustomBackPressed();
            }
        });

        containerLayout = v.findViewById(R.id.container);
        webView = v.findViewById(R.id.web_view);
        // initWebView must come after both findViewById calls, because it uses containerLayout and
        // webView.
        initWebView();

    }


}
