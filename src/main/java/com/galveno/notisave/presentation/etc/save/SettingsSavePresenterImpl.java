/*
 * Save-switch version of the shared app-switch presenter: it reads and sets each app's save flag
 * and writes changes through the file manager's save setter. The background task can first mark
 * every app with one value before the list loads. The post step then shows the list, updates the
 * all-switch when asked and hides the progress bar.
 */
package com.galveno.notisave.presentation.etc.save;

import android.view.View;

import java.util.ArrayList;

import w8.AppItem;

public class SettingsSavePresenterImpl extends AppSwitchPresenter<SettingsSavePresenter.SettingsSaveView, SettingsSaveAdapter>
        implements SettingsSavePresenter {

    public SettingsSavePresenterImpl(SettingsSaveFragment fragment) {
        super(fragment);
    }

    @Override
    protected boolean isOn(AppItem item) {
        return item.isSave;
    }

    @Override
    protected void setOn(AppItem item, boolean on) {
        item.isSave = on;
    }

    @Override
    protected void write(int appId, boolean on) {
        fileManager.setAppSave(appId, on);
    }

    @Override
    public void onSwitchChanged(AppItem item, boolean checked) {
        choose(item, checked);
        view.setAllSwitch(allOn(), true);
    }

    @Override
    public ArrayList<AppItem> doInBackgroundSettingsTask(boolean selectAll, boolean currentlyChecked) {
        // Select-all queues every app the file manager returns under the same value, keyed by
        // appId, before the list is loaded.
        if (selectAll) for (AppItem app : fileManager.getApps()) pending.put(app.appId, currentlyChecked);
        return loadApps();
    }

    @Override
    public void onPostExecuteSettingsTask(ArrayList<AppItem> items, boolean showResults) {
        showApps(items);
        if (showResults) view.setAllSwitch(allOn(), true);
        view.disableRefresh();
        showOrHideProgressBar(View.GONE);
    }
}
