/*
 * Show-switch counterpart of the save adapter: each row's switch reflects the app's show flag, and
 * a flip goes with the row's app item straight to the presenter, with no listener in between.
 */
package com.galveno.notisave.presentation.etc.show;

import android.app.Activity;

import com.galveno.notisave.presentation.etc.save.AppSwitchAdapter;

import w8.AppItem;

/** App rows with a show switch. */
public class AppListAdapter extends AppSwitchAdapter {
    private final SettingsPresenter presenter;

    public AppListAdapter(Activity activity, SettingsPresenter presenter) {
        super(activity);
        this.presenter = presenter;
        presenter.setAdapter(this);
    }

    @Override
    protected boolean isOn(AppItem item) {
        return item.isShow;
    }

    @Override
    protected void onSwitch(int position, boolean checked) {
        presenter.onSwitchChanged(items.get(position), checked);
    }
}
