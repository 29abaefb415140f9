/*
 * Drives the Lv1 screen: it holds the title rows the adapter draws, toggles delete-mode selection,
 * and applies search by storing a keyword and asking the view to reload. Deleting has two stages.
 * onMenuDeleteClicked drops the chosen rows from the shown list at once and keeps the old list.
 * The snackbar then either restores it through onClickSnackBarUndo or, once dismissed, makes the
 * view run the delete task, which calls DetailDataSource.deleteTitles and clears the pending
 * state. A finished load clears the shared lv1 flag, and a finished delete sets lv0.
 */
package com.galveno.notisave.presentation.lv1;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.galveno.notisave.R;
import com.galveno.notisave.third_party.ad.AdManagerService;

import java.util.ArrayList;

import ads.BannerAdManager;
import config.AdConfig;
import export.ExportCallback;
import model.NotiModel;
import model.NotiInfo;
import model.TitleInfo;
import n8.FileManager;
import util.Constants;
import w8.AppItem;

/**
 * Lv1: title rows of one app, search filter, export, and delete mode whose deletion waits for
 * the undo snackbar to go.
 */
public class DetailPresenterImpl implements DetailPresenter {
    private final AppItem app;
    private final DetailDataSource dataSource;
    private final AdManagerService adManager;
    private DetailView view;
    private NotiAdapter adapter;
    private BannerAdManager bannerAdManager;
    /**
     * Replaced rather than edited on each load, delete and undo; the adapter reads it through
     * getItems, so each replacement needs a notify call.
     */
    private ArrayList<NotiInfo> items = new ArrayList<>();
    /** Rows shown before the last delete, for undo. */
    private ArrayList<NotiInfo> beforeDelete;
    /**
     * Rows checked in delete mode; cleared on every mode change and every load.
     */
    private final ArrayList<NotiModel> deleteList = new ArrayList<>();
    /**
     * Rows hidden from the list but not yet deleted from the database; non-empty from a delete
     * click until undo or the end of the delete task.
     */
    private final ArrayList<NotiModel> pendingDelete = new ArrayList<>();
    private boolean deleteMode;
    private boolean isNew;
    private String keyword = "";

    public DetailPresenterImpl(AppItem app, FileManager fileManager, DetailDataSource dataSource,
                               AdManagerService adManager, AdConfig adConfig) {
        this.app = app;
        this.dataSource = dataSource;
        this.adManager = adManager;
    }

    @Override public void setView(DetailView view) { this.view = view; }

    @Override public void setAdapter(NotiAdapter adapter) { this.adapter = adapter; }

    @Override public ArrayList<NotiInfo> getItems() { return items; }

    @Override
    public void onItemClick(View v, int position) {
        // Drops stale taps, such as RecyclerView.NO_POSITION (-1) from an unbound holder, and taps
        // after onDetach.
        if (position < 0 || position >= items.size() || view == null) return;
        NotiModel title = items.get(position).getNotiData();
        if (deleteMode) {
            title.isChecked = !title.isChecked;
            // The checked state lives on the row model, so the checkbox follows it when the row is
            // rebound.
            if (title.isChecked) deleteList.add(title); else deleteList.remove(title);
            adapter.notifyItemChanged(position);
            view.invalidateOption();
        } else {
            // The cast holds because loadNotiInfos wraps only TitleInfo objects.
            view.goDetailTitleFragment(v, app, (TitleInfo) title);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        if (deleteMode || position < 0 || position >= items.size()) return;
        // Entering delete mode clears any selection; onItemClick then checks the pressed row, so
        // one long press both starts the mode and selects the row.
        setDeleteMode(true);
        onItemClick(null, position);
    }

    /**
     * Kept until onPostExecute, which scrolls to the top only for a load of new data.
     */
    @Override public void onPreExecute(boolean isNew) { this.isNew = isNew; }

    @Override
    public void onPostExecute(ArrayList<NotiInfo> list) {
        Constants.AppFlags.lv1 = false;
        // A null result is shown as an empty list.
        items = list == null ? new ArrayList<>() : list;
        // The old selection refers to rows that are no longer in the list.
        deleteList.clear();
        if (view == null) return;
        view.showOrHideProgressBar(View.GONE);
        adapter.notifyDataSetChanged();
        updateEmptyView();
        view.invalidateOption();
        if (isNew) view.scrollToPosition(0);
    }

    @Override
    public ArrayList<NotiInfo> loadNotiInfos(int appId) {
        // Uses the stored keyword, so the reload that filter triggers applies the new search.
        return dataSource.loadNotiInfos(appId, keyword);
    }

    @Override public void clearDeleteNotiInfos() { deleteList.clear(); }

    @Override public void addDeleteNotiInfos(NotiModel noti) { deleteList.add(noti); }

    @Override public int getDeleteListSize() { return deleteList.size(); }

    @Override public boolean isDeleteMode() { return deleteMode; }

    @Override public void setNormalMode() { setDeleteMode(false); }

    /**
     * Used both to enter and to leave delete mode; every row is unchecked and the whole list is
     * redrawn because the adapter reads isDeleteMode on each bind. setAdapter must have run first.
     */
    private void setDeleteMode(boolean on) {
        deleteMode = on;
        deleteList.clear();
        adapter.setCheckedAll(false);
        adapter.notifyDataSetChanged();
        if (view != null) view.invalidateOption();
    }

    @Override
    public boolean actionBarIsChecked() {
        // Select-all shows checked only when every row is checked; 3 of 3 rows gives true, and an
        // empty list never does.
        return !items.isEmpty() && deleteList.size() == items.size();
    }

    @Override
    public void onClickSnackBarUndo() {
        // An undo with no delete waiting does nothing.
        if (beforeDelete == null) return;
        // The restored rows were already unchecked by onMenuDeleteClicked.
        items = beforeDelete;
        beforeDelete = null;
        pendingDelete.clear();
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public void onDismissedSnackBar() {
        // After an undo pendingDelete is empty, so a dismissal deletes nothing.
        if (view != null && !pendingDelete.isEmpty()) view.runDeleteNotiDataTask();
    }

    @Override public void setBannerAdManager(BannerAdManager bannerAdManager) { this.bannerAdManager = bannerAdManager; }

    /** The banner loads only while ads may be shown (the ad-free gate of the "Lv1" level). */
    @Override
    public void loadAd() {
        if (bannerAdManager == null) return;
        // Without an ad manager the banner is hidden.
        if (adManager != null && adManager.shouldShowAd()) bannerAdManager.loadAd(); else bannerAdManager.hide();
    }

    @Override
    public void onDetach() {
        if (bannerAdManager != null) bannerAdManager.destroy();
        if (adManager != null) adManager.destroyAds();
        // Callbacks that arrive later see a null view and return early.
        view = null;
    }

    @Override public void onMenuExportClicked() { if (view != null) view.exportTask(); }

    @Override
    public void onMenuDeleteClicked() {
        // The first delete click only enters delete mode; a later click with rows checked does the
        // delete.
        if (!deleteMode) {
            setDeleteMode(true);
            return;
        }
        if (deleteList.isEmpty()) return;
        pendingDelete.clear();
        // A copy is taken so clearing deleteList below does not empty the pending set.
        pendingDelete.addAll(deleteList);
        // The whole old list is kept for undo.
        beforeDelete = items;
        items = new ArrayList<>();
        for (NotiInfo info : beforeDelete) {
            // Surviving rows keep their order; every row, including removed ones, is unchecked so
            // an undo shows no stale checks.
            if (!pendingDelete.contains(info.getNotiData())) items.add(info);
            info.getNotiData().isChecked = false;
        }
        // Leaves delete mode directly; the loop above has already unchecked every row.
        deleteMode = false;
        deleteList.clear();
        adapter.notifyDataSetChanged();
        updateEmptyView();
        view.invalidateOption();
        view.showSnackBar();
    }

    @Override
    public void onRefresh(int appId, String title, boolean isNew) {
        // A refresh during delete mode is ignored so a reload does not wipe the selection.
        if (view != null && !deleteMode) view.loadNoti(isNew);
    }

    @Override public void onSearchOpen() { }

    @Override
    public void onSearchClose() {
        // Reloads only if a keyword was set.
        if (!TextUtils.isEmpty(keyword)) filter("");
    }

    @Override
    public void filter(String keyword) {
        // A null keyword is stored as "", which loadNotiInfos turns into the match-all pattern.
        this.keyword = keyword == null ? "" : keyword;
        if (view != null) view.loadNoti(false);
    }

    @Override
    public void doInBackgroundDeleteNotiTask() {
        dataSource.deleteTitles(app.appId, pendingDelete);
    }

    @Override
    public void onPostExecuteDeleteNotiTask() {
        pendingDelete.clear();
        beforeDelete = null;
        // Marks the shared lv0 flag after the rows are flagged deleted.
        Constants.AppFlags.lv0 = true;
    }

    @Override
    public Uri onBackgroundExportTask(String appName, ExportCallback callback) throws Exception {
        return dataSource.export(app.appId, appName, callback);
    }

    @Override public void onPrepareExportTask() { if (view != null) view.showProgressDialog(); }

    @Override
    public void onPostExportTask(Uri file) {
        if (view == null) return;
        view.dismissProgressDialog();
        view.goExportApp(file);
    }

    private void updateEmptyView() {
        if (view != null) {
            // An empty list shows the search-specific message while a keyword is set, otherwise
            // the plain one.
            view.setEmptyView(items.size(), TextUtils.isEmpty(keyword) ? R.string.detail_empty : R.string.detail_search_empty);
        }
    }
}
