/*
 * Gives the help page's JavaScript an installed app's name, a device check and a way to close the
 * screen. Each call is forwarded to the package manager, the device info or the activity.
 */
package com.galveno.notisave.presentation.etc.help;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import m9.JsBridge;
import manager.AppPackageManager;
import manager.DeviceInfo;

/** The help page's bridge ("notisaveSystem"); calls arrive on a background thread. */
public class HelpJsInterface implements JsBridge {
    private final Activity activity;
    private final WebView webView;
    private final AppPackageManager packageManager;
    private final DeviceInfo deviceInfo;

    public HelpJsInterface(Activity activity, WebView webView, AppPackageManager packageManager, DeviceInfo deviceInfo) {
        this.activity = activity;
        this.webView = webView;
        this.packageManager = packageManager;
        this.deviceInfo = deviceInfo;
    }

    @Override
    @JavascriptInterface
    public String getAppName(String packageName) {
        return packageManager.getAppName(packageName);
    }

    @Override
    @JavascriptInterface
    public boolean isChineseDevice() {
        return deviceInfo.isChineseDevice();
    }

    @Override
    @JavascriptInterface
    public void close() {
        // Posting hands finish to the WebView's UI thread instead of running it on the bridge
        // thread.
        webView.post(activity::finish);
    }
}
