/*
 * Shows the lock layout and sends back presses to the registered backHandler, using the default
 * back behavior only when backHandler is null.
 */
package com.galveno.notisave.presentation.lock

import android.os.Bundle

import com.galveno.notisave.R
import com.galveno.notisave.presentation.BaseActivity

class LockActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock)
    }

    override fun onBackPressed() {
        backHandler?.onCustomBackPressed() ?: super.onBackPressed()
    }
}
