/*
 * Contract between the main screen and its presenter. The screen forwards lifecycle, permission
 * and activity results. The presenter drives the screen through View, from navigation and dialogs
 * to the app-list progress dialog that onAppsProgress and onAppsLoaded feed.
 */
package com.galveno.notisave.presentation.lv0;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import model.BottomInfo;
import model.DeviceSettingsIntentInfo;
import model.NoticeInfo;
import util.Constants;
import util.LogEvent;

public interface NotiSavePresenter {

    /**
     * Must come before start and the other calls that use the view; most of them don't check for
     * null.
     */
    void setView(View view);

    void onNotificationClicked(Intent intent);

    void start();

    void onResume(Intent intent);

    void onPause();

    void onDestroy();

    void onPermissionsGranted(int requestCode);

    void onPermissionsDenied(int requestCode, List<String> perms);

    /**
     * The bottom frame opens on the Notice page.
     */
    BottomInfo getBottomParam();

    void onConfirmButtonClicked(DeviceSettingsIntentInfo info);

    void showStartPopup();

    void onActivityResult(int requestCode, int resultCode);

    /** AppManagerTask: the installed apps are being read; progress in percent. */
    void onAppsProgress(int progress);

    /** AppManagerTask: the saved app list matches the installed apps again. */
    void onAppsLoaded(boolean changed);

    interface View {
        void setIsNotiClicked(boolean notiClicked);

        boolean isIgnore();

        void reload();

        void refresh();

        void exportTask();

        void popBackStack();

        void appManagerTask();

        boolean shouldShowLockScreen();

        void recreateService();

        void goMainPage(Constants.Page page);

        void clearNotiAll();

        /**
         * Receives the percent passed to onAppsProgress.
         */
        void setProgressDialog(int progress);

        void stopFileObserver();

        void goActivity(Intent intent, int requestCode);

        void goNavigationView();

        void goNavigationFragment();

        void goBillingPage();

        void goTutorialFragment();

        void goSettingsShow();

        Context getContext();

        void sendAdFreeNoti();

        void showInduceDeviceSettings(int count);

        void showInduceDeviceSettingsWithCondition();

        void confirmAllClosedDialogs();

        void dismissProgressDialog();

        /**
         * Called with true on the first app-list read.
         */
        void showProgressDialog(boolean isAll);

        void dismissPermissionDialog(int code);

        void sendLog(LogEvent logEvent);

        void showStartPopup(NoticeInfo data);
    }
}
