/*
 * Runs the app's main screen: onCreate builds shared managers, a NotiSaveModel and two presenters,
 * then hands lifecycle, intent, permission and activity-result events to NotiSavePresenter. The
 * presenter calls back through the View methods here to navigate, show or dismiss dialogs and
 * drive the BottomNavigationFragment in container_fragment. The presenter exists only after
 * onCreate, which is why later callbacks check it for null. The static flag
 * Notisave.shouldThemeRefresh is shared with the rest of the app; when it is set, the whole task
 * is torn down and the activity relaunched.
 */
package com.galveno.notisave.presentation.lv0;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import util.Constants;
import cb.AppUtils;
import util.Analytics;
import util.FragmentHelper;
import util.LogEvent;
import util.Navigator;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galveno.notisave.Notisave;
import com.galveno.notisave.R;
import com.galveno.notisave.data.adapter.billing.GoogleBillingService;
import com.galveno.notisave.data.source.repository.NotiSaveRepo;
import com.galveno.notisave.presentation.BaseActivity;
import com.galveno.notisave.presentation.dialog.NoticeDialogFragment;
import com.galveno.notisave.presentation.lv0.bottom.BottomNavigationFragment;
import com.galveno.notisave.third_party.web.WebManagerImpl;

import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import manager.AdFreeHelper;
import n8.AppIconLoader;
import manager.AppPackageManager;
import manager.DeviceInfo;
import n8.FileManager;
import manager.NotiAlarmManager;
import data.NotiRepository;

import presenter.NotiPresenter;
import presenter.NotiPresenterImpl;

import permission.PermissionHelper;

import component.PresenterComponent;
import component.PresenterComponentFactory;

import cache.CacheManager;

import logging.Logger;

import model.BottomInfo;
import model.DeviceSettingsIntentInfo;
import model.NoticeInfo;

import task.AppManagerTask;

import static com.galveno.notisave.third_party.web.WebManagerImplKt.BACK_KEY_ARG;
import static com.galveno.notisave.third_party.web.WebManagerImplKt.FULL_PAGE_REQUEST;

public class NotiSaveActivity extends BaseActivity implements NotiSavePresenter.View {
	public static final String TAG = "NotiSaveActivity";

	public static boolean isEditTab = false;

	/**
	 * Dialog codes used by the presenter; only PERMISSION_FIRST_DIALOG is acted on, in
	 * dismissPermissionDialog.
	 */
	public static final int PERMISSION_FIRST_DIALOG = 1;
	public static final int PERMISSION_SECOND_DIALOG = 2;
	public static final int DEVICE_SETTINGS_DIALOG = 3;
    public static final String IS_USER_NOTI_ALLOWED = "IS_USER_NOTI_ALLOWED";


	public static final String UPDATE_MESSAGE_FEATURE_VERSION_4_0_0 = "UPDATE_MESSAGE_FEATURE_VERSION_4_0_0";




	private NotiSaveModel notiSaveModel;
	private NotiSavePresenter presenter;

	private NotiPresenter notiPresenter;


	public NotiAlarmManager alarmManager;
	public FileManager fileManager;
	public AppIconLoader imageManager;
    transient DeviceInfo deviceSettingsManager;

	private ProgressDialog progressDialog;


	//broadcast action
	public static final String ACTION_BROADCAST_NEW_NOTI = "notisave_new_noti";
	public static final String ACTION_BROADCAST_REMOVE_NOTI = "notisave_remove_noti";
    public static final String ACTION_BROADCAST_UPDATED_SUBSCRIPTION = "notisave_updated_subscription";

	public static final String IS_UPDATE_ICON_PATH = "is_update_icon_path";
	public static final String IS_UPDATE_STATUS_FILES = "is_update_status_files";

	public static final String IS_SHOW_WIDGET_ON_LOCK_SCREEN = "is_show_widget_on_lock_screen";

	public static final String IS_FIRST_ALARM_TO_FIREBASE = "IS_FIRST_ALARM_TO_FIREBASE";

	public static final String ACCESS_NOTI_LISTENER = "access_noti_listener";

	public static final String APP_TOP = "app_top";

	public data.Analytics firebaseManager;

	public static int sMainLastPos;

	/**
	 * A null context makes this a no-op. SINGLE_TOP with CLEAR_TOP reuses a running instance,
	 * which then gets the intent in onNewIntent. NEW_TASK lets a non-Activity context start it. A
	 * failure is logged to Crashlytics and not rethrown.
	 */
	public static void start(Context context) {
		if (context != null) {
			try {
				Intent intent = new Intent();
				intent.setClass(context, NotiSaveActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}


	/**
	 * Written by the presenter through setIsNotiClicked and read back through isNotiClicked.
	 */
	private boolean notiClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i("onCreate");
		// The app's start asks for the PIN (BaseActivity.onResume); the restart for a new theme does not.
		shouldShowLockScreen = savedInstanceState == null && !Notisave.shouldThemeRefresh;
		Notisave.shouldThemeRefresh = false;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


		// These shared managers must exist before the presenters below, which receive alarmManager
		// and firebaseManager.
		firebaseManager = data.Analytics.getInstance(getApplicationContext());
		fileManager = FileManager.getInstance(this);
		imageManager = AppIconLoader.getInstance(getApplicationContext(), fileManager);
		alarmManager = NotiAlarmManager.getInstance(getApplicationContext());
        deviceSettingsManager = DeviceInfo.getInstance(this);
		NotiRepository.getInstance(this);

		PresenterComponent presenterComponent = PresenterComponentFactory.create(this);

		setContentView(R.layout.activity_main);

		view = findViewById(R.id.root);
		progressBar = findViewById(R.id.progress_bar);

        NotiSaveRepo repo = new NotiSaveRepo(this);
		notiSaveModel = new NotiSaveModel(this, repo);
        notiPresenter = new NotiPresenterImpl(this, view, prefManager, firebaseManager, notiSaveModel, presenterComponent);
        presenter = new NotiSavePresenterImpl(notiSaveModel, prefManager, alarmManager, AppPackageManager.getInstance(this), notiPresenter, new PermissionHelper(this),new GoogleBillingService(this,prefManager));
        // The view is attached before onNotificationClicked, so the presenter can already call
        // back while handling the launch intent.
        presenter.setView(this);
        presenter.onNotificationClicked(getIntent());
        // On a fresh launch the container is empty and the presenter starts normally. A fragment
        // already present means the activity was rebuilt from saved state; the task is then
        // finished and relaunched instead of starting the presenter over that fragment.
        // onNotificationClicked has already run in both cases.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_fragment);
        Logger.i("onCreate %s", fragment);
        if (fragment == null) {
            presenter.start();
        } else {
            ActivityCompat.finishAffinity(this);
            start(this);
        }
    }


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // setIntent is not called, so the onResume calls below still pass the intent that first
        // created the activity. This intent reaches the presenter only here.
        presenter.onNotificationClicked(intent);
	}


	@Override
	protected void onResume() {
		super.onResume();
        Logger.i("onResume");
		// This is a one-shot flag. The new instance's onCreate clears it, so its onResume does not
		// restart again.
		if (Notisave.shouldThemeRefresh){
  			ActivityCompat.finishAffinity(this);
			start(this);
		} else {
            if (presenter != null) presenter.onResume(getIntent());
		}
	}

	@Override
	protected void onPause() {
        // The presenter is told before the framework pause runs.
        if(presenter != null) presenter.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
        // The presenter is torn down first, then the shared managers and the cache, all before
        // super.onDestroy.
        if(presenter != null) presenter.onDestroy();
		if (fileManager != null) {
			fileManager.destroy();
		}
		if (imageManager != null) {
			imageManager.destroy();
		}
        if (deviceSettingsManager != null) {
            deviceSettingsManager.destroy();
        }

		CacheManager.getInstance(getApplicationContext()).destroy();
		super.onDestroy();
	}

	/**
	 * The flag is saved before anything is shown, so the guide appears at most once even if
	 * showing it fails. It always starts from step 0.
	 */
	private void showDeviceSettingsOnce() {
		if (!prefManager.isEnabled("SHOULD_SHOW_DEVICE_SETTING", false)) {
			prefManager.saveBoolean("SHOULD_SHOW_DEVICE_SETTING", true);
			showInduceDeviceSettings(0);
		}
	}


	/**
	 * Reached only through sendAdFreeNoti, about one second after that call.
	 */
	private void showAdFree() {
        AdFreeHelper helper = new AdFreeHelper(this);
        helper.generateAdFree();
	}


	public boolean isNotiClicked() {
		return notiClicked;
	}

	@Override
	public void setIsNotiClicked(boolean notiClicked) {
		this.notiClicked = notiClicked;
	}

	@Override
	public boolean isIgnore() {
		return isIgnore;
	}

	@Override
	public void reload() {
		// Forwarded only when the container fragment is attached; the cast expects the
		// BottomNavigationFragment that goNavigationFragment places there. The same applies to
		// refresh and exportTask.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.container_fragment);
		Logger.i("LIFECYCLE + frag %s", f);
		if (f != null && f.isAdded()) {
			((BottomNavigationFragment) f).reload();
		}
	}

	@Override
	public void refresh() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.container_fragment);
		Logger.i("LIFECYCLE + frag %s", f);
		if (f != null && f.isAdded()) {
			((BottomNavigationFragment) f).refresh();
		}
	}

	@Override
	public void exportTask() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.container_fragment);
		if (f != null && f.isAdded()) {
			((BottomNavigationFragment) f).exportTask();
		}
	}

	@Override
	public void popBackStack() {
		// For the presenter, going back from this screen means closing the activity, not popping
		// fragments.
		finish();
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // The base class handles the result first; the presenter receives only the request code.
        presenter.onPermissionsGranted(requestCode);
    }

	@Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // Unlike the granted path, the presenter also gets the denied permission list here.
        presenter.onPermissionsDenied(requestCode, perms);

	}

	@Override
	public void appManagerTask() {
        // The task gets the presenter so it can report back, and fileManager for its file work.
        new AppManagerTask(presenter, getPackageManager(), fileManager).execute();
	}

	@Override
	public boolean shouldShowLockScreen() {
		return shouldShowLockScreen;
	}

	@Override
	public void recreateService() {
		AppUtils.startNotiCatchService(this);
	}

	@Override
	public void goMainPage(Constants.Page page) {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.container_fragment);
		// The enum ordinal is used as the tab index, so the order of Constants.Page must match the
		// tab order.
		if (f != null && f.isAdded()) {
			((BottomNavigationFragment) f).setCurrentPage(page.ordinal());
		}
	}

	@Override
	public void clearNotiAll() {
		if (getContext() != null) {
			// A local broadcast with no extras; any receiver registered for "Msg_service" in this
			// process acts on it.
			Intent intent = new Intent("Msg_service");
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
		}
	}

	@Override
    public void setProgressDialog(int progress) {
        // Ignored until showProgressDialog has created a dialog.
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    @Override
    public void stopFileObserver() {
        try {
            // A one-time cleanup guarded by IS_FILE_OBSERVER. The flag is saved only after both
            // alarms are removed and the temp folder is deleted, so an exception leaves it false
            // and the cleanup runs again next time.
            if (!prefManager.isEnabled("IS_FILE_OBSERVER", false)) {
                alarmManager.unRegisterAlarm("ACTION.RESTART.NotiCatchService");
                alarmManager.unRegisterAlarm("ACTION_DELETE_TEMP_FILE");

                // The folder removed is "Notisave/.temp" under the external storage root.
                String path = Environment.getExternalStorageDirectory().getPath();
                fileManager.deleteFile(path, "Notisave/.temp");

                prefManager.saveBoolean("IS_FILE_OBSERVER", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void goActivity(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void goNavigationView() {
		// Fragment transactions must run on the main thread, so the presenter can call this from
		// any thread.
		runOnUiThread(this::navigateToMain);
	}

	private void navigateToMain() {
		goNavigationFragment();
	}

	@Override
	public void goNavigationFragment() {
	    BottomInfo param = presenter.getBottomParam();
		BottomNavigationFragment fragment = BottomNavigationFragment.Companion.newInstance(param);
		// The new fragment is also kept as the BaseActivity backHandler.
		backHandler = fragment;
		FragmentHelper.addFragmentToActivityNew(getSupportFragmentManager(), fragment, R.id.container_fragment, false);
	}

	@Override
	public void goBillingPage() {
		if (getContext() != null) {
			Navigator.INSTANCE.goBilling(getContext());
		}
	}

	@Override
	public void goTutorialFragment() {
		if(getContext() != null) {
			// Unlike the other navigation calls, this passes the activity itself, not
			// getContext(), so the result returns to onActivityResult with TUTORIAL_REQUEST_CODE.
			// goSettingsShow does the same.
			Navigator.INSTANCE.goTutorial(this, TUTORIAL_REQUEST_CODE);
		}
	}

	@Override
	public void goSettingsShow() {
		if(getContext() != null) {
		    Navigator.INSTANCE.goSettingsShow(this, SETTINGS_SHOW_REQUEST_CODE);
		}
	}

	@Override
	public Context getContext() {
		// Returns the application context, not this activity, so it cannot be used to start
		// activities for a result.
		return this.getApplicationContext();
	}

	@Override
	public void sendAdFreeNoti() {
		if (getContext() != null) {
			// The Handler uses the calling thread's looper, so the delayed call runs on that
			// thread.
			new Handler().postDelayed(this::showAdFree , 1000);
		}
	}

	@Override
	public void showInduceDeviceSettings(int count) {
        // count picks a step of the device-specific settings guide. A null info means no step is
        // left: the start popup is shown instead and PROTECTED_APPS is recorded as true.
        DeviceSettingsIntentInfo info = deviceSettingsManager.getInduceDeviceSettingsIntentInfo(count);
		Logger.i("LIFECYCLE + showInduceDeviceSettings" + info);
		if (info != null) {
            presenter.onConfirmButtonClicked(info);
		} else {
            presenter.showStartPopup();
			prefManager.saveBoolean("PROTECTED_APPS", true);
		}
	}

    @Override
	public void showInduceDeviceSettingsWithCondition() {
		Logger.i("LIFECYCLE + showDeviceSettingDialog");
		showDeviceSettingsOnce();
	}

	@Override
	public void confirmAllClosedDialogs() {
		// Closes both the progress dialog and the first permission dialog, if either is showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
        if (permissionFirstDialog != null && permissionFirstDialog.isShowing()) {
            permissionFirstDialog.dismiss();
        }
	}

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showProgressDialog(boolean isAll) {
        try {
            // A new dialog replaces the field on each call. isAll true shows loading_msg,
            // otherwise loading_update_msg. A null number format hides the count text and keeps
            // the percentage. It cannot be cancelled by the user, so only dismissProgressDialog or
            // confirmAllClosedDialogs closes it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getString(isAll == true ? R.string.loading_msg : R.string.loading_update_msg));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressNumberFormat(null);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Request codes for startActivityForResult; onActivityResult passes them to the presenter to
	 * match.
	 */
	public static final int LOCK_REQUEST_CODE = 207;
    public static final int APP_SENTTING_END_CODE = 1203;
	public static final int OPTIMIZATE_BATTERY_RESULT_CODE = 206;
	public static final int HUAWEI_APP_LAUNCH_SETTINGS_CODE = 210;
	public static final int PROTECTED_XIAOMI_SETTINGS_CODE = 205;
	public static final int TUTORIAL_REQUEST_CODE = 209;
	public static final int PROTECTED_OPPO_SETTINGS_CODE = 203;
	public static final int SETTINGS_SHOW_REQUEST_CODE = 208;
	public static final int PERMISSION_EXTERNAL_READ_WRITE = 204;
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees every result. A full-page web result also needs resultCode equal to
        // FULL_PAGE_REQUEST and non-null data before its BACK_KEY_ARG string goes to
        // WebManagerImpl.
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode);
        }
        if (requestCode == FULL_PAGE_REQUEST && resultCode == FULL_PAGE_REQUEST && data != null) {
            WebManagerImpl.onFullPageClosed(data.getStringExtra(BACK_KEY_ARG));
        }
	}

    @Override
    public void dismissPermissionDialog(int code) {
        // Any code other than PERMISSION_FIRST_DIALOG is ignored.
        if (code == PERMISSION_FIRST_DIALOG) {
            if (permissionFirstDialog != null && permissionFirstDialog.isShowing()) {
                permissionFirstDialog.dismiss();
            }
        }
    }

    @Override
    public void sendLog(LogEvent logEvent) {
	    Analytics.INSTANCE.sendCustomEvent(this,logEvent);
    }

    @Override
    public void showStartPopup(NoticeInfo data) {
        try {
            NoticeDialogFragment f = NoticeDialogFragment.newInstance(data);
            // A newly made fragment is never added, so the tag lookup is the real guard: it stops
            // a second notice dialog from stacking. commitAllowingStateLoss lets the dialog be
            // added after state is saved, at the cost of not restoring it.
            if (!f.isAdded() && getSupportFragmentManager().findFragmentByTag(NoticeDialogFragment.TAG) == null) {
                getSupportFragmentManager().beginTransaction().add(f, NoticeDialogFragment.TAG).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
