/*
 * Opens a screen that shows AutoSaveLoadFragment for one WhatsAppViewerArgs value. Callers use one
 * of the two start functions, which put the args under the "ARG" extra. onCreate reads that extra
 * back, takes its whatsAppData and baseDirectory, and adds the fragment to container_fragment.
 */
package com.galveno.notisave.presentation.whats_app.load

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import util.FragmentHelper
import com.galveno.notisave.R
import com.galveno.notisave.presentation.BaseActivity
import viewer.WhatsAppViewerArgs

class WhatsAppViewerActivity : BaseActivity() {

    companion object {
        /**
         * This overload asks for a result, so the request code comes back to the calling
         * activity's onActivityResult.
         */
        fun start(activity: Activity, arg: WhatsAppViewerArgs, requestCode: Int) {
            val intent = Intent(activity, WhatsAppViewerActivity::class.java)
            intent.putExtra("ARG", arg)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            activity.startActivityForResult(intent, requestCode)
        }

        fun start(context: Context, arg: WhatsAppViewerArgs) {
            val intent = Intent(context, WhatsAppViewerActivity::class.java)
            intent.putExtra("ARG", arg)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The safe cast turns a missing extra, or one of another type, into null, and the screen
        // then closes without adding any fragment.
        val whatsAppViewerArgs = intent.getSerializableExtra("ARG") as? WhatsAppViewerArgs
        if (whatsAppViewerArgs == null) {
            finish()
            return
        }

        FragmentHelper.addFragmentToActivityNew(
            supportFragmentManager,
            AutoSaveLoadFragment.newInstance(
                whatsAppViewerArgs.whatsAppData, whatsAppViewerArgs.baseDirectory
            ),
            R.id.container_fragment,
            false
        )
    }
}
