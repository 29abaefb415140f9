package com.galveno.notisave.presentation.lv0.notice.page;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.galveno.notisave.presentation.lv0.notice.MainPresenter;

import java.util.ArrayList;
import java.util.List;

import ia.AppsResult;
import w8.NotiItem;

/** Presenter of one category page of the Notifications tab. */
public interface MainPagePresenter {

    void onAdLoaded(Integer position);

    void onAdsLoaded(List<Integer> positions);

    void setUserVisibleHint(boolean isVisibleToUser);

    void onClickSnackBarUndo(int notiId);

    void onDismissedSnackBar();

    void setPageView(PageView view);

    void setNewPageView(NewPageView view);

    void setAdapter(PageParentAdapter adapter);

    MainPresenter getMainPresenter();

    /** Background: the apps of the category, as icons or a count line. */
    AppsResult loadApps(int categoryId);

    void onAppDrawableLoaded(AppsResult result);

    /** Background: one page of rows; refresh or lastAppId 0 starts from the top. */
    ArrayList<NotiItem> doInBackground(boolean refresh, int categoryId, int lastAppId, int appId);

    void onPostExecute(boolean refresh, int appId, int lastAppId, ArrayList<NotiItem> list);

    void onNewPostExecute(int appId, int lastAppId, ArrayList<NotiItem> list);

    void onPreExecute();

    void onDestroyAds();

    void onAddToGroupClicked(View view, int categoryId);

    /** Row menu: hide the app from the lists, or stop saving it (undo on the snackbar). */
    void onHideAppClicked(NotiItem item);

    void onNoSaveClicked(NotiItem item);

    interface ParentPageView {
        boolean isActive();

        void setResultView(boolean result);

        void showSnackBarWithIsShow(String appName, boolean isShow);

        void showSnackBarWithIsSave(int notiId, String appName);
    }

    interface PageView {
        void loadApps();

        void populateAppListView(String text);

        void populateAppListView(ArrayList<Drawable> drawables);
    }

    interface NewPageView extends MainPresenter.MainTabView {
    }
}
