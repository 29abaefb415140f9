/*
 * Runs the main screen's startup and its later callbacks. start sets up navigation, the listener
 * presenter and billing, requests the app-list task, then checks notification access;
 * onAppsProgress and onAppsLoaded report that task back. Activity results move the tutorial or
 * device-settings guide on. onDestroy stops the listener presenter and billing and drops the view,
 * after which only the two app-list callbacks check for a missing view.
 */
package com.galveno.notisave.presentation.lv0;

import android.content.Intent;

import com.galveno.notisave.data.adapter.billing.GoogleBillingService;
import com.galveno.notisave.presentation.lv0.notice.MainFragment;

import java.util.List;

import logging.Logger;
import manager.AppPackageManager;
import manager.NotiAlarmManager;
import model.BottomInfo;
import model.DeviceSettingsIntentInfo;
import model.NoticeInfo;
import permission.PermissionHelper;
import pref.PrefManager;
import presenter.NotiPresenter;
import util.Constants;

import static com.galveno.notisave.presentation.lv0.NotiSaveActivity.*;

/**
 * The main screen's start: the bottom frame, the listener broadcasts, the app list, and then
 * either the tutorial (no notification access) or the device-settings guide once and the start
 * notice.
 */
public class NotiSavePresenterImpl implements NotiSavePresenter {
    /** Extra of an intent that opens the main screen from the app's own notification. */
    public static final String EXTRA_NOTI_CLICKED = "is_noti_clicked";
    /** Set once the app list was first read; only that first read shows the progress dialog. */
    static final String IS_APP_LIST_LOADED = "IS_APP_LIST_LOADED";

    private final NotiSaveModel model;
    private final PrefManager prefManager;
    private final NotiPresenter notiPresenter;
    private final GoogleBillingService billingService;
    private View view;
    /**
     * Counts returns from device-settings screens and is kept only in memory; it is not reset
     * here.
     */
    private int deviceSettingsStep;

    public NotiSavePresenterImpl(NotiSaveModel model, PrefManager prefManager, NotiAlarmManager alarmManager,
                                 AppPackageManager appPackageManager, NotiPresenter notiPresenter,
                                 PermissionHelper permissionHelper, GoogleBillingService billingService) {
        this.model = model;
        this.prefManager = prefManager;
        this.notiPresenter = notiPresenter;
        this.billingService = billingService;
    }

    @Override
    public void setView(View view) {
        this.view = view;
    }

    @Override
    public void onNotificationClicked(Intent intent) {
        // A null intent and a missing extra both count as not clicked.
        view.setIsNotiClicked(intent != null && intent.getBooleanExtra(EXTRA_NOTI_CLICKED, false));
    }

    @Override
    public void start() {
        view.goNavigationView();
        view.stopFileObserver();
        notiPresenter.start();
        billingService.startConnection(null);
        // Only runs before onAppsLoaded has saved the flag show the dialog; later starts load
        // without it.
        if (!prefManager.isEnabled(IS_APP_LIST_LOADED, false)) view.showProgressDialog(true);
        view.appManagerTask();
        checkNotiAccess();
    }

    /**
     * With access on, the listener is (re)bound, then the device-settings guide runs once
     * (PROTECTED_APPS marks it done) and the start notice follows; without access, the tutorial.
     */
    private void checkNotiAccess() {
        if (model.isNotiAccessEnabled()) {
            // Records that access has been seen as granted.
            prefManager.saveBoolean(IS_USER_NOTI_ALLOWED, true);
            view.recreateService();
            if (prefManager.isEnabled("PROTECTED_APPS", false)) showStartPopup();
            else view.showInduceDeviceSettingsWithCondition();
        } else {
            view.goTutorialFragment();
        }
    }

    @Override
    public void onAppsProgress(int progress) {
        if (view != null) view.setProgressDialog(progress);
    }

    @Override
    public void onAppsLoaded(boolean changed) {
        // Saved even when the view is gone, so a later start still skips the first-run dialog.
        prefManager.saveBoolean(IS_APP_LIST_LOADED, true);
        if (view == null) return;
        view.dismissProgressDialog();
        // The screen reloads only when the task reports that the saved list differed.
        if (changed) view.reload();
    }

    @Override
    public void onResume(Intent intent) {
        Logger.i("NotiSavePresenter onResume %s", intent);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        notiPresenter.stop();
        billingService.endConnection();
        view = null;
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Both the storage permission code and the export code lead to the export.
        if (requestCode == PERMISSION_EXTERNAL_READ_WRITE || requestCode == MainFragment.EXPORT) view.exportTask();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Logger.i("permissions denied %d %s", requestCode, perms);
        view.dismissPermissionDialog(PERMISSION_FIRST_DIALOG);
    }

    @Override
    public BottomInfo getBottomParam() {
        return new BottomInfo(Constants.Page.Notice);
    }

    @Override
    public void onConfirmButtonClicked(DeviceSettingsIntentInfo info) {
        view.goActivity(info.getIntent(), info.getRequestCode());
    }

    @Override
    public void showStartPopup() {
        // The opt-out skips the notice without reading it; a null notice shows nothing.
        if (prefManager.isEnabled("START_POPUP_DO_NOT_SHOW_AGAIN", false)) return;
        NoticeInfo notice = model.getStartNotice();
        if (notice != null) view.showStartPopup(notice);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode) {
        switch (requestCode) {
            case TUTORIAL_REQUEST_CODE:
                // Back from the tutorial without access nothing happens; with access, the same
                // path as at start runs.
                if (model.isNotiAccessEnabled()) checkNotiAccess();
                break;
            case PROTECTED_XIAOMI_SETTINGS_CODE:
            case PROTECTED_OPPO_SETTINGS_CODE:
            case HUAWEI_APP_LAUNCH_SETTINGS_CODE:
            case OPTIMIZATE_BATTERY_RESULT_CODE:
                // Pre-increment: the first return shows step 1, the next step 2, and so on.
                view.showInduceDeviceSettings(++deviceSettingsStep);
                break;
            case SETTINGS_SHOW_REQUEST_CODE:
                // Back from the show-apps settings the list is reloaded.
                view.reload();
                break;
        }
    }
}
