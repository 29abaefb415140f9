/*
 * Keeps a window of one conversation's rows, newest first, with startOffset giving where it
 * starts, and changes it through a three-phase load: onPreExecute marks loading, doInBackground
 * picks a mode and start and queries NotiDataSource, and onPostExecute applies the rows according
 * to the mode. doInBackground also records the app and notification that replyMessage needs, so
 * replies do nothing before the first load. Search keeps a match list and an index; the arrows
 * move the index and either scroll to a match already loaded or load a window around it. The
 * edit-mode selection feeds both copying and deletion.
 */
package com.galveno.notisave.presentation.lv2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galveno.notisave.R;
import com.galveno.notisave.third_party.ad.AdManagerService;

import java.util.ArrayList;
import java.util.Collections;

import ads.BannerAdManager;
import config.AdConfig;
import data.NotiRepository;
import model.NotiModel;
import model.NotiInfo;
import n8.FileManager;
import settings.SettingsStore;
import util.AppExecutors;
import util.Constants.AppFlags;
import w8.AppItem;

/**
 * Lv2: one conversation, newest first, paged by offset (PAGE_LIMIT rows). With a query the page is
 * a window around the current match, which the up/down arrows move; deletion waits for the undo
 * snackbar to go; replies go through the notification's reply action.
 */
public class DetailTitlePresenterImpl implements DetailTitlePresenter {
    private static final int PAGE = DetailTitleFragment.PAGE_LIMIT;
    /**
     * How a loaded page joins items: replace the window, add older rows after it, or add newer
     * rows before it.
     */
    private static final int REPLACE = 0, APPEND = 1, PREPEND = 2;

    private final Activity activity;
    private final NotiDataSource dataSource;
    private final AppExecutors executors;
    private final AdManagerService adManager;
    private DetailTitleView view;
    private NotiAdapter adapter;
    private BannerAdManager bannerAdManager;
    private String query;
    private AppItem app;
    private NotiModel noti;

    private ArrayList<NotiModel> items = new ArrayList<>();
    /** Offset in the conversation (newest first) of items[0]. */
    private int startOffset;
    /**
     * hasOlder and hasNewer tell readMore whether that direction can still fetch rows; loading
     * blocks both readMore and the search arrows while a load runs.
     */
    private boolean hasOlder, hasNewer, loading, chatMode;
    /**
     * Direction of the next load that is neither a reset nor a target load; older by default.
     */
    private boolean loadOlder = true;
    /** Set by doInBackground for onPostExecute. */
    private int loadMode, loadStart, targetPos = -1;
    /**
     * null means the matches must be fetched again on the next search load; matchIndex points into
     * this list.
     */
    private ArrayList<NotiModel> matches;
    private int matchIndex;

    private boolean editMode;
    private final ArrayList<NotiModel> deleteList = new ArrayList<>();
    private final ArrayList<NotiModel> pendingDelete = new ArrayList<>();
    private ArrayList<NotiModel> beforeDelete;
    private IBinder editTextToken;

    public DetailTitlePresenterImpl(Activity activity, DetailTitleView view, NotiDataSource dataSource,
                                    NotiRepository notiRepository, FileManager fileManager, AppExecutors executors,
                                    String searchKeyword, AdConfig adConfig, SettingsStore settingsStore,
                                    AdManagerService adManager) {
        this.activity = activity;
        this.view = view;
        this.dataSource = dataSource;
        this.executors = executors;
        // A null keyword is stored as "".
        this.query = searchKeyword == null ? "" : searchKeyword;
        this.adManager = adManager;
    }

    @Override public void setAdapter(NotiAdapter adapter) { this.adapter = adapter; }

    @Override public ArrayList<NotiModel> getItems() { return items; }

    @Override
    public int getMatchNotiId() {
        // -1 means no search has run or nothing matched.
        return matches == null || matches.isEmpty() ? -1 : matches.get(matchIndex).notiId;
    }

    private boolean valid(int position) {
        return position >= 0 && position < items.size();
    }

    @Override
    public void onItemClick(int position) {
        if (!editMode || !valid(position)) return;
        NotiModel item = items.get(position);
        item.isChecked = !item.isChecked;
        if (item.isChecked) deleteList.add(item); else deleteList.remove(item);
        adapter.notifyItemChanged(position);
        view.invalidateOption();
    }

    @Override
    public void onItemLongClick(int position) {
        if (editMode || !valid(position)) return;
        setEditMode(true);
        onItemClick(position);
    }

    @Override
    public void onImageClick(int position) {
        if (editMode) {
            onItemClick(position);
        } else if (valid(position)) {
            NotiModel item = items.get(position);
            view.goFullScreenFragment(position, item.key, new NotiInfo(0, item));
        }
    }

    @Override
    public void onFileClick(int position, boolean share) {
        if (editMode) {
            onItemClick(position);
        } else if (valid(position)) {
            if (share) view.share(items.get(position).filePath); else view.goOtherApp(items.get(position).filePath);
        }
    }

    @Override public void onHelpClick(View v) { view.goHelpPage(v); }

    @Override
    public void replyMessage(String message) {
        // Copied into locals so the background task uses the app and notification from the time of
        // the call, even if a later load replaces the fields.
        AppItem app = this.app;
        NotiModel noti = this.noti;
        // Before the first doInBackground there is no app, so the reply is dropped.
        if (app == null) return;
        executors.diskIO().execute(() -> {
            // The send runs on the disk executor; its result moves back to the main thread before
            // the view is touched.
            boolean sent = dataSource.reply(app.appId, noti.devTitle, message);
            executors.mainThread().execute(() -> {
                if (view == null) return;
                if (sent) {
                    view.clearEditText();
                    view.clearFocusEditText();
                } else {
                    // On failure the typed text stays in the field and a toast explains.
                    view.showToast(activity.getString(R.string.reply_failed));
                }
            });
        });
    }

    @Override public void setBannerAdManager(BannerAdManager bannerAdManager) { this.bannerAdManager = bannerAdManager; }

    /** The banner loads only while ads may be shown (the ad-free gate of the "Lv1" level). */
    @Override
    public void loadAd() {
        if (bannerAdManager == null) return;
        if (adManager != null && adManager.shouldShowAd()) bannerAdManager.loadAd(); else bannerAdManager.hide();
    }

    /** up = the next older match, down = the next newer one. */
    @Override
    public void onClickUpDown(boolean up) {
        // Ignored while a load runs, so neither the index nor the window changes under it.
        if (matches == null || matches.isEmpty() || loading) return;
        // up raises the index and down lowers it; at either end the click does nothing, so with 3
        // matches and index 2, up gives 3 and is ignored.
        int next = matchIndex + (up ? 1 : -1);
        if (next < 0 || next >= matches.size()) return;
        matchIndex = next;
        NotiModel target = matches.get(next);
        int pos = indexOf(target.notiId);
        // When the match is loaded, a redraw lets rows drawn from getMatchNotiId show the new
        // match before the scroll; otherwise a window is loaded around it.
        if (pos >= 0) {
            adapter.notifyDataSetChanged();
            view.scrollToPosition(pos);
        } else {
            view.loadNotis(target, true);
        }
    }

    private int indexOf(int notiId) {
        for (int i = 0; i < items.size(); i++) if (items.get(i).notiId == notiId) return i;
        return -1;
    }

    @Override public void clearDeleteNotiInfos() { deleteList.clear(); }

    @Override public void addDeleteNotiInfos(NotiModel noti) { deleteList.add(noti); }

    @Override public int deleteListSize() { return deleteList.size(); }

    @Override public void setEditTextToken(IBinder token) { editTextToken = token; }

    @Override
    public void hideSoftKeyboard(InputMethodManager inputMethodManager) {
        if (editTextToken != null) inputMethodManager.hideSoftInputFromWindow(editTextToken, 0);
    }

    @Override
    public ArrayList<NotiModel> doInBackground(boolean isResetList, AppItem app, NotiModel noti, NotiModel targetNoti,
                                              boolean isSearching, boolean isClearList) {
        this.app = app;
        this.noti = noti;
        int appId = app.appId;
        String devTitle = noti.devTitle;
        // Re-read on every load, and applied in onPostExecute through showOrHideChatView.
        chatMode = dataSource.isChat(appId, devTitle);
        // Only reset loads mark the conversation read.
        if (isResetList) dataSource.markRead(appId, devTitle);
        NotiModel target = targetNoti;
        // Cleared so that only a target load scrolls to a specific row.
        targetPos = -1;
        // Matches are refetched on a reset search load or when a new query cleared them; arrow
        // loads keep the list they are walking.
        if (isSearching && (isResetList || matches == null)) {
            matches = dataSource.matches(appId, devTitle, query);
            matchIndex = 0;
            // Starts at the match that is the opened notification, if it is one; otherwise at the
            // first match.
            for (int i = 0; i < matches.size(); i++) if (matches.get(i).notiId == noti.notiId) matchIndex = i;
            if (!matches.isEmpty()) target = matches.get(matchIndex);
        }
        if (target != null) {
            int index = dataSource.indexOf(target.notiId);
            // Centers the window on the target: if PAGE were 20 and the target sat at index 35,
            // the window would start at 25 with the target as row 10; at index 4 the start clamps
            // to 0 and the target is row 4.
            loadStart = Math.max(0, index - PAGE / 2);
            targetPos = index - loadStart;
            loadMode = REPLACE;
            return dataSource.page(appId, devTitle, loadStart, PAGE);
        }
        // A reset or clear starts again from the newest row.
        if (isResetList || isClearList) {
            loadStart = 0;
            loadMode = REPLACE;
            return dataSource.page(appId, devTitle, 0, PAGE);
        }
        if (loadOlder) {
            loadMode = APPEND;
            // Fetches the page right after the window's last row: with startOffset 10 and 20 rows
            // loaded, the fetch starts at 30.
            return dataSource.page(appId, devTitle, startOffset + items.size(), PAGE);
        }
        // Fetches up to PAGE rows before the window, clamped at 0 so only the missing rows come
        // back: with startOffset 15 and PAGE 20, it fetches 15 rows from 0.
        loadStart = Math.max(0, startOffset - PAGE);
        loadMode = PREPEND;
        return dataSource.page(appId, devTitle, loadStart, startOffset - loadStart);
    }

    @Override
    public void onPreExecute() {
        // Cleared again in onPostExecute.
        loading = true;
        view.setTaskView(true);
    }

    @Override
    public void onPostExecute(boolean isRefresh, boolean isSearching, boolean hasTarget, ArrayList<NotiModel> list) {
        loading = false;
        AppFlags.lv2 = false;
        if (view == null) return;
        view.setTaskView(false);
        if (list == null) return; // the load failed
        if (loadMode == REPLACE) {
            items = list;
            startOffset = loadStart;
            // A full page means older rows may remain; a short page ends paging that way. If
            // exactly PAGE rows remained, one more fetch returns none and then stops it.
            hasOlder = list.size() == PAGE;
            // Rows before loadStart are newer ones that readMore(false) can still fetch.
            hasNewer = loadStart > 0;
            // The old selection referred to rows that were replaced.
            deleteList.clear();
        } else if (loadMode == APPEND) {
            // startOffset stays because the new rows go after the window.
            items.addAll(list);
            hasOlder = list.size() == PAGE;
        } else {
            // Newer rows go in front, so the window now starts at loadStart.
            items.addAll(0, list);
            startOffset = loadStart;
            hasNewer = loadStart > 0;
        }
        adapter.notifyDataSetChanged();
        view.setEmptyView(!items.isEmpty());
        // Both set the divider line: the search arrows win while searching.
        if (!isSearching) view.setVisibleSearchArrowView(View.GONE);
        view.showOrHideChatView(chatMode);
        if (isSearching) view.setVisibleSearchArrowView(View.VISIBLE);
        // A target row gets scrolled to; otherwise only a replaced list goes back to the top, and
        // appends and prepends request no scroll.
        if (targetPos >= 0) {
            view.scrollToPosition(targetPos);
        } else if (loadMode == REPLACE) {
            view.scrollToPosition(0);
        }
    }

    @Override public String getQuery() { return query; }

    @Override
    public void readMore(boolean older) {
        // Ignored while loading or when that direction has no more rows.
        if (loading || (older ? !hasOlder : !hasNewer)) return;
        // Stored for doInBackground, which reads it when the next load is neither a reset nor a
        // target load.
        loadOlder = older;
        view.loadNotis(false);
    }

    @Override public boolean isEditMode() { return editMode; }

    @Override
    public void setEditMode(boolean editMode) {
        // Every mode change clears the selection and redraws all rows; setAdapter must have run
        // first.
        this.editMode = editMode;
        deleteList.clear();
        adapter.setCheckedAll(false);
        adapter.notifyDataSetChanged();
        view.invalidateOption();
    }

    @Override
    public boolean actionBarIsChecked() {
        return !items.isEmpty() && deleteList.size() == items.size();
    }

    /** Nothing is cached: shared and opened files are the saved files themselves. */
    @Override public void clearCacheFile() { }

    @Override
    public void onMenuDeleteClicked() {
        if (!editMode) {
            setEditMode(true);
            return;
        }
        if (deleteList.isEmpty()) return;
        pendingDelete.clear();
        pendingDelete.addAll(deleteList);
        // The old list is kept for undo; items becomes a copy without the pending rows, matched by
        // equals.
        beforeDelete = items;
        items = new ArrayList<>(items);
        items.removeAll(pendingDelete);
        setEditMode(false);
        view.setEmptyView(!items.isEmpty());
        view.showSnackBar();
    }

    /** Copies the selected notifications, oldest first, and leaves edit mode. */
    @Override
    public void onCopyButtonClicked() {
        if (deleteList.isEmpty()) return;
        // retainAll over items keeps the on-screen order, newest first, and drops checked rows no
        // longer shown; the reverse makes the text oldest first.
        ArrayList<NotiModel> selected = new ArrayList<>(items);
        selected.retainAll(deleteList);
        Collections.reverse(selected);
        StringBuilder text = new StringBuilder();
        for (NotiModel item : selected) {
            if (text.length() > 0) text.append('\n');
            // Each notification becomes one "title: content" entry, separated by newlines.
            text.append(item.title).append(": ").append(item.content);
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("notisave", text));
        setEditMode(false);
        view.showSnackBarWithCopy();
    }

    @Override
    public void onRefresh(int appId, String title, boolean isNew) {
        // Skipped in edit mode or while a delete waits on the snackbar, so a reload neither wipes
        // the selection nor brings back hidden rows.
        if (!editMode && pendingDelete.isEmpty()) view.loadNotis(true);
    }

    @Override public void onSearchOpen() { }

    @Override
    public void onSearchClose() {
        // Closing search with no query set does nothing.
        if (TextUtils.isEmpty(query)) return;
        query = "";
        // Clearing matches makes the next search refetch them.
        matches = null;
        view.loadNotis(true);
    }

    @Override
    public void filter(String query) {
        this.query = query == null ? "" : query;
        // The new query needs a fresh match list, which doInBackground fetches on the next search
        // load.
        matches = null;
        view.loadNotis(true);
    }

    @Override
    public void doInBackgroundDeleteNotiTask() {
        // Deletes exactly the rows hidden by the last delete click.
        dataSource.delete(pendingDelete);
    }

    @Override
    public void onPostExecuteDeleteNotiTask() {
        pendingDelete.clear();
        beforeDelete = null;
        AppFlags.lv0 = true;
        // Marks the shared lv0 and lv1 flags after the delete.
        AppFlags.lv1 = true;
    }

    @Override
    public void onClickSnackBarUndo() {
        // An undo with no delete waiting does nothing.
        if (beforeDelete == null) return;
        items = beforeDelete;
        beforeDelete = null;
        pendingDelete.clear();
        adapter.notifyDataSetChanged();
        view.setEmptyView(!items.isEmpty());
    }

    @Override
    public void onDismissedSnackBar() {
        // After an undo nothing is pending, so the dismissal deletes nothing.
        if (!pendingDelete.isEmpty()) view.runDeleteNotiDataTask();
    }
}
