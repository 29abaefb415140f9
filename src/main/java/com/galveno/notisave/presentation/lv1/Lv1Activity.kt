/*
 * Hosts a DetailPkgFragment for the AppArgs passed in the "ARG" extra and forwards export steps
 * from the activity to that fragment. onCreate adds the fragment to container_fragment. The
 * presenter, built from the root view, is started in onResume and stopped in onPause. For request
 * code 0, a permission grant runs the fragment's export, while a denial puts the fragment back in
 * normal mode and shows the denied view. A result for the fragment's EXPORT request code also
 * returns the fragment to normal mode.
 */
package com.galveno.notisave.presentation.lv1

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.galveno.notisave.R
import com.galveno.notisave.presentation.BaseActivity

import util.FragmentHelper
import appargs.AppArgs
import component.PresenterComponentFactory
import presenter.NotiPresenterImpl

class Lv1Activity : BaseActivity() {
    companion object {
        /**
         * Both start overloads store the args under "ARG", the key onCreate reads back. This
         * overload launches for a result with the caller's request code.
         */
        fun start(activity: Activity, arg: AppArgs, requestCode: Int) {
            val intent = Intent(activity, Lv1Activity::class.java)
            intent.putExtra("ARG", arg)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            activity.startActivityForResult(intent, requestCode)
        }

        fun start(context: Context, arg: AppArgs) {
            val intent = Intent(context, Lv1Activity::class.java)
            intent.putExtra("ARG", arg)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lv1)

        // view is set here, before onResume first touches the lazy presenter, which takes view as
        // a constructor argument.
        view = findViewById(R.id.root)
        // as? gives null for a missing extra or one of another type, and the activity then
        // finishes without adding any fragment.
        val arg = intent.getSerializableExtra("ARG") as? AppArgs ?: return finish()
        FragmentHelper.addFragmentToActivityNew(
            supportFragmentManager,
            DetailPkgFragment.newInstance(arg.app),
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
        notiPresenter.stop()
        super.onPause()
    }

    /**
     * Does nothing if the container holds no added fragment, or holds a fragment that is not a
     * DetailPkgFragment.
     */
    fun exportTask() {
        val fragment =
            supportFragmentManager.findFragmentById(R.id.container_fragment)
        if (fragment != null && fragment.isAdded) {
            (fragment as? DetailPkgFragment)?.exportTask()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            DetailPkgFragment.EXPORT -> {

                // Any result for the export request, whatever its resultCode or data, puts the
                // fragment back in normal mode.
                setDetailPkgNormalMode()
            }
        }

    }

    fun setDetailPkgNormalMode() {
        val fragment =
            supportFragmentManager.findFragmentById(R.id.container_fragment)
        if (fragment != null && fragment.isAdded) {
            (fragment as? DetailPkgFragment)?.setNormalMode()
        }
    }

    /**
     * Only request code 0 is handled. Exceptions thrown by the export are printed and not
     * rethrown.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        when (requestCode) {
            0 -> {
                try {
                    exportTask()
                } catch (e: Exception) {
                    e.printStackTrace()

                }
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, list: List<String>) {
        when (requestCode) {
            0 -> {
                try {
                    // The fragment returns to normal mode before the view listing the denied
                    // permissions is shown.
                    setDetailPkgNormalMode()
                    setExportPermissionsDeniedView(list)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }
}
