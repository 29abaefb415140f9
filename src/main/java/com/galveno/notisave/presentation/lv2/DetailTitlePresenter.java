/*
 * Declares the Lv2 presenter and its view. The presenter holds the loaded window of notifications,
 * the search matches, the edit-mode selection, and the reply and copy actions. The view handles
 * navigation, the keyboard, snackbars, and starting loads through its two loadNotis forms. A load
 * calls onPreExecute, doInBackground and onPostExecute in that order, and a delete calls
 * doInBackgroundDeleteNotiTask and then onPostExecuteDeleteNotiTask.
 */
package com.galveno.notisave.presentation.lv2;

import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

import ads.BannerAdManager;
import model.NotiModel;
import model.NotiInfo;
import w8.AppItem;

/** Contract of the conversation screen (Lv2): the notifications of one title of one app. */
public interface DetailTitlePresenter {
    interface DetailTitleView {
        void clearEditText();

        void clearFocusEditText();

        void goFullScreenFragment(int position, String token, NotiInfo noti);

        void goHelpPage(View v);

        void goOtherApp(String localPath);

        void initSearch(String query);

        void invalidateOption();

        /**
         * Loads a window around a given notification, as the search arrows need when the match is
         * not loaded.
         */
        void loadNotis(NotiModel targetNoti, boolean isSearching);

        /**
         * Starts an ordinary load; true is what refresh, search and search close pass.
         */
        void loadNotis(boolean isRefresh);

        void runDeleteNotiDataTask();

        void scrollToPosition(int position);

        void setEmptyView(boolean hasData);

        void setRecyclerviewScrollToPos(int position);

        void setTaskView(boolean isTaskRun);

        void setVisibleSearchArrowView(int visibility);

        void share(String path);

        void showEmptyView();

        void showOrHideChatView(boolean isChatMode);

        void showSnackBar();

        void showSnackBarWithCopy();

        void showToast(String msg);
    }

    void setAdapter(NotiAdapter adapter);

    ArrayList<NotiModel> getItems();

    /** Notification id of the search match shown now, or -1. */
    int getMatchNotiId();

    void onItemClick(int position);

    void onItemLongClick(int position);

    void onImageClick(int position);

    void onFileClick(int position, boolean share);

    void onHelpClick(View v);

    void replyMessage(String message);

    void setBannerAdManager(BannerAdManager bannerAdManager);

    void loadAd();

    void onClickUpDown(boolean up);

    void clearDeleteNotiInfos();

    void addDeleteNotiInfos(NotiModel noti);

    int deleteListSize();

    /**
     * The window token of the reply field, which hideSoftKeyboard needs.
     */
    void setEditTextToken(IBinder token);

    void hideSoftKeyboard(InputMethodManager inputMethodManager);

    /**
     * Runs the query for one load and returns its rows; isResetList also marks the conversation
     * read and refetches search matches, and targetNoti asks for a window around that
     * notification.
     */
    ArrayList<NotiModel> doInBackground(boolean isResetList, AppItem app, NotiModel noti, NotiModel targetNoti,
                                       boolean isSearching, boolean isClearList);

    void onPreExecute();

    /**
     * Applies rows returned by doInBackground; a null list means the load failed and nothing
     * changes.
     */
    void onPostExecute(boolean isRefresh, boolean isSearching, boolean hasTarget, ArrayList<NotiModel> list);

    String getQuery();

    /**
     * true asks for older rows, false for newer ones.
     */
    void readMore(boolean older);

    boolean isEditMode();

    void setEditMode(boolean editMode);

    /**
     * true only when every shown row is selected.
     */
    boolean actionBarIsChecked();

    void clearCacheFile();

    void onMenuDeleteClicked();

    void onCopyButtonClicked();

    void onRefresh(int appId, String title, boolean isNew);

    void onSearchOpen();

    void onSearchClose();

    void filter(String query);

    void doInBackgroundDeleteNotiTask();

    void onPostExecuteDeleteNotiTask();

    void onClickSnackBarUndo();

    void onDismissedSnackBar();
}
