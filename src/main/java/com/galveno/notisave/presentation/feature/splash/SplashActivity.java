/*
 * Splash screen that builds a SplashPresenter with Firebase, config, Google billing and preference
 * dependencies in onCreate. It attaches itself as the view on every resume and detaches it on
 * destroy. As the SplashView, it checks and requests the notification permission on API 33 and
 * later, and it opens either the main screen or the tutorial. The result of a permission request
 * is always forwarded to presenter.goNextPage. Back presses are swallowed.
 */
package com.galveno.notisave.presentation.feature.splash;

import res.ResourceLayouts;

import common.AppExecutors;
import common.AppModule;
import common.TutorialNavigator;

import contract.SplashView;

import logging.AppLog;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import core.FirebaseManager;
import core.AppConfig;

import com.galveno.notisave.data.adapter.billing.GoogleBillingService;
import com.galveno.notisave.presentation.feature.HostActivity;
import com.galveno.notisave.presentation.feature.lv0.NotiSaveActivity;

import java.util.ArrayList;

public class SplashActivity extends HostActivity implements SplashView {

    /**
     * Assigned in onCreate, and both onResume and onDestroy rely on it being non-null.
     */
    SplashPresenter presenter;
    // Registered while the activity is built: registering from onResume (after STARTED) throws.
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> proceedToNextPage(isGranted));

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLayouts.activity_splash);
        AppExecutors appExecutors = AppModule.provideAppExecutors();
        presenter = new SplashPresenter(FirebaseManager.getInstance(this),
                AppConfig.getInstance(this), new GoogleBillingService(getActivity(), prefManager), prefManager, appExecutors);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the initView call made in onResume.
        presenter.dropView();
    }

    @Override
    public void onResume() {
        // Set before super.onResume so the value is already in place while HostActivity's onResume
        // runs.
        blockLockScreen = true;
        super.onResume();
        // Runs on every resume, not just the first, so initView is repeated each time the activity
        // returns to the foreground.
        presenter.initView(this);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean checkPostNotification() {
        // Returns true when the permission is still missing, which means a request is needed.
        // Below API 33 there is no such runtime permission, so the answer is false.
        if (Build.VERSION.SDK_INT >= 33) {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
        } else {
            return false;
        }

    }

    @Override
    public void requestPostNotification() {
        // On older releases nothing is launched and no result arrives, so goNextPage is not
        // reached through this path.
        if (Build.VERSION.SDK_INT >= 33) {
            requestPermission(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    @Override
    public void goLv0() {
        NotiSaveActivity.start(getApplicationContext());
    }

    @Override
    public void goTutorial() {
        TutorialNavigator.INSTANCE.goTutorial(getApplicationContext());
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    private void requestPermission(String permission) {
        ArrayList<String> deniedPermissions = new ArrayList<>();
        // When the permission is already granted, nothing is launched and proceedToNextPage never
        // runs from here.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // The rationale check only adds a log line, and both branches record the permission
            // the same way.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                AppLog.i("reject");
                deniedPermissions.add(permission);
            } else {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.size() != 0) {
            // whatever the user answers, the splash moves on to the next page
            permissionLauncher.launch(permission);
        }
    }

    private void proceedToNextPage(Boolean isGranted) {
        presenter.goNextPage();
    }
}
