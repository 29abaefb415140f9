/*
 * Owns the page's group list, which the adapter shares, and keeps a second list of rows deleted
 * but not yet written. A load refills the shared list in place and leaves out rows still pending
 * delete. Adding a group writes it at once, but a delete only removes the row and shows a
 * snackbar; the database delete happens when the snackbar is dismissed or on back press. Each
 * write raises Constants.AppFlags.category.
 */
package com.galveno.notisave.presentation.etc.edit_tab.page;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import h9.EditTabParentPresenter;
import l9.EditTabItem;
import n8.AppIconLoader;
import n8.DataManager;
import util.Constants;
import w8.CategoryInfo;

public class EditTabPresenterImpl implements EditTabPresenter {
    private final EditTabView view;
    private final EditTabModel model;
    private final DataManager dataManager;
    private final ArrayList<EditTabItem> items = new ArrayList<>();
    /** Deleted rows whose snackbar is still up; the delete is written when it goes. */
    private final ArrayList<EditTabItem> pendingDeletes = new ArrayList<>();
    private EditTabParentPresenter parent;
    private EditTabAdapter adapter;

    public EditTabPresenterImpl(EditTabView view, EditTabModel model, DataManager dataManager, AppIconLoader iconLoader) {
        this.view = view;
        this.model = model;
        this.dataManager = dataManager;
    }

    @Override
    public void setParentPresenter(EditTabParentPresenter parent) {
        this.parent = parent;
        // Links both ways so the parent can reach this page.
        if (parent != null) parent.setChildPresenter(this);
    }

    @Override
    public void setAdapter(EditTabAdapter adapter) {
        this.adapter = adapter;
        // The same list object is shared, which is why items is final and refilled rather than
        // replaced.
        adapter.setItems(items);
    }

    @Override
    public ArrayList<EditTabItem> loadEditTabInfos() {
        return model.loadItems();
    }

    @Override
    public void onPreExecute() {
        view.showOrHideProgressBar(View.VISIBLE);
    }

    @Override
    public void onPostExecute(ArrayList<EditTabItem> loaded) {
        items.clear();
        for (EditTabItem item : loaded) {
            // Compared by categoryId because a reload builds new item objects; without this check,
            // a row deleted during a load would come back.
            if (!isPendingDelete(item)) items.add(item);
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        view.showOrHideProgressBar(View.GONE);
    }

    @Override
    public void onClickFab() {
        view.showAddPopup();
    }

    @Override
    public void onAddGroup(String name) {
        if (TextUtils.isEmpty(name)) return;
        // The new row uses the id the data manager returns, so later add-apps and delete taps
        // target that group.
        int id = dataManager.addCategory(name.trim(), EditTabModel.KIND);
        items.add(new EditTabItem(new CategoryInfo(id, name.trim()), new ArrayList<>()));
        adapter.notifyItemInserted(items.size() - 1);
        Constants.AppFlags.category = true;
    }

    @Override
    public void onClickAddApps(EditTabItem item) {
        if (parent != null) parent.goAddApp(item.getCategoryInfo().categoryId);
    }

    @Override
    public void onClickDelete(int position) {
        EditTabItem item = items.remove(position);
        pendingDeletes.add(item);
        adapter.notifyItemRemoved(position);
        view.showSnackBar(item, position);
    }

    @Override
    public void onClickSnackBarUndo(EditTabItem item, int position) {
        pendingDeletes.remove(item);
        // Clamped because other deletes may have shrunk the list. With four rows, deleting row 3
        // and then row 2 leaves two rows; undoing the first delete gives min(3, 2) = 2, the end of
        // the list.
        int at = Math.min(position, items.size());
        items.add(at, item);
        adapter.notifyItemInserted(at);
    }

    @Override
    public void onDismissedSnackBar(EditTabItem item) {
        // remove is false after an undo or an earlier flush, so each pending entry deletes its
        // category at most once.
        if (pendingDeletes.remove(item)) {
            dataManager.deleteCategory(item.getCategoryInfo().categoryId);
            Constants.AppFlags.category = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Iterates a copy because onDismissedSnackBar removes entries from pendingDeletes.
        for (EditTabItem item : new ArrayList<>(pendingDeletes)) onDismissedSnackBar(item);
    }

    private boolean isPendingDelete(EditTabItem item) {
        for (EditTabItem p : pendingDeletes) {
            if (p.getCategoryInfo().categoryId == item.getCategoryInfo().categoryId) return true;
        }
        return false;
    }
}
