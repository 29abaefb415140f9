package com.galveno.notisave.presentation.etc.show;

import com.galveno.notisave.presentation.etc.save.AppSwitchPresenter;

import java.util.ArrayList;

import w8.AppItem;

/** Apps to show: which apps the lists show. Changes are written on back (isChanged). */
public interface SettingsPresenter {
    void setView(SettingsShowView view);

    void setAdapter(AppListAdapter adapter);

    /** Writes the changed switches; true when there were any. */
    boolean isChanged();

    void onSearchOpen();

    void onSearchClose();

    void filter(String query);

    void onSwitchChanged(AppItem item, boolean checked);

    void onAllAppsSwitchClicked(boolean current);

    ArrayList<AppItem> doInBackgroundSettingsTask();

    void onPostExecuteSettingsTask(ArrayList<AppItem> items);

    void showOrHideProgressBar(int visibility);

    interface SettingsShowView extends AppSwitchPresenter.AppSwitchView {
        void setAllSwitch(boolean isAllSwitch);
    }
}
