/*
 * Contract for one page of groups. The page loads its rows off the main thread between
 * onPreExecute and onPostExecute, and a delete stays undoable until its snackbar is dismissed.
 */
package com.galveno.notisave.presentation.etc.edit_tab.page;

import java.util.ArrayList;

import h9.EditTabParentPresenter;
import l9.EditTabItem;

/** One page of groups: list, add, delete with undo, add apps. */
public interface EditTabPresenter {
    /**
     * The parent receives add-app requests carrying a group's id.
     */
    void setParentPresenter(EditTabParentPresenter parent);

    void setAdapter(EditTabAdapter adapter);

    /** Runs off the main thread. */
    ArrayList<EditTabItem> loadEditTabInfos();

    void onPreExecute();

    void onPostExecute(ArrayList<EditTabItem> items);

    void onClickFab();

    void onAddGroup(String name);

    void onClickAddApps(EditTabItem item);

    void onClickDelete(int position);

    void onClickSnackBarUndo(EditTabItem item, int position);

    void onDismissedSnackBar(EditTabItem item);

    void onBackPressed();

    interface EditTabView {
        void finish();

        void showOrHideProgressBar(int flag);

        void showAddPopup();

        void showSnackBar(EditTabItem item, int position);
    }
}
