/*
 * Hosts a FullScreenFragment built from a FullScreenArgs passed as a serializable extra under the
 * key "ARG"; both start helpers write that key and onCreate reads it, so the names must stay in
 * step. If the extra is missing or of another type, the as? cast yields null and the activity
 * finishes without adding a fragment.
 */
package com.galveno.notisave.presentation.full_screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.galveno.notisave.R
import com.galveno.notisave.presentation.BaseActivity

import util.FragmentHelper

import fullscreen.FullScreenArgs

class FullScreenActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen)
        val arg = intent.getSerializableExtra("ARG") as? FullScreenArgs
        arg?.let {
            FragmentHelper.addFragmentToActivityNew(
                supportFragmentManager,
                FullScreenFragment.newInstance(it),
                R.id.fragment,
                false)
        } ?: finish()
    }


    companion object {
        fun start(activity: Activity, arg: FullScreenArgs, requestCode: Int) {
            val intent = Intent(activity, FullScreenActivity::class.java)
            // Keeps the activity being left from receiving onUserLeaveHint as this one comes to
            // the front.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            intent.putExtra("ARG", arg)
            activity.startActivityForResult(intent, requestCode)
        }

        fun start(context: Context, arg: FullScreenArgs) {
            val intent = Intent(context, FullScreenActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            intent.putExtra("ARG", arg)
            context.startActivity(intent)
        }
    }
}
