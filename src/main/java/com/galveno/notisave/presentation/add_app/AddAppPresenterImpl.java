/*
 * Keeps one group's app list and the search query, hands the matching rows to the adapter and
 * writes each membership change at once through the model. A load runs in two halves:
 * doInBackgroundLoadIconTask reads the apps and marks members, then onPostExecuteLoadIconTask
 * stores them and updates the header, the all-checkbox and the progress bar. setView and
 * setAdapter must both be called before a check or a filter, because neither field is
 * null-checked.
 */
package com.galveno.notisave.presentation.add_app;

import android.view.View;

import java.util.ArrayList;

import w8.AppItem;

public class AddAppPresenterImpl implements AddAppPresenter {
    private final AddAppModel model;
    private final int categoryId;
    private ArrayList<AppItem> items = new ArrayList<>();
    private String query = "";
    private AddAppView view;
    private AddAppAdapter adapter;

    public AddAppPresenterImpl(AddAppModel model, int categoryId) {
        this.model = model;
        this.categoryId = categoryId;
    }

    @Override
    public void setView(AddAppView view) {
        this.view = view;
    }

    @Override
    public void setAdapter(AddAppAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClickAllCheckBox(boolean isChecked) {
        view.setAllOfCheckBoxItems(isChecked);
    }

    @Override
    public void onItemChecked(AppItem item, boolean checked) {
        item.isChecked = checked;
        // Written immediately, with no pending step, so the all-checkbox then follows the stored
        // state.
        model.setMember(categoryId, item.appId, checked);
        view.setAllCheckbox(allChecked());
    }

    @Override
    public void filter(String query) {
        // Stored in lower case because showMatching compares it against lower-cased names; null
        // means no filter.
        this.query = query == null ? "" : query.toLowerCase();
        int shown = adapter.showMatching(items, this.query);
        view.setVisibleEmptyView(shown == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSearchClose() {
        filter("");
    }

    @Override
    public void showOrHideProgressbar(int visibility) {
        view.showOrHideProgressbar(visibility);
    }

    @Override
    public ArrayList<AppItem> doInBackgroundLoadIconTask(int categoryId, Boolean allChecked) {
        // With allChecked set, every app is written first, and markMembers then reads membership
        // back, so isChecked matches what was stored.
        ArrayList<AppItem> apps = model.getApps();
        if (allChecked != null) {
            for (AppItem app : apps) model.setMember(categoryId, app.appId, allChecked);
        }
        model.markMembers(categoryId, apps);
        return apps;
    }

    @Override
    public void onPostExecuteLoadIconTask(ArrayList<AppItem> items, int categoryId) {
        this.items = items;
        // Reapplies any query typed during the load so the new list stays filtered.
        filter(query);
        view.setVisibleHeader(items.isEmpty() ? View.GONE : View.VISIBLE);
        view.setAllCheckbox(allChecked());
        view.disableRefresh();
        view.showOrHideProgressbar(View.GONE);
    }

    private boolean allChecked() {
        for (AppItem item : items) if (!item.isChecked) return false;
        // An empty list counts as not all checked: no apps gives false, and [A on, B off] also
        // gives false.
        return !items.isEmpty();
    }
}
