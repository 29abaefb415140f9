/*
 * Drives the Notifications tab screen. It tracks edit-mode selection, deletion with undo, read
 * marking, the status row, the unread badge and the back-press flow, and passes results to
 * MainPresenterView and MainTabView. Store and file work runs through background(), and each
 * callback that touches the view runs after its work ends. The view can be null before initView,
 * so most view calls check it first. A delete has an order: onDeleteOptionSelected, then the
 * view's delete task calling doInBackgroundDeleteNotiTask and onPostExecuteDeleteNotiTask, then
 * onClickSnackBarUndo or onDismissedSnackBar.
 */
package com.galveno.notisave.presentation.lv0.notice;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.galveno.notisave.R;
import com.galveno.notisave.presentation.lv0.NotiSaveActivity;
import com.galveno.notisave.third_party.ad.AdManagerService;

import java.util.ArrayList;
import java.util.List;

import cb.AppUtils;
import config.AdConfig;
import data.Analytics;
import export.ExportCallback;
import model.NoticeEndInfo;
import common.DateFormatUtils;
import data.WhatsAppFileSource;
import n8.FileManager;
import pref.PrefManager;
import util.Constants;
import w8.AppItem;
import w8.CategoryInfo;
import w8.NotiItem;
import w8.NotificationData;
import w8.WhatsAppMedia;

public class MainPresenterImpl implements MainPresenter {
    /** Pref: JSON of the end notice (NoticeEndInfo) offered when the user leaves the app. */
    static final String POPUP_NOTICE_END = "popup_notice_end";
    /**
     * Pref: the notice version the user chose not to see again; the end notice shows only when
     * this differs from the stored notice's version (-1 when never set).
     */
    static final String DO_NOT_SHOW_VERSION = "POPUP_NOTICE_DO_NOT_SHOW_AGAIN_VERSION";
    /** Pref: the edit-groups prompt was shown once (while there were no groups). */
    static final String EDIT_TAB_DIALOG_SHOWN = "EDIT_TAB_DIALOG_SHOWN";
    /** Pref: when the user last opened the WhatsApp status row. */
    static final String STATUS_SEEN = "WHATSAPP_STATUS_SEEN";
    static final String WHATSAPP = "com.whatsapp";
    /** Pref (feature switch): the empty Unread page shows the news page. */
    static final String SHOW_NEWS = "SHOULD_SHOW_NEWS";

    private final NotiStore store;
    private final PrefManager prefManager;
    private final AdManagerService adManager;
    private final FileManager fileManager;
    private final WhatsAppFileSource whatsApp;
    /** The WhatsApp status row shown first on the Unread page while there are new statuses. */
    private volatile NotiItem statusItem;
    private MainPresenterView view;
    private MainTabView tabView;
    /**
     * While true, taps toggle selection instead of opening screens, and the FAB stays hidden.
     */
    private boolean editMode;
    /**
     * Set from outside and used once: the next onCategoryLoaded reloads all pages and resets it.
     */
    private boolean forceUpdate;
    /**
     * -1 until the first onPageSelected, so it matches no tab type.
     */
    private int currentTabType = -1;
    /**
     * The checked rows themselves, so setChecked on them also changes what the adapter draws.
     */
    private final ArrayList<NotiItem> selected = new ArrayList<>();
    /** Rows deleted and waiting on the snackbar: Undo brings them back, any other end purges them. */
    private ArrayList<NotiItem> deleting = new ArrayList<>();

    public MainPresenterImpl(NotiStore store, Analytics analytics, PrefManager prefManager, FileManager fileManager,
                             WhatsAppFileSource whatsAppManager, AdManagerService adManager, AdConfig adConfig) {
        this.store = store;
        this.prefManager = prefManager;
        this.adManager = adManager;
        this.fileManager = fileManager;
        this.whatsApp = whatsAppManager;
    }

    /** Runs work off the main thread, then done on it; tasks run one at a time, in order. */
    private static void background(Runnable work, Runnable done) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                work.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                if (done != null) done.run();
            }
        }.execute();
    }

    @Override
    public void initView(MainPresenterView view) {
        this.view = view;
        view.setMode(false);
    }

    @Override
    public MainPresenterView getView() {
        return view;
    }

    @Override
    public void setMainNewTabView(MainTabView view) {
        tabView = view;
    }

    @Override
    public NotiStore getStore() {
        return store;
    }

    @Override
    public AdManagerService getAdManager() {
        return adManager;
    }

    @Override
    public void onPageSelected(int pos, int tabType) {
        NotiSaveActivity.sMainLastPos = pos;
        currentTabType = tabType;
        // The FAB shows only on the Unread tab outside edit mode.
        if (view != null) view.showOrHideFab(tabType == Constants.TabType.Unread.ordinal() && !editMode);
    }

    @Override
    public void destroyAds() {
        adManager.destroyAds();
    }

    @Override
    public void createNewStatusNoti() {
        // The status row counts only files changed after the stored seen time; with seen at 0
        // (never opened) every file counts.
        ArrayList<WhatsAppMedia> files = whatsApp.getFiles(WhatsAppFileSource.STATUS);
        long seen = prefManager.loadLongValue(STATUS_SEEN, 0);
        int fresh = 0;
        for (WhatsAppMedia file : files) if (file.getLastModifyDate() > seen) fresh++;
        // The null notiId is how the other methods tell this row from app rows. A negative app id
        // from getAppId becomes 0.
        statusItem = fresh == 0 ? null : new NotiItem(null, Math.max(0, fileManager.getAppId(WHATSAPP)), WHATSAPP, "WhatsApp",
                store.getString(R.string.main_whatsapp_status), store.getString(R.string.main_whatsapp_status_msg),
                DateFormatUtils.getDateFormatYYYYMMDDHHmmss(files.get(0).getLastModifyDate()), fresh, false);
    }

    @Override
    public NotiItem getStatusItem() {
        return statusItem;
    }

    /** The status row leaves the list until newer statuses come. */
    private void onStatusSeen() {
        statusItem = null;
        // Storing the current time makes every existing status file count as seen, so
        // createNewStatusNoti leaves statusItem null until a newer file comes.
        prefManager.saveLongValue(STATUS_SEEN, System.currentTimeMillis());
    }

    @Override
    public ArrayList<CategoryInfo> loadCategoryInfos() {
        return store.loadCategories();
    }

    @Override
    public void onCategoryLoaded(ArrayList<CategoryInfo> categoryList) {
        if (view == null || view.isActivityFinishing()) return;
        view.setCategoryInfos(categoryList);
        if (forceUpdate) {
            forceUpdate = false;
            view.reloadAll();
        }
        // Keeps the saved page inside the new list: a saved position of 4 with 3 categories
        // becomes 2.
        int pos = Math.min(NotiSaveActivity.sMainLastPos, categoryList.size() - 1);
        // Opening from a notification always lands on the first tab, Unread, and the flag is reset
        // so later loads use the saved page again.
        if (view.isNotiClicked()) {
            view.setIsNotiClicked(false);
            pos = 0;
        }
        view.setLastPos(pos);
        // A list of size 1 holds only the Unread tab, so there are no groups yet; the pref makes
        // this prompt show at most once.
        if (categoryList.size() == 1 && !prefManager.isEnabled(EDIT_TAB_DIALOG_SHOWN, false)) {
            prefManager.saveBoolean(EDIT_TAB_DIALOG_SHOWN, true);
            view.showEditTabDialog();
        }
        refreshUnreadCount();
    }

    @Override
    public Uri onBackgroundExportTask(int appId, String appTitle, ExportCallback callback) throws Exception {
        return store.export(appId, appTitle, callback);
    }

    @Override
    public void onPrepareExportTask() {
        if (view != null) view.showProgressDialog();
    }

    @Override
    public void onPostExportTask(Uri uri) {
        if (view == null) return;
        view.dismissProgressDialog();
        view.goExportApp(uri);
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    private void setEditMode(boolean on) {
        editMode = on;
        if (!on) {
            // Unchecks each selected row before the list is cleared, so no row keeps its check
            // mark after edit mode ends.
            for (NotiItem item : selected) item.setChecked(false);
            selected.clear();
        }
        if (view == null) return;
        view.setMode(on);
        // The title shows the selection count; after toggling the last row off it reads 0 while
        // edit mode stays on.
        if (on) view.setToolbarTitle(store.getString(R.string.selected_count, selected.size()));
        view.notifyAdapter();
    }

    private void toggle(NotiItem item) {
        item.setChecked(!item.isChecked());
        if (item.isChecked()) selected.add(item);
        else selected.remove(item);
        // Any toggle turns edit mode on, which refreshes the title and the adapter.
        setEditMode(true);
    }

    @Override
    public void onItemLongClicked(NotiItem item) {
        // Only a long press outside edit mode starts a selection, and the status row (null notiId)
        // can never be selected.
        if (!editMode && item.getNotiId() != null) toggle(item);
    }

    @Override
    public void onItemClicked(View v, NotiItem item) {
        if (editMode) {
            if (item.getNotiId() != null) toggle(item);
            return;
        }
        // The status row opens the status screen and is marked seen on the way.
        if (item.getNotiId() == null) {
            onStatusSeen();
            if (view != null) view.goDetailStatusFragment(v, toApp(item));
            return;
        }
        // The saved notification is read on the calling thread; if it no longer exists nothing
        // opens.
        NotificationData data = store.getNotificationData(item.getNotiId());
        if (data != null && view != null) view.goDetailTitleFragment(toApp(item), data, "");
    }

    @Override
    public void onAppClicked(View v, NotiItem item) {
        // In edit mode, or on the status row, an icon or name tap acts like a row tap; otherwise
        // it opens the app's own list.
        if (editMode || item.getNotiId() == null) onItemClicked(v, item);
        else if (view != null) view.goDetailPkgFragment(v, toApp(item));
    }

    private static AppItem toApp(NotiItem item) {
        return new AppItem(item.getAppId(), item.getPackageName(), item.getAppName());
    }

    @Override
    public void onExportClicked(NotiItem item) {
        if (view != null) view.exportTask(item.getAppId(), item.getAppName());
    }

    @Override
    public void onItemSwiped(NotiItem item) {
        if (item.getNotiId() == null) onStatusSeen();
        else background(() -> store.markRead(item.getAppId()), this::onReadChanged);
    }

    @Override
    public void onFabClicked() {
        // When the tab shows a web page the FAB belongs to that page, so its handler runs and the
        // FAB stays enabled.
        if (tabView != null && tabView.isVisibleWebView()) {
            tabView.onClickFabForWeb();
            setFabEnabled(true);
            return;
        }
        // App id 0 marks every notification read.
        background(() -> store.markRead(0), this::onReadChanged);
    }

    private void onReadChanged() {
        if (view == null) return;
        view.refreshUnreadTab();
        view.notifyAdapter();
        refreshUnreadCount();
    }

    @Override
    public void refreshUnreadCount() {
        int[] count = new int[1];
        // A local can't be assigned inside a lambda, so the one-element array carries the count
        // from the background work to the done step, which runs after it.
        background(() -> count[0] = store.getUnreadCount(), () -> {
            if (view != null) view.onUnReadCnt(count[0]);
        });
    }

    @Override
    public void onDeleteOptionSelected() {
        if (selected.isEmpty()) {
            setEditMode(false);
            return;
        }
        // A copy, because setEditMode(false) in onPostExecuteDeleteNotiTask clears selected while
        // these rows still wait on the snackbar.
        deleting = new ArrayList<>(selected);
        if (view != null) view.runDeleteNotiDataTask();
    }

    @Override
    public boolean doInBackgroundDeleteNotiTask() {
        try {
            // Each row flags every notification of its app deleted, not just the row's newest one.
            store.setDeleted(deleting, true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onPostExecuteDeleteNotiTask(boolean deleted) {
        // Edit mode ends even when the delete failed; only a success shows the undo snackbar.
        setEditMode(false);
        if (view == null) return;
        view.reloadAll();
        refreshUnreadCount();
        if (deleted) view.showDeleteSnackBar();
    }

    @Override
    public void onClickSnackBarUndo() {
        List<NotiItem> items = deleting;
        // A new list rather than clear(): the background undo keeps its own reference, and an
        // empty deleting makes the snackbar's later dismissal skip the purge.
        deleting = new ArrayList<>();
        background(() -> store.setDeleted(items, false), () -> {
            if (view == null) return;
            view.reloadAll();
            refreshUnreadCount();
        });
    }

    @Override
    public void onDismissedSnackBar() {
        if (deleting.isEmpty()) return;
        deleting = new ArrayList<>();
        // Only what is still flagged deleted gets removed for good, so rows already restored by
        // Undo stay.
        background(store::purgeDeleted, () -> {
            if (view != null) view.onDataChanged(true);
        });
    }

    @Override
    public void onCustomBackPressed() {
        if (view == null) return;
        // Back first leaves edit mode; the screen closes only on a back press outside it.
        if (editMode) {
            setEditMode(false);
            return;
        }
        NoticeEndInfo notice = AppUtils.parseJsonObject(prefManager.loadStringValue(POPUP_NOTICE_END, ""), NoticeEndInfo.class);
        // The end notice takes priority over the exit ad; an unreadable or missing notice JSON
        // parses to null and is skipped.
        if (notice != null && prefManager.loadIntValue(DO_NOT_SHOW_VERSION, -1) != notice.getVersion()) {
            view.showNoticeEndDialog(notice);
        } else if (adManager.shouldShowAd()) {
            adManager.loadAdByView(adView -> {
                // The ad loads asynchronously, so the view may be gone by then; with no ad the
                // screen just closes.
                if (view == null) return;
                if (adView != null) view.showAdDialog(adView);
                else view.finish();
            });
        } else {
            view.finish();
        }
    }

    @Override
    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    @Override
    public void onRefresh(int appId, String title) {
        if (view == null) return;
        view.loadNotis(appId, title);
        // When another tab is current, the Unread tab is refreshed too.
        if (currentTabType != Constants.TabType.Unread.ordinal()) view.refreshUnreadTab();
        refreshUnreadCount();
    }

    @Override
    public void setIsTop(boolean isTop) {
        if (view != null) view.setIsTop(isTop);
    }

    @Override
    public void doFabAnim(boolean fabUp) {
        if (view != null) view.doFabAnim(fabUp);
    }

    @Override
    public boolean shouldShowNews() {
        return prefManager.isEnabled(SHOW_NEWS, false);
    }

    @Override
    public void setFabEnabled(boolean enabled) {
        if (view != null) view.setFabEnabled(enabled);
    }

    @Override
    public void loadAds(boolean more) {
        if (view == null || !adManager.shouldShowAd()) return;
        if (more) {
            // more=true asks for one more ad key for a later page; otherwise a batch of keys for
            // the first page. Each callback checks the view again, since it may have been detached
            // meanwhile.
            adManager.loadAd(key -> {
                if (key != null && view != null) view.onAdLoaded(key);
            });
        } else {
            adManager.loadAds(keys -> {
                if (keys != null && view != null) view.onAdsLoaded(keys);
            });
        }
    }
}
