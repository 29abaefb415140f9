package com.galveno.notisave.presentation.etc.show;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import n8.FileManager;
import util.Constants;
import w8.AppItem;

public class SettingsPresenterImpl implements SettingsPresenter {
    private final SettingsShowFragment fragment;
    private final FileManager fileManager;
    /** appId -> show flag the user chose, not yet written. */
    private final Map<Integer, Boolean> pending = new HashMap<>();
    private ArrayList<AppItem> items = new ArrayList<>();
    private String query = "";
    private SearchCallback view;
    private AppListAdapter adapter;

    public SettingsPresenterImpl(SettingsShowFragment fragment) {
        this.fragment = fragment;
        fileManager = FileManager.getInstance(fragment.requireContext());
    }

    @Override
    public void setView(SearchCallback view) {
        this.view = view;
    }

    @Override
    public void setAdapter(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isChanged() {
        if (pending.isEmpty()) return false;
        for (Map.Entry<Integer, Boolean> e : pending.entrySet()) fileManager.setAppShow(e.getKey(), e.getValue());
        pending.clear();
        Constants.AppFlags.lv0 = true;
        return true;
    }

    @Override
    public void onSearchOpen() {
        view.setVisibleHeader(View.GONE);
    }

    @Override
    public void onSearchClose() {
        view.setVisibleHeader(View.VISIBLE);
        filter("");
    }

    @Override
    public void filter(String query) {
        this.query = query == null ? "" : query.toLowerCase();
        ArrayList<AppItem> shown = new ArrayList<>();
        for (AppItem item : items) {
            if (item.appName != null && item.appName.toLowerCase().contains(this.query)) shown.add(item);
        }
        adapter.setItems(shown);
        view.setVisibleEmptyView(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSwitchChanged(AppItem item, boolean checked) {
        item.isShow = checked;
        pending.put(item.appId, checked);
        view.setAllSwitch(allShown());
    }

    @Override
    public void onAllAppsSwitchClicked(boolean current) {
        for (AppItem item : items) {
            item.isShow = !current;
            pending.put(item.appId, !current);
        }
        view.setAllSwitch(!current);
        filter(query);
    }

    @Override
    public ArrayList<AppItem> doInBackgroundSettingsTask() {
        ArrayList<AppItem> apps = fileManager.getApps();
        for (AppItem app : apps) {
            Boolean chosen = pending.get(app.appId);
            if (chosen != null) app.isShow = chosen;
        }
        return apps;
    }

    @Override
    public void onPostExecuteSettingsTask(ArrayList<AppItem> items) {
        this.items = items;
        filter(query);
        view.setAllSwitch(allShown());
        view.disableRefresh();
        showOrHideProgressBar(View.GONE);
    }

    @Override
    public void showOrHideProgressBar(int visibility) {
        fragment.showOrHideProgressBar(visibility);
    }

    private boolean allShown() {
        for (AppItem item : items) if (!item.isShow) return false;
        return !items.isEmpty();
    }
}
