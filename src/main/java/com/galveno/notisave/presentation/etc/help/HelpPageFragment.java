/*
 * Shows the help page in a WebView. The address comes from a string resource plus a query with the
 * locale and a device flag. onCreate gets the device and package helpers before onViewCreated
 * finds the views and calls initWebView, which needs all of them. Links to the help site's host
 * stay in the view, and other links go to an external app. A JS bridge is exposed to the page, and
 * load errors hide the container.
 */
package com.galveno.notisave.presentation.etc.help;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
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

import java.util.Locale;

import m9.JsBridge;

import manager.AppPackageManager;
import manager.DeviceInfo;

/**
 * Shows the help page in a web view.
 */
public class HelpPageFragment extends BaseFragment {
    public static final String TAG = "HelpPageFragment";

    private Toolbar toolbar;
    private FrameLayout containerLayout;
    private WebView webView;
    private DeviceInfo deviceUtil;
    private AppPackageManager packageManager;
    private JsBridge jsBridge;

    public HelpPageFragment() {
    }

    /**
     * For an en_US locale on a device where isChineseDevice is false, this gives
     * "?lang=en_US&cnPhone=false". A locale with no country gives "lang=en_".
     */
    private String buildQuery() {
        Resources r = getResources();
        String query = "";

        Locale locale = r.getConfiguration().locale;
        query += "?lang=" + locale.getLanguage() + "_" + locale.getCountry();

        query += "&cnPhone=" + deviceUtil.isChineseDevice();

        return query;
    }

    public static HelpPageFragment newInstance() {
        return new HelpPageFragment();
    }

    public void initWebView() {
        String url = getResources().getString(R.string.web_view_help_page_init_address);
        url += buildQuery();
        Logger.LOGI(TAG, "initWebView_url : " + url);
        webView.setWebViewClient(new WebViewClient() {
            // Fires after each finished load, so a later successful page shows the container again
            // after an error hid it.
            public void onPageFinished(WebView view, String url) {
                containerLayout.setVisibility(View.VISIBLE);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Snackbar snackbar = Snackbar.make(webView,
                        description, Snackbar.LENGTH_SHORT);
                snackbar.setTextColor(Color.WHITE);
                snackbar.show();
                // Posting runs the hide on the view's message queue after this callback returns,
                // not while the WebView is still reporting the error.
                containerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        containerLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // only the help site's own host stays inside the web view
                String host = Uri.parse(url).getHost();
                // The dot before the suffix means a subdomain matches, but a host that only ends
                // in the same letters without that dot does not.
                if (host != null && (host.equals("help-pages.example") || host.endsWith(".help-pages.example"))) {
                    view.loadUrl(url);

                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        // If no app can handle the link, starting the activity throws and the
                        // whole page is closed instead.
                        onFinish();
                    }
                }

                // True tells the WebView the app handled the URL, so it never navigates on its
                // own. The in-site branch loads the page itself with loadUrl.
                return true;
            }

        });

        webView.getSettings().setJavaScriptEnabled(true);
        // Skips the cache, so every load comes from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        jsBridge = new HelpJsInterface(getActivity(), webView, packageManager, deviceUtil);
        // Every page loaded in this view, including pages reached by links on the help host, can
        // call the bridge as window.notisaveSystem.
        webView.addJavascriptInterface(jsBridge, "notisaveSystem");
        webView.loadUrl(url);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceUtil = DeviceInfo.getInstance(getActivity());
        packageManager = AppPackageManager.getInstance(getContext());
        Analytics.INSTANCE.screenLog(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;
        try {
            // If inflating fails, the page closes and null is returned, so there is no view and
            // onViewCreated does not run.
            root = inflater.inflate(R.layout.fragment_help_page, container, false);
        } catch (Exception e) {
            onFinish();
            return null;
        }
        return root;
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
        getActivity().setTitle(getString(R.string.drawer_help));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon uses the same path as the back button.
                onCustomBackPressed();
            }
        });

        containerLayout = v.findViewById(R.id.container);
        webView = v.findViewById(R.id.web_view);
        initWebView();
    }


}
