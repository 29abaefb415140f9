/*
 * Hosts a DetailTitleFragment built from the TitleArgs in the "ARG" extra. The activity finishes
 * at once if that extra is missing or of another type. The presenter is created on first use in
 * onResume, started there and stopped in onPause, so it runs only while the activity is in the
 * foreground.
 */
package com.galveno.notisave.presentation.lv2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.galveno.notisave.R
import com.galveno.notisave.presentation.BaseActivity

import util.FragmentHelper
import titleargs.TitleArgs
import logging.Logger
import component.PresenterComponentFactory
import presenter.NotiPresenterImpl

class Lv2Activity : BaseActivity() {
    companion object {
        fun start(activity: Activity, arg: TitleArgs, requestCode: Int) {
            val intent = Intent(activity, Lv2Activity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            intent.putExtra("ARG", arg)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Logs the args, then launches without a result. Both overloads set
         * FLAG_ACTIVITY_NO_USER_ACTION and store the args under "ARG".
         */
        fun start(context: Context, arg: TitleArgs) {
            Logger.i("goDetailTitlePage start" + arg)
            val intent = Intent(context, Lv2Activity::class.java)
            intent.putExtra("ARG", arg)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lv2)
        // A null or non-TitleArgs extra makes the cast yield null, and the activity then finishes
        // before any fragment is added.
        val arg = intent.getSerializableExtra("ARG") as? TitleArgs ?: return finish()

        FragmentHelper.addFragmentToActivityNew(
            supportFragmentManager,
            DetailTitleFragment.newInstance(arg),
            R.id.container_fragment,
            false
        )
    }


    // Passes the listener's broadcasts on to the fragment as RefreshEvents while the screen shows.
    private val notiPresenter by lazy {
        NotiPresenterImpl(this, view, prefManager, null, null, PresenterComponentFactory.create(this))
    }

    override fun onResume() {
        super.onResume()
        notiPresenter.start()
    }

    override fun onPause() {
        // The presenter is stopped before super.onPause, mirroring the start that follows
        // super.onResume.
        notiPresenter.stop()
        super.onPause()
    }
}
