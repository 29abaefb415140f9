/*
 * Declares the Lv1 presenter and the view it drives: the presenter holds the title rows, the
 * delete-mode selection, the search keyword and the export steps, and the view handles progress,
 * dialogs, the snackbar and navigation. Work off the main thread is split into pairs, with the
 * presenter asking the view to start each one: loadNoti leads to loadNotiInfos and then
 * onPostExecute; runDeleteNotiDataTask leads to doInBackgroundDeleteNotiTask and then
 * onPostExecuteDeleteNotiTask; exportTask leads to onPrepareExportTask, onBackgroundExportTask and
 * then onPostExportTask.
 */
package com.galveno.notisave.presentation.lv1;

import android.net.Uri;
import android.view.View;

import java.util.ArrayList;

import ads.BannerAdManager;
import export.ExportCallback;
import model.NotiModel;
import model.NotiInfo;
import model.TitleInfo;
import w8.AppItem;

/** Contract of the app detail screen (Lv1): one app's notifications grouped by title. */
public interface DetailPresenter {
    interface DetailView {
        void dismissProgressDialog();

        void exportTask();

        void goDetailTitleFragment(View view, AppItem appInfo, TitleInfo titleInfo);

        void goExportApp(Uri file);

        void invalidateOption();

        void loadNoti(boolean isNew);

        void runDeleteNotiDataTask();

        void scrollToPosition(int position);

        /**
         * Receives the row count and the string resource for the empty message.
         */
        void setEmptyView(int count, int stringResId);

        void showOrHideProgressBar(int visibility);

        void showProgressDialog();

        void showSnackBar();
    }

    void setView(DetailView view);

    void setAdapter(NotiAdapter adapter);

    /**
     * The live list the adapter draws from, not a copy.
     */
    ArrayList<NotiInfo> getItems();

    void onItemClick(View view, int position);

    void onItemLongClick(int position);

    void onPreExecute(boolean isNew);

    void onPostExecute(ArrayList<NotiInfo> list);

    ArrayList<NotiInfo> loadNotiInfos(int appId);

    void clearDeleteNotiInfos();

    void addDeleteNotiInfos(NotiModel noti);

    int getDeleteListSize();

    boolean isDeleteMode();

    void setNormalMode();

    boolean actionBarIsChecked();

    void onClickSnackBarUndo();

    void onDismissedSnackBar();

    void setBannerAdManager(BannerAdManager bannerAdManager);

    void loadAd();

    void onDetach();

    void onMenuExportClicked();

    void onMenuDeleteClicked();

    void onRefresh(int appId, String title, boolean isNew);

    void onSearchOpen();

    void onSearchClose();

    void filter(String keyword);

    void doInBackgroundDeleteNotiTask();

    void onPostExecuteDeleteNotiTask();

    /**
     * Returns the Uri of the written file; failures are thrown to the task that calls it.
     */
    Uri onBackgroundExportTask(String appName, ExportCallback callback) throws Exception;

    void onPrepareExportTask();

    void onPostExportTask(Uri file);
}
