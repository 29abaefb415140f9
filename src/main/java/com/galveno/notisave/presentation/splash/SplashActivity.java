/*
 * Shows the splash screen and hands each decision to SplashPresenter, which is built in onCreate
 * and given this view on every resume. The presenter drives the screen through the SplashView
 * callbacks: opening the main screen or the tutorial, checking notification permission and asking
 * for it. The answer to a permission request, granted or denied, always returns control to the
 * presenter through goNextPage. The presenter is detached in onDestroy.
 */
package com.galveno.notisave.presentation.splash;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import util.Injection;
import util.AppExecutors;
import util.Navigator;

import com.galveno.notisave.R;
import com.galveno.notisave.data.adapter.billing.GoogleBillingService;
import com.galveno.notisave.presentation.BaseActivity;
import com.galveno.notisave.presentation.lv0.NotiSaveActivity;

import java.util.ArrayList;

import data.Analytics;
import data.NotiRepository;

import contract.SplashView;
import logging.Logger;

public class SplashActivity extends BaseActivity implements SplashView {

    SplashPresenter presenter;
    // Registered while the activity is built: registering from onResume (after STARTED) throws.
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);

    /**
     * Both branches of the rationale check add the permission, so the list holds it exactly when
     * it is not yet granted; the rationale branch only adds a log line. When the permission is
     * already granted, nothing is launched and onPermissionResult is not called, so the presenter
     * does not advance from here.
     */
    private void requestPermission(String permission) {
        ArrayList<String> permissionToRequestList = new ArrayList<>();
        if(ContextCompat.checkSelfPermission(SplashActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, permission)) {
                Logger.i("reject");
                permissionToRequestList.add(permission);
            } else {
                permissionToRequestList.add(permission);
            }
        }

        if (permissionToRequestList.size()!= 0) {
            permissionLauncher.launch(permission);
        }
    }

    /**
     * The outcome is ignored: a grant and a denial both move on through goNextPage.
     */
    private void onPermissionResult(Boolean isGranted) {
        presenter.goNextPage();
    }


    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void goLv0() {
        NotiSaveActivity.start(getApplicationContext());
    }

    @Override
    public void goTutorial() {
        Navigator.INSTANCE.goTutorial(getApplicationContext());
    }

    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * True only on API 33 or later while POST_NOTIFICATIONS is not granted. Below 33 this is not a
     * runtime permission, so the result is false there.
     */
    @Override
    public boolean checkPostNotification() {
        return Build.VERSION.SDK_INT >= 33
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void requestPostNotification() {
        if(Build.VERSION.SDK_INT >= 33) {
            requestPermission(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * Left empty, so the back key does nothing while the splash is shown.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AppExecutors appExecutors = Injection.provideAppExecutors();
        // The presenter is created once per activity instance, with the inherited prefManager
        // shared by the billing service and the presenter.
        presenter = new SplashPresenter(Analytics.getInstance(this), NotiRepository.getInstance(this),
                    new GoogleBillingService(getActivity(), prefManager)
                , prefManager, appExecutors);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.dropView();
    }

    @Override
    public void onResume() {
        blockLockScreen = true;
        super.onResume();
        // This runs on every resume, including the one after the permission dialog closes, so the
        // presenter may receive this view more than once.
        presenter.initView(this);
    }
}
