package com.galveno.notisave.presentation.etc.save;

import java.util.ArrayList;

import w8.AppItem;

/** Apps to save: which apps' notifications are kept. Changes are written on back (isChanged). */
public interface SettingsSavePresenter {
    void setView(SettingsSaveView view);

    void setAdapter(SettingsSaveAdapter adapter);

    /** Writes the changed switches; true when there were any. */
    boolean isChanged();

    void onSearchOpen();

    void onSearchClose();

    void filter(String query);

    void onSwitchChanged(AppItem item, boolean checked);

    ArrayList<AppItem> doInBackgroundSettingsTask(boolean selectAll, boolean currentlyChecked);

    void onPostExecuteSettingsTask(ArrayList<AppItem> items, boolean showResults);

    void showOrHideProgressBar(int visibility);

    interface SettingsSaveView extends AppSwitchPresenter.AppSwitchView {
        void setAllSwitch(boolean checked, boolean silent);

        void setToolbarTitle(String title);
    }
}
