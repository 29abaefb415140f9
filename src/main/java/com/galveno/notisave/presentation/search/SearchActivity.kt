/*
 * Shows the search screen. onCreate inflates the view binding, installs its toolbar as the action
 * bar and makes the toolbar's navigation button finish the activity. The companion offers three
 * ways to open the screen: from an activity for a result, from any context, or from a fragment.
 * Each of them puts the SearchArgs under the "ARG" key.
 */
package com.galveno.notisave.presentation.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.galveno.notisave.presentation.BaseActivity

import databinding.ActivitySearchBinding
import searchargs.SearchArgs

class SearchActivity : BaseActivity() {


    /**
     * Assigned in onCreate. Because it is lateinit, reading it earlier throws.
     */
    private lateinit var binding: ActivitySearchBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarNormal.appToolbarMain)
        binding.toolbarNormal.appToolbarMain.setNavigationOnClickListener {
            finish()
        }
    }

    companion object {
        fun start(activity: Activity, arg: SearchArgs, requestCode: Int) {
            val intent = Intent(activity, SearchActivity::class.java)
            intent.putExtra("ARG", arg)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            activity.startActivityForResult(intent, requestCode)
        }

        fun start(context: Context, arg: SearchArgs) {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("ARG", arg)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            context.startActivity(intent)
        }

        /**
         * Starts the activity through the fragment itself rather than through its host activity,
         * and no result is requested.
         */
        fun start(fragment: Fragment, arg: SearchArgs) {
            val intent = Intent(fragment.activity, SearchActivity::class.java)
            intent.putExtra("ARG", arg)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            fragment.startActivity(intent)
        }
    }
}
