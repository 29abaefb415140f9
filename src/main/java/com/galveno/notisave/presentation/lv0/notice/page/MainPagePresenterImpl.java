/*
 * Loads and shows the rows of one category page, one page of PAGE_SIZE apps at a time, and feeds
 * them to PageParentAdapter. Store reads go through the shared MainPresenter, which also supplies
 * the status row and ads. Results are dropped when the adapter is missing or parentView reports
 * the page inactive. The row menu's hide and no-save actions also end here; no-save is only
 * written once its snackbar closes without Undo.
 */
package com.galveno.notisave.presentation.lv0.notice.page;

import android.os.AsyncTask;
import android.view.View;

import com.galveno.notisave.presentation.lv0.notice.MainPresenter;

import java.util.ArrayList;
import java.util.List;

import ia.AppsResult;
import util.Constants;
import w8.NotiItem;

public class MainPagePresenterImpl implements MainPagePresenter {
    /** Rows (apps) loaded per page. */
    static final int PAGE_SIZE = 20;
    private final MainPresenter mainPresenter;
    private final ParentPageView parentView;
    private PageView pageView;
    private PageParentAdapter adapter;
    /**
     * Follows setUserVisibleHint; ads are requested only for a page the user can see.
     */
    private boolean visible;
    /** The app whose "won't be saved" snackbar is showing; written when it goes without Undo. */
    private NotiItem pendingNoSave;

    public MainPagePresenterImpl(MainPresenter mainPresenter, ParentPageView parentView) {
        this.mainPresenter = mainPresenter;
        this.parentView = parentView;
    }

    @Override
    public MainPresenter getMainPresenter() {
        return mainPresenter;
    }

    @Override
    public void setAdapter(PageParentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void setPageView(PageView view) {
        pageView = view;
    }

    @Override
    public void setNewPageView(NewPageView view) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        visible = isVisibleToUser;
    }

    @Override
    public void onAdLoaded(Integer position) {
        if (position != null && adapter != null) adapter.addAd(position);
    }

    @Override
    public void onAdsLoaded(List<Integer> positions) {
        if (positions == null) return;
        for (Integer key : positions) onAdLoaded(key);
    }

    @Override
    public void onDestroyAds() {
        if (adapter == null) return;
        // Takes every ad row out of the adapter and frees each ad by its key.
        for (Integer key : adapter.removeAds()) mainPresenter.getAdManager().destroyAd(key);
    }

    @Override
    public AppsResult loadApps(int categoryId) {
        return mainPresenter.getStore().loadApps(categoryId);
    }

    @Override
    public void onAppDrawableLoaded(AppsResult result) {
        if (pageView == null || !parentView.isActive()) return;
        if (result.icons != null) pageView.populateAppListView(result.icons);
        else pageView.populateAppListView(result.text);
    }

    @Override
    public ArrayList<NotiItem> doInBackground(boolean refresh, int categoryId, int lastAppId, int appId) {
        ArrayList<NotiItem> rows = mainPresenter.getStore().loadNotis(categoryId, lastAppId, appId, PAGE_SIZE);
        NotiItem status = mainPresenter.getStatusItem();
        // The status row goes on top only on the first page of the Unread tab, never on later
        // pages or when a single app is reloaded.
        if (status != null && categoryId == Constants.TabType.Unread.ordinal() && lastAppId <= 0 && appId <= 0) rows.add(0, status);
        return rows;
    }

    @Override
    public void onPreExecute() {
        mainPresenter.setFabEnabled(false);
    }

    @Override
    public void onPostExecute(boolean refresh, int appId, int lastAppId, ArrayList<NotiItem> list) {
        if (adapter == null || !parentView.isActive()) return;
        if (list == null) { // the load failed: the rows shown stay, and the page stops loading
            parentView.setResultView(false);
            return;
        }
        boolean firstPage = appId <= 0 && lastAppId <= 0;
        // A full page means more may follow: 20 rows asks for more, 13 ends the list.
        boolean hasMore = list.size() >= PAGE_SIZE;
        if (appId > 0) {
            // A single-app reload returns at most one row, so whether more exist is read from the
            // adapter's current state before the row is replaced.
            hasMore = adapter.getLastAppId() != 0;
            adapter.replaceApp(appId, list);
        } else {
            // setItems with replace expects the ad rows already gone, so they are removed and
            // freed first.
            if (firstPage) onDestroyAds();
            adapter.setItems(list, firstPage);
        }
        parentView.setResultView(hasMore);
        // Later pages ask for one more ad, the first page for a batch; empty pages and single-app
        // reloads ask for none.
        if (visible && appId <= 0 && !list.isEmpty()) mainPresenter.loadAds(!firstPage);
    }

    @Override
    public void onNewPostExecute(int appId, int lastAppId, ArrayList<NotiItem> list) {
        mainPresenter.refreshUnreadCount();
    }

    @Override
    public void onAddToGroupClicked(View view, int categoryId) {
        if (mainPresenter.getView() != null) mainPresenter.getView().goAddApp(view, categoryId);
    }

    @Override
    public void onHideAppClicked(NotiItem item) {
        // Hiding is written at once in the background; the snackbar here only reports it.
        AsyncTask.execute(() -> mainPresenter.getStore().setAppShow(item.getAppId(), false));
        parentView.showSnackBarWithIsShow(item.getAppName(), false);
        if (mainPresenter.getView() != null) mainPresenter.getView().reloadAll();
    }

    @Override
    public void onNoSaveClicked(NotiItem item) {
        pendingNoSave = item;
        // The status row has no notiId, so 0 is passed in its place.
        parentView.showSnackBarWithIsSave(item.getNotiId() == null ? 0 : item.getNotiId(), item.getAppName());
    }

    @Override
    public void onClickSnackBarUndo(int notiId) {
        // Undo only drops the pending row, so nothing is ever written.
        pendingNoSave = null;
    }

    @Override
    public void onDismissedSnackBar() {
        NotiItem item = pendingNoSave;
        pendingNoSave = null;
        if (item != null) AsyncTask.execute(() -> mainPresenter.getStore().setAppSave(item.getAppId(), false));
    }
}
