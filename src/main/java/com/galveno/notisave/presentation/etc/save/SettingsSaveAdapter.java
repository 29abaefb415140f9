/*
 * Binds each app row's switch to the app's save flag. A flip goes first to the listener with the
 * row position. onClickSwitch then turns that position back into the app item for the presenter.
 */
package com.galveno.notisave.presentation.etc.save;

import android.app.Activity;

import w8.AppItem;

/** App rows with a save switch. */
public class SettingsSaveAdapter extends AppSwitchAdapter {

    public interface SettingsSaveAdapterListener {
        void onClickSwitch(int position, boolean isChecked);
    }

    private final SettingsSavePresenter presenter;
    private final SettingsSaveAdapterListener listener;

    public SettingsSaveAdapter(Activity activity, SettingsSavePresenter presenter, SettingsSaveAdapterListener listener) {
        super(activity);
        this.presenter = presenter;
        this.listener = listener;
        // Registers itself with the presenter at construction, so the presenter passed in must not
        // be null.
        presenter.setAdapter(this);
    }

    public void onClickSwitch(int position, boolean isChecked) {
        presenter.onSwitchChanged(items.get(position), isChecked);
    }

    @Override
    protected boolean isOn(AppItem item) {
        return item.isSave;
    }

    @Override
    protected void onSwitch(int position, boolean checked) {
        listener.onClickSwitch(position, checked);
    }
}
