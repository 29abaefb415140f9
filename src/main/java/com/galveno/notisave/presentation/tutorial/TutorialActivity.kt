package com.galveno.notisave.presentation.tutorial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import cb.AppUtils
import util.FragmentHelper
import util.Navigator
import com.galveno.notisave.R
import com.galveno.notisave.presentation.BaseActivity

class TutorialActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, TutorialActivity::class.java)
            // No NEW_TASK here: with it the caller would get RESULT_CANCELED at once. CLEAR_TOP
            // with SINGLE_TOP reuses an existing tutorial instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Overload for non-activity contexts, which get no result back.
         */
        fun start(context: Context) {
            val intent = Intent(context, TutorialActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            context.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only NOTI_ACCESS_REQUEST_CODE is handled here. Once AppUtils.isNotiCathEnabled passes,
        // the tutorial opens Navigator.goLv0 and closes itself; otherwise it stays open.
        if (requestCode == NOTI_ACCESS_REQUEST_CODE && AppUtils.isNotiCathEnabled(applicationContext)) {
            Navigator.goLv0(applicationContext)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        FragmentHelper.addFragmentToActivityNew(
            supportFragmentManager,
            TutorialFragment.newInstance().also { backHandler = it },
            R.id.container_fragment,
            false
        )
    }
}
