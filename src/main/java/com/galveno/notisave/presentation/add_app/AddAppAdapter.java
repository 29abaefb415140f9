/*
 * Binds app rows whose switch shows and sets membership in one group. Each switch's state comes
 * from AppItem.isChecked, and every flip goes straight to the presenter.
 */
package com.galveno.notisave.presentation.add_app;

import android.app.Activity;

import com.galveno.notisave.presentation.etc.save.AppSwitchAdapter;

import w8.AppItem;

/** App rows with a check for group membership. */
public class AddAppAdapter extends AppSwitchAdapter {
    private final AddAppPresenter presenter;

    public AddAppAdapter(Activity activity, AddAppPresenter presenter) {
        super(activity);
        this.presenter = presenter;
        // Registering here lets the presenter's filter hand the matching rows to showMatching.
        presenter.setAdapter(this);
    }

    @Override
    protected boolean isOn(AppItem item) {
        return item.isChecked;
    }

    @Override
    protected void onSwitch(int position, boolean checked) {
        // position indexes the filtered rows built by showMatching, not the presenter's full app
        // list.
        presenter.onItemChecked(items.get(position), checked);
    }
}
