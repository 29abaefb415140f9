package com.galveno.notisave.presentation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galveno.notisave.R;
import com.galveno.notisave.third_party.ad.AdManagerService;
import com.galveno.notisave.presentation.tutorial.TutorialFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import permission.PermissionUtil;
import pref.PrefManager;
import util.Injection;
import v8.ThemeSettings;

/**
 * Base of every screen: preferences, permission results, the PIN lock shown when the user comes
 * back after leaving the app, and the notification-access dialog.
 */
public class BaseActivity extends AppCompatActivity implements PermissionUtil.PermissionCallbacks,
        TutorialFragment.TutorialListener {
    public static final int NOTI_ACCESS_REQUEST_CODE = 201;
    public static final int LOCK_REQUEST_CODE = 207;
    /** Local broadcast asking the notification service to redraw its status-bar notification. */
    public static final String ACTION_REFRESH_NOTI_BAR = "notisave_refresh_noti_bar";
    /** Pref key of the PIN saved by LockFragment; the lock is on while it is set. */
    private static final String LOCK_PIN_KEY = "LockFragment";
    private static final String LOCK_ACTIVITY = "com.galveno.notisave.presentation.lock.LockActivity";

    public PrefManager prefManager;
    /** This screen never shows the lock (set before super.onResume()). */
    public boolean blockLockScreen;
    /** The next leave of the app is ours (share, other app) and does not lock. */
    public boolean isIgnore;
    public boolean shouldShowLockScreen;
    /** An interstitial was shown; coming back from it does not lock. */
    public boolean isOpenedAd;
    public View view;
    public View progressBar;
    public Dialog permissionFirstDialog;
    /** Back handler that replaces the default one, if set. */
    public BaseFragment backHandler;
    private AdManagerService adManagerService;

    /** Each screen takes the stored Dark theme choice as it is made; the main screen restarts when it changes. */
    @Override
    protected void attachBaseContext(Context newBase) {
        getDelegate().setLocalNightMode(new ThemeSettings(newBase, PrefManager.getInstance(newBase)).isDarkTheme()
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = PrefManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean lock = shouldShowLockScreen && !blockLockScreen && !isOpenedAd
                && !TextUtils.isEmpty(prefManager.loadStringValue(LOCK_PIN_KEY, ""));
        shouldShowLockScreen = false;
        isIgnore = false;
        isOpenedAd = false;
        if (lock) startActivityForResult(new Intent().setClassName(this, LOCK_ACTIVITY), LOCK_REQUEST_CODE);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (!isIgnore) shouldShowLockScreen = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the PIN screen without unlocking closes the app.
        if (requestCode == LOCK_REQUEST_CODE && resultCode != RESULT_OK) finishAffinity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /** Tells that export needs the storage permission, with a way to the app's settings. */
    public void setExportPermissionsDeniedView(List<String> perms) {
        View root = view != null ? view : findViewById(android.R.id.content);
        Snackbar.make(root, R.string.export_permission_denied, Snackbar.LENGTH_LONG)
                .setAction(R.string.permission_settings, v -> startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null))))
                .show();
    }

    public void refreshNotiBar() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_REFRESH_NOTI_BAR));
    }

    /** Explains notification access, then opens its system settings (result 201). */
    public void showNotiAllowDialog() {
        if (isFinishing()) return;
        permissionFirstDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.noti_allow_title)
                .setMessage(R.string.noti_allow_message)
                .setPositiveButton(R.string.noti_allow_ok, (dialog, which) -> {
                    isIgnore = true;
                    startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), NOTI_ACCESS_REQUEST_CODE);
                })
                .show();
    }

    /** The "interstitial" ad manager, built on first use. */
    public AdManagerService getAdManagerService() {
        if (adManagerService == null) adManagerService = Injection.provideAdManager(this, "interstitial");
        return adManagerService;
    }

    public void onFinish() {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (backHandler != null) backHandler.onCustomBackPressed();
        else super.onBackPressed();
    }
}
