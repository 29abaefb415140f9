/*
 * Opens a screen that shows StatusPageFragment for the app named in a StatusDetailArgs value. Both
 * start functions store the args under the "ARG" extra, and the one taking an Activity also asks
 * for a result with the given request code. onCreate reads the extra back and passes only its app
 * field to the fragment.
 */
package com.galveno.notisave.presentation.whats_app.status

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import util.FragmentHelper
import com.galveno.notisave.R
import com.galveno.notisave.presentation.BaseActivity
import status.StatusDetailArgs

class WhatsAppActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity, arg: StatusDetailArgs, requestCode: Int) {
            val intent = Intent(activity, WhatsAppActivity::class.java)
            intent.putExtra("ARG", arg)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            activity.startActivityForResult(intent, requestCode)
        }

        fun start(context: Context, arg: StatusDetailArgs) {
            val intent = Intent(context, WhatsAppActivity::class.java)
            intent.putExtra("ARG", arg)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The safe cast turns an absent or wrongly typed extra into null, and the activity then
        // ends with an empty container.
        val statusDetailArgs = intent.getSerializableExtra("ARG") as? StatusDetailArgs
        if (statusDetailArgs == null) {
            finish()
            return
        }

        FragmentHelper.addFragmentToActivityNew(
            supportFragmentManager,
            StatusPageFragment.newInstance(statusDetailArgs.app),
            R.id.container_fragment,
            false
        )
    }

}
