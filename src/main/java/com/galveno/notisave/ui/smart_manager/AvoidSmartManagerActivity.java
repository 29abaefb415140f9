package com.galveno.notisave.ui.smart_manager;

import android.os.Bundle;
import android.support.v7.app.e;

public class AvoidSmartManagerActivity extends e {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // No transition animation, and the activity finishes right after creation, so nothing
            // is shown.
            overridePendingTransition(0, 0);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
