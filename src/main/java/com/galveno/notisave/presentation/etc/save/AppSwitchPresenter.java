package com.galveno.notisave.presentation.etc.save;

import android.view.View;

import com.galveno.notisave.presentation.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import n8.FileManager;
import util.Constants;
import w8.AppItem;

/**
 * What the apps-to-save and apps-to-show screens share: app rows with a switch each, searched by
 * name, the user's changes kept until isChanged writes them.
 */
public abstract class AppSwitchPresenter<V extends AppSwitchPresenter.AppSwitchView, A extends AppSwitchAdapter> {
    /** The parts of the screen that both lists drive. */
    public interface AppSwitchView {
        void disableRefresh();

        void setVisibleEmptyView(int visible);

        void setVisibleHeader(int visible);
    }

    private final BaseFragment fragment;
    protected final FileManager fileManager;
    /** appId -> flag the user chose, not yet written. */
    protected final Map<Integer, Boolean> pending = new HashMap<>();
    protected ArrayList<AppItem> items = new ArrayList<>();
    protected String query = "";
    protected V view;
    private A adapter;

    protected AppSwitchPresenter(BaseFragment fragment) {
        this.fragment = fragment;
        fileManager = FileManager.getInstance(fragment.requireContext());
    }

    /** The flag that the switch stands for. */
    protected abstract boolean isOn(AppItem item);

    protected abstract void setOn(AppItem item, boolean on);

    /** Writes a chosen flag to the database. */
    protected abstract void write(int appId, boolean on);

    public void setView(V view) {
        this.view = view;
    }

    public void setAdapter(A adapter) {
        this.adapter = adapter;
    }

    public boolean isChanged() {
        if (pending.isEmpty()) return false;
        for (Map.Entry<Integer, Boolean> e : pending.entrySet()) write(e.getKey(), e.getValue());
        pending.clear();
        Constants.AppFlags.lv0 = true;
        return true;
    }

    public void onSearchOpen() {
        view.setVisibleHeader(View.GONE);
    }

    public void onSearchClose() {
        view.setVisibleHeader(View.VISIBLE);
        filter("");
    }

    public void filter(String query) {
        this.query = query == null ? "" : query.toLowerCase();
        int shown = adapter.showMatching(items, this.query);
        view.setVisibleEmptyView(shown == 0 ? View.VISIBLE : View.GONE);
    }

    /** Keeps the user's choice for an app until isChanged. */
    protected void choose(AppItem item, boolean on) {
        setOn(item, on);
        pending.put(item.appId, on);
    }

    /** The apps, each with the flag the user chose if any. */
    protected ArrayList<AppItem> loadApps() {
        ArrayList<AppItem> apps = fileManager.getApps();
        for (AppItem app : apps) {
            Boolean chosen = pending.get(app.appId);
            if (chosen != null) setOn(app, chosen);
        }
        return apps;
    }

    protected void showApps(ArrayList<AppItem> items) {
        this.items = items;
        filter(query);
    }

    public void showOrHideProgressBar(int visibility) {
        fragment.showOrHideProgressBar(visibility);
    }

    protected boolean allOn() {
        for (AppItem item : items) if (!isOn(item)) return false;
        return !items.isEmpty();
    }
}
