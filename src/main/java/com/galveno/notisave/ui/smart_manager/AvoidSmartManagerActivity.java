/*
 * Closes itself as soon as it is created, showing no screen and no transition.
 */
package com.galveno.notisave.ui.smart_manager;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

public class AvoidSmartManagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Passing zero for both animations turns off the transition for the finish call that
            // follows.
            overridePendingTransition(0, 0);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
