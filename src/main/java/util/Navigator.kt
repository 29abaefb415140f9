package util

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import addapp.AddAppArgs
import appargs.AppArgs
import args.EtcArg
import com.galveno.notisave.presentation.add_app.AddAppActivity
import com.galveno.notisave.presentation.etc.EtcActivity
import com.galveno.notisave.presentation.etc.billing.BillingFragment
import com.galveno.notisave.presentation.etc.edit_tab.EditGroupFragment
import com.galveno.notisave.presentation.full_screen.FullScreenActivity
import com.galveno.notisave.presentation.lv0.NotiSaveActivity
import com.galveno.notisave.presentation.lv1.Lv1Activity
import com.galveno.notisave.presentation.lv2.Lv2Activity
import com.galveno.notisave.presentation.search.SearchActivity
import com.galveno.notisave.presentation.tutorial.TutorialActivity
import com.galveno.notisave.presentation.whats_app.load.WhatsAppViewerActivity
import com.galveno.notisave.presentation.whats_app.status.WhatsAppActivity
import fullscreen.FullScreenArgs
import searchargs.SearchArgs
import status.StatusDetailArgs
import titleargs.TitleArgs
import viewer.WhatsAppViewerArgs

/** Opens the app's screens through each activity's own start(...). */
object Navigator {
    fun goTutorial(context: Context) = TutorialActivity.start(context)
    fun goTutorial(activity: Activity, requestCode: Int) = TutorialActivity.start(activity, requestCode)
    fun goLv0(context: Context) = NotiSaveActivity.start(context)
    fun goBilling(context: Context) = goEtc(context, BillingFragment.TAG)
    fun goSettingsShow(activity: Activity, requestCode: Int) =
        EtcActivity.start(activity, EtcArg("SettingsShowFragment"), requestCode)
    fun goSettingsShow(context: Context) = goEtc(context, "SettingsShowFragment")
    fun goSettings(context: Context) = goEtc(context, "SettingsFragment")
    fun goEditGroup(context: Context) = goEtc(context, EditGroupFragment.TAG)
    fun goHelpPage(context: Context) = goEtc(context, "HelpPageFragment")
    fun goPolicy(context: Context) = goEtc(context, "PolicyFragment")
    fun goSettingsSave(context: Context) = goEtc(context, "SettingsSaveFragment")
    fun goSearch(fragment: Fragment) = SearchActivity.start(fragment, SearchArgs())
    fun goLv1(context: Context, args: AppArgs) = Lv1Activity.start(context, args)
    fun goLv2(context: Context, args: TitleArgs) = Lv2Activity.start(context, args)
    fun goAddApp(fragment: Fragment, args: AddAppArgs, requestCode: Int) = AddAppActivity.start(fragment, args, requestCode)
    fun goWhatsApp(context: Context, args: StatusDetailArgs) = WhatsAppActivity.start(context, args)
    fun goWhatsAppViewer(context: Context, args: WhatsAppViewerArgs) = WhatsAppViewerActivity.start(context, args)
    fun goFullScreen(context: Context, args: FullScreenArgs) = FullScreenActivity.start(context, args)

    private fun goEtc(context: Context, dest: String) = EtcActivity.start(context, EtcArg(dest))
}
