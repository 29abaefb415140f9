package com.galveno.notisave.presentation.add_app;

import java.util.ArrayList;

import w8.AppItem;

/** Apps of one group, a check per app; a check adds the app to the group at once. */
public interface AddAppPresenter {
    void setView(AddAppView view);

    void setAdapter(AddAppAdapter adapter);

    void onClickAllCheckBox(boolean isChecked);

    void onItemChecked(AppItem item, boolean checked);

    void filter(String query);

    void onSearchClose();

    void showOrHideProgressbar(int visibility);

    /** allChecked null: plain load; true/false: first puts every app in or out of the group. */
    ArrayList<AppItem> doInBackgroundLoadIconTask(int categoryId, Boolean allChecked);

    void onPostExecuteLoadIconTask(ArrayList<AppItem> items, int categoryId);

    interface AddAppView {
        void setAllCheckbox(boolean isAllChecked);

        void setAllOfCheckBoxItems(boolean isChecked);

        void setVisibleEmptyView(int visible);

        void setVisibleHeader(int visible);

        void showOrHideProgressbar(int show);

        void disableRefresh();
    }
}
