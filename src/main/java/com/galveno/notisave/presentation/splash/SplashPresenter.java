package com.galveno.notisave.presentation.splash;

import com.galveno.notisave.data.adapter.billing.GoogleBillingService;
import com.galveno.notisave.presentation.lv0.NotiSaveActivity;

import contract.SplashView;
import data.Analytics;
import data.NotiRepository;
import pref.PrefManager;
import util.AppExecutors;

/**
 * Asks for notification posting when needed, then opens the tutorial until the user has once
 * allowed notification access, and the main screen after that.
 */
public class SplashPresenter {

    private final Analytics analytics;
    private final GoogleBillingService billingService;
    private final PrefManager prefManager;

    private SplashView view;
    /** Set once the permission request or the next page has been started, so a resume does not repeat it. */
    private boolean started;
    private boolean moved;

    public SplashPresenter(Analytics analytics, NotiRepository repository, GoogleBillingService billingService,
                           PrefManager prefManager, AppExecutors appExecutors) {
        this.analytics = analytics;
        this.billingService = billingService;
        this.prefManager = prefManager;
    }

    public void initView(SplashView view) {
        this.view = view;
        if (started) return;
        started = true;
        analytics.sendView("SplashActivity");
        billingService.startConnection(null);
        if (view.checkPostNotification()) {
            view.requestPostNotification();
        } else {
            goNextPage();
        }
    }

    public void dropView() {
        view = null;
        billingService.endConnection();
    }

    public void goNextPage() {
        if (view == null || moved) return;
        moved = true;
        if (prefManager.isEnabled(NotiSaveActivity.IS_USER_NOTI_ALLOWED, false)) {
            view.goLv0();
        } else {
            view.goTutorial();
        }
        view.getActivity().finish();
    }
}
