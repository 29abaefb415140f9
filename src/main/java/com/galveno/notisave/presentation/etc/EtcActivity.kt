/*
 * Hosts a single screen chosen by the dest string of an EtcArg carried in the launching intent.
 * Both start helpers put that arg under the "ARG" extra. onCreate reads it back, maps dest to a
 * new fragment, makes that fragment the back handler and adds it to the container. A missing or
 * unknown dest closes the activity at once, so callers must pass one of the names matched in
 * onCreate.
 */
package com.galveno.notisave.presentation.etc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.galveno.notisave.R
import com.galveno.notisave.presentation.BaseActivity
import com.galveno.notisave.presentation.BaseFragment
import com.galveno.notisave.presentation.etc.billing.BillingFragment
import com.galveno.notisave.presentation.etc.edit_tab.EditGroupFragment
import com.galveno.notisave.presentation.etc.help.HelpPageFragment
import com.galveno.notisave.presentation.etc.policy.PolicyFragment
import com.galveno.notisave.presentation.etc.save.SettingsSaveFragment
import com.galveno.notisave.presentation.etc.settings.SettingsFragment
import com.galveno.notisave.presentation.etc.show.SettingsShowFragment

import util.FragmentHelper

import args.EtcArg

class EtcActivity : BaseActivity() {

    private var arg: EtcArg? = null

    companion object {
        /**
         * Launches for a result, so the caller receives the outcome under requestCode in its own
         * onActivityResult.
         */
        fun start(activity: Activity, arg: EtcArg, requestCode: Int) {
            activity.startActivityForResult( Intent(activity, EtcActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                putExtra("ARG", arg)
            }, requestCode)
        }
        /**
         * This variant adds NEW_TASK so it can start from a non-Activity context, and it returns
         * no result to the caller.
         */
        fun start(context: Context, arg: EtcArg) {
            context.startActivity( Intent(context, EtcActivity::class.java).apply {
                putExtra("ARG", arg)
                addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more)
        // as? yields null when the extra is absent or is not an EtcArg, which then falls to the
        // else branch and finishes.
        arg = intent.getSerializableExtra("ARG") as? EtcArg

        // The first two names are matched through the fragments' TAG constants and the rest
        // through literals, so dest must equal one of them exactly.
        val fragment: BaseFragment? = when (arg?.dest) {
            EditGroupFragment.TAG -> EditGroupFragment.newInstance()
            BillingFragment.TAG -> BillingFragment.newInstance()
            "PolicyFragment" -> PolicyFragment.newInstance()
            "HelpPageFragment" -> HelpPageFragment.newInstance()
            "SettingsSaveFragment" -> SettingsSaveFragment.newInstance()
            "SettingsShowFragment" -> SettingsShowFragment.newInstance()
            "SettingsFragment" -> SettingsFragment.newInstance()
            else -> null
        }

        if (fragment == null) {
            finish()
        } else {
            // This is set before the fragment is added, so back presses reach the new screen.
            backHandler = fragment
            FragmentHelper.addFragmentToActivityNew(
                supportFragmentManager, fragment, R.id.container_fragment, false
            )
        }
    }

    // The shown screen handles back (it saves its changes), as the toolbar's up button does.
    override fun onBackPressed() {
        // onCustomBackPressed returns Unit, so the elvis only reaches super when no back handler
        // is set.
        backHandler?.onCustomBackPressed() ?: super.onBackPressed()
    }
}
