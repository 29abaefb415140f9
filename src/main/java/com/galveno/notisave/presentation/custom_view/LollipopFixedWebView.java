/*
 * A WebView that passes its context through createSafeContext in every constructor. On API 21 and
 * 22 that swaps in a configuration context; on other levels the context is passed as is.
 */
package com.galveno.notisave.presentation.custom_view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context) {
        // The context has to be changed inside the super call, since super must come first; that
        // is why the helper is static.
        super(createSafeContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(createSafeContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(createSafeContext(context), attrs, defStyleAttr);
    }

    // On API 21 and 22 the WebView gets a context with a fresh configuration
    private static Context createSafeContext(Context context) {
        if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
            return context.createConfigurationContext(new Configuration());
        } else {
            return context;
        }
    }
}
