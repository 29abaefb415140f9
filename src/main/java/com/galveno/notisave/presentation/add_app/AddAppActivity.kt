/*
 * Hosts AddAppFragment for an AddAppArgs that arrives as the serializable extra "ARG", using its
 * category id and tab number. One start helper launches from any Context. The other launches from
 * a Fragment with a request code, so the result returns to that fragment. Both set
 * FLAG_ACTIVITY_NO_USER_ACTION, which suppresses onUserLeaveHint on the activity being left.
 */
package com.galveno.notisave.presentation.add_app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.galveno.notisave.R
import com.galveno.notisave.presentation.BaseActivity
import addapp.AddAppArgs
import util.FragmentHelper

class AddAppActivity : BaseActivity() {

    companion object {
        fun start(context: Context, arg: AddAppArgs) {
            val intent = Intent(context, AddAppActivity::class.java).apply {
                putExtra("ARG", arg)
                addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            }
            context.startActivity(intent)
        }

        fun start(activity: Fragment, arg: AddAppArgs, requestCode: Int) {
            val intent = Intent(activity.context, AddAppActivity::class.java).apply {
                putExtra("ARG", arg)
                addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        // A missing or wrong-typed extra casts to null, so the activity closes at once without
        // adding a fragment.
        val arg = intent.getSerializableExtra("ARG") as? AddAppArgs
        if (arg == null) {
            finish()
        } else {
            FragmentHelper.addFragmentToActivityNew(
                supportFragmentManager,
                AddAppFragment.newInstance(arg.categoryId, arg.tabNum),
                R.id.container_fragment,
                false
            )
        }
    }
}
