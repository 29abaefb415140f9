package com.galveno.notisave.presentation.lv0.notice;

import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.galveno.notisave.third_party.ad.AdManagerService;

import export.ExportCallback;
import model.NoticeEndInfo;
import w8.AppItem;
import w8.CategoryInfo;
import w8.NotiItem;
import w8.NotificationData;

/** Presenter of the Notifications tab (MainFragment and its category pages). */
public interface MainPresenter {

    void initView(MainPresenterView view);

    MainPresenterView getView();

    void setMainNewTabView(MainTabView view);

    void onPageSelected(int pos, int tabType);

    void destroyAds();

    /** Background: makes the WhatsApp status row when there are statuses newer than the last look. */
    void createNewStatusNoti();

    /** The status row, or null. */
    NotiItem getStatusItem();

    /** Background: the tabs, Unread first; never null. */
    ArrayList<CategoryInfo> loadCategoryInfos();

    void onCategoryLoaded(ArrayList<CategoryInfo> categoryList);

    Uri onBackgroundExportTask(int appId, String appTitle, ExportCallback callback) throws Exception;

    void onPrepareExportTask();

    void onPostExportTask(Uri uri);

    void onClickSnackBarUndo();

    void onDismissedSnackBar();

    void onDeleteOptionSelected();

    boolean doInBackgroundDeleteNotiTask();

    void onPostExecuteDeleteNotiTask(boolean deleted);

    void onCustomBackPressed();

    void onFabClicked();

    boolean isEditMode();

    void setForceUpdate(boolean forceUpdate);

    void onRefresh(int appId, String title);

    void setIsTop(boolean isTop);

    void doFabAnim(boolean fabUp);

    boolean shouldShowNews();

    void setFabEnabled(boolean enabled);

    /** Row actions of the page lists. */
    void onItemClicked(View view, NotiItem item);

    void onItemLongClicked(NotiItem item);

    void onAppClicked(View view, NotiItem item);

    void onExportClicked(NotiItem item);

    /** Unread tab: a swiped row is marked read. */
    void onItemSwiped(NotiItem item);

    NotiStore getStore();

    AdManagerService getAdManager();

    /** List ads for the current page: a batch for a first page, one for a page loaded after it. */
    void loadAds(boolean more);

    /** Background count of unread notifications for the bottom badge. */
    void refreshUnreadCount();

    interface MainPresenterView {
        void onDataChanged(boolean isChanged);

        void goAddApp(View view, int categoryId);

        void goDetailPkgFragment(View view, AppItem appItem);

        void goDetailStatusFragment(View view, AppItem appItem);

        void goDetailTitleFragment(AppItem appItem, NotificationData data, String keyword);

        void showOrHideProgressbar(int type);

        void setIsTop(boolean isTop);

        void refreshUnreadTab();

        void notifyTab();

        void onAdsLoaded(List<Integer> listAddedPosition);

        void runDeleteNotiDataTask();

        void onAdLoaded(Integer position);

        void doFabAnim(boolean fabUp);

        boolean checkUnReadNoti();

        void reloadAll();

        void notifyAdapter();

        void dismissProgressDialog();

        void exportTask(int appId, String title);

        void finish();

        void setMode(boolean isModeOn);

        void showProgressDialog();

        boolean isActivityFinishing();

        void goReview();

        void goHelpPage();

        void setIsNotiClicked(boolean clicked);

        boolean isNotiClicked();

        void setCategoryInfos(ArrayList<CategoryInfo> categoryList);

        void setFabEnabled(boolean isEnabled);

        void setAppbarElevation(int miDp);

        void showAdDialog(View userAdView);

        void goExportApp(Uri uri);

        void showEditTabDialog();

        void setLastPos(int lastPos);

        void loadNotis(int lastId, String searchWord);

        void setToolbarTitle(String title);

        void showNoticeEndDialog(NoticeEndInfo info);

        void showDeleteSnackBar();

        void showOrHideFab(boolean enabled);

        void onUnReadCnt(int unReadCnt);
    }

    /** The Unread page. */
    interface MainTabView {
        void setVisibleEmptyLayout(int visibility);

        boolean isVisibleWebView();

        void onClickFabForWeb();
    }
}
