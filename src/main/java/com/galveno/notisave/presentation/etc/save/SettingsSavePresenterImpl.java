package com.galveno.notisave.presentation.etc.save;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import n8.FileManager;
import util.Constants;
import w8.AppItem;

public class SettingsSavePresenterImpl implements SettingsSavePresenter {
    private final SettingsSaveFragment fragment;
    private final FileManager fileManager;
    /** appId -> save flag the user chose, not yet written. */
    private final Map<Integer, Boolean> pending = new HashMap<>();
    private ArrayList<AppItem> items = new ArrayList<>();
    private String query = "";
    private SettingsSaveView view;
    private SettingsSaveAdapter adapter;

    public SettingsSavePresenterImpl(SettingsSaveFragment fragment) {
        this.fragment = fragment;
        fileManager = FileManager.getInstance(fragment.requireContext());
    }

    @Override
    public void setView(SettingsSaveView view) {
        this.view = view;
    }

    @Override
    public void setAdapter(SettingsSaveAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isChanged() {
        if (pending.isEmpty()) return false;
        for (Map.Entry<Integer, Boolean> e : pending.entrySet()) fileManager.setAppSave(e.getKey(), e.getValue());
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
        item.isSave = checked;
        pending.put(item.appId, checked);
        view.setAllSwitch(allSaved(), true);
    }

    @Override
    public ArrayList<AppItem> doInBackgroundSettingsTask(boolean selectAll, boolean currentlyChecked) {
        ArrayList<AppItem> apps = fileManager.getApps();
        for (AppItem app : apps) {
            if (selectAll) pending.put(app.appId, currentlyChecked);
            Boolean chosen = pending.get(app.appId);
            if (chosen != null) app.isSave = chosen;
        }
        return apps;
    }

    @Override
    public void onPostExecuteSettingsTask(ArrayList<AppItem> items, boolean showResults) {
        this.items = items;
        filter(query);
        if (showResults) view.setAllSwitch(allSaved(), true);
        view.disableRefresh();
        showOrHideProgressBar(View.GONE);
    }

    @Override
    public void showOrHideProgressBar(int visibility) {
        fragment.showOrHideProgressBar(visibility);
    }

    private boolean allSaved() {
        for (AppItem item : items) if (!item.isSave) return false;
        return !items.isEmpty();
    }
}
