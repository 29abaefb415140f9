package com.galveno.notisave.presentation;

import event.RefreshEvent;

/** A fragment that reloads on notification events and subscription changes. */
public class RefreshParentFragment extends BaseFragment {

    public void onRefresh(RefreshEvent event) {
    }

    public void onRefreshBySubscription() {
    }
}
