/*
 * Show-switch version of the shared app-switch presenter: it reads and sets each app's show flag
 * and writes through the file manager's show setter. The all-apps switch sets every loaded item to
 * the opposite of its current state. It then re-applies the current query so the visible rows
 * match.
 */
package com.galveno.notisave.presentation.etc.show;

import android.view.View;

import com.galveno.notisave.presentation.etc.save.AppSwitchPresenter;

import java.util.ArrayList;

import w8.AppItem;

public class SettingsPresenterImpl extends AppSwitchPresenter<SettingsPresenter.SettingsShowView, AppListAdapter>
        implements SettingsPresenter {

    public SettingsPresenterImpl(SettingsShowFragment fragment) {
        super(fragment);
    }

    @Override
    protected boolean isOn(AppItem item) {
        return item.isShow;
    }

    @Override
    protected void setOn(AppItem item, boolean on) {
        item.isShow = on;
    }

    @Override
    protected void write(int appId, boolean on) {
        fileManager.setAppShow(appId, on);
    }

    @Override
    public void onSwitchChanged(AppItem item, boolean checked) {
        choose(item, checked);
        view.setAllSwitch(allOn());
    }

    @Override
    public void onAllAppsSwitchClicked(boolean current) {
        // For example, current true turns every item off and sets the all-switch to false.
        for (AppItem item : items) choose(item, !current);
        view.setAllSwitch(!current);
        filter(query);
    }

    @Override
    public ArrayList<AppItem> doInBackgroundSettingsTask() {
        return loadApps();
    }

    @Override
    public void onPostExecuteSettingsTask(ArrayList<AppItem> items) {
        showApps(items);
        view.setAllSwitch(allOn());
        view.disableRefresh();
        showOrHideProgressBar(View.GONE);
    }
}
