/*
 * Shows saved notifications as a swipeable set of category tabs and acts as the view that
 * `MainPresenter` drives. `onCreate` builds the presenter and its collaborators. `onCreateView`
 * then wires the pager and adapter to that presenter, starts the category load and calls
 * `initView`, so the presenter must exist before the view is made. Slow work (category loading,
 * export, deletion) runs in static `AsyncTask` subclasses. They call the presenter on a worker
 * thread and report back to it in `onPostExecute` on the main thread. UI state that reaches beyond
 * the pager goes through the shared `mainView` manager, while the static `Constants.AppFlags`
 * switches decide how much `refresh` reloads.
 */
package com.galveno.notisave.presentation.lv0.notice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import util.Constants;
import util.AppExporter;
import util.Analytics;
import util.Injection;
import util.Navigator;
import cb.ReviewLauncher;

import com.google.android.material.snackbar.Snackbar;
import com.galveno.notisave.R;
import com.galveno.notisave.presentation.custom_view.CustomViewPager;
import com.galveno.notisave.presentation.dialog.AdDialogFragment;
import com.galveno.notisave.presentation.dialog.NoticeEndDialogFragment;
import com.galveno.notisave.presentation.lv0.NotiSaveActivity;
import com.galveno.notisave.presentation.lv0.SearchForResultFragment;
import com.galveno.notisave.presentation.lv0.notice.page.MainParentPageFragment;
import com.galveno.notisave.third_party.ad.AdManager;
import com.galveno.notisave.third_party.ad.AdManagerService;
import com.galveno.notisave.third_party.ad.data.AdRepository;

import event.RefreshEvent;

import permission.PermissionRequest;
import permission.PermissionUtil;

import shared.FragmentSharedManager;
import shared.SharedManager;

import export.ExportCallback;

import appargs.AppArgs;

import java.util.ArrayList;
import java.util.List;

import pref.PrefManager;

import config.AdConfig;

import logging.Logger;

import w8.AppItem;
import w8.CategoryInfo;
import model.NoticeEndInfo;

import status.StatusDetailArgs;

import addapp.AddAppArgs;

public class MainFragment extends SearchForResultFragment implements MainPresenter.MainPresenterView {

    public static final int MAIN_ITEM_CNT = 4;
    public static final int APP_CNT = 5;
    /**
     * Request code passed to the add-app screen in `goAddApp`. `onActivityResult` matches it to
     * reload the current page.
     */
    public static final int APP_REQUEST_CODE = 10;
    public static final int EXPORT = 0;

    public static final String TAG = "MainFragment";

    private PrefManager dataStore;
    private data.Analytics analytics;
    private MainPresenter presenter;
    /**
     * Wraps this fragment and carries toolbar title, FAB, edit mode, tab-data and unread-count
     * updates, so the presenter-facing methods here mostly forward to it.
     */
    private SharedManager mainView;

    /**
     * Null until `showProgressDialog` runs, which is why `setProgress` and `dismissProgressDialog`
     * both check for null first.
     */
    private ProgressDialog progressDialog;

    private View rootView;
    /**
     * Remembered by `exportTask(int, String)` so the no-argument overload can repeat the export
     * with the same app and title.
     */
    private int appId;
    private String appTitle;

    public CustomViewPager mainPager;
    public MainPagerAdapter mainPagerAdapter;
    public boolean isTop;

    /**
     * Export pipeline: `onPreExecute` lets the presenter prepare and `doInBackground` produces the
     * exported file's `Uri` while reporting progress through `exportListener`. `onPostExecute`
     * hands that `Uri` back to the presenter.
     */
    static class ExportTask extends AsyncTask<Void, Void, Uri> {

        final MainPresenter presenter;
        final int appId;
        final String appTitle;
        final ExportCallback exportListener;

        ExportTask(MainPresenter presenter, int appId, String appTitle, ExportCallback exportListener) {
            this.presenter = presenter;
            this.appId = appId;
            this.appTitle = appTitle;
            this.exportListener = exportListener;
        }

        @Override
        protected Uri doInBackground(Void... params) {
            // Any exception from the export is printed and swallowed, so the presenter then
            // receives a null `Uri` in `onPostExportTask`.
            try {
                return presenter.onBackgroundExportTask(appId, appTitle, exportListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            if(presenter != null) {
                presenter.onPostExportTask(uri);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(presenter != null) {
                presenter.onPrepareExportTask();
            }

        }
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    public MainFragment() {
        // Empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.INSTANCE.screenLog(getActivity(), getClass().getSimpleName());

        analytics = data.Analytics.getInstance(getActivity());
        dataStore = PrefManager.getInstance(getContext());

        analytics.sendView(TAG);
        // Ad provider labelled "Lv0", with its own repository built from the analytics and
        // preference singletons; it is handed to the presenter rather than kept here.
        AdManager provider = new AdManager(getActivity(), "Lv0", new AdRepository(data.Analytics.getInstance(getActivity()), PrefManager.getInstance(getActivity())));
        mainView = new FragmentSharedManager(this);
        presenter = new MainPresenterImpl(
                new NotiStore(getActivity()),
                analytics,
                Injection.providePrefManager(getActivity()),
                Injection.provideFileManager(getActivity()),
                Injection.provideWhatsAppManager(getActivity()),
                provider,
                new AdConfig(getContext().getApplicationContext())
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);

        Logger.i("onCreateView");

        mainPager = rootView.findViewById(R.id.main_pager);
        // Paging starts enabled; `setMode` turns it off while edit mode is on, so the user cannot
        // swipe away mid-selection.
        mainPager.setPagingEnabled(true);

        // The adapter receives the same presenter, so the page fragments and this fragment share
        // one presenter instance.
        mainPagerAdapter = new MainPagerAdapter(getChildFragmentManager(), presenter);
        mainPager.setAdapter(mainPagerAdapter);
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The presenter gets both the index and the tab type, because tab order comes from
                // the loaded categories and an index alone does not identify a tab.
                presenter.onPageSelected(position, mainPagerAdapter.getTabType(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The load is asynchronous and its result arrives through `onPostExecute` on the main
        // thread, which cannot run until this method returns. So `initView` always runs before
        // `onCategoryLoaded`.
        loadCategories();

        presenter.initView(this);
        return rootView;
    }

    /**
     * Static so the task keeps no reference to the fragment. In the background it destroys
     * existing ads, creates the status notification and loads the category list in that order,
     * then gives the list to the presenter on the main thread.
     */
    private static class LoadCategoriesTask extends AsyncTask<Void, Void, ArrayList<CategoryInfo>> {
        private final MainPresenter presenter;

        LoadCategoriesTask(MainPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        protected ArrayList<CategoryInfo> doInBackground(Void... voids) {
            presenter.destroyAds();

            presenter.createNewStatusNoti();

            return presenter.loadCategoryInfos();
        }

        @Override
        protected void onPostExecute(ArrayList<CategoryInfo> categoryList) {
            super.onPostExecute(categoryList);
            Logger.i("onPostExecute" + categoryList.toString());
            presenter.onCategoryLoaded(categoryList);
        }
    }

    private void setProgress(int progress) {
        if (null != progressDialog) {
            progressDialog.setProgress(progress);
        }
    }

    /**
     * The export progress callback fires on the export's worker thread, so the dialog update is
     * posted to the UI thread here.
     */
    private void postProgressOnUi(final int progress) {
        getActivity().runOnUiThread(() -> setProgress(progress));
    }

    private void onSnackBarUndo(View view) {
        presenter.onClickSnackBarUndo();
    }


    /**
     * Without a presenter, back goes straight to `onFinish`, so back still works if it is pressed
     * before `onCreate` has built one.
     */
    @Override
    public void onCustomBackPressed() {
        if (presenter != null) {
            presenter.onCustomBackPressed();
        } else {
            this.onFinish();
        }
    }

    @Override
    public void onDestroy() {
        // Ads are released before the superclass tears the fragment down.
        presenter.destroyAds();
        super.onDestroy();

    }

    public void onFabClicked() {
        Logger.i("New onFabClicked");
        presenter.onFabClicked();
    }

    @Override
    public void onDataChanged(boolean isChanged) {
        mainView.setOnDataChanged(isChanged);
    }

    @Override
    public void goAddApp(View view, int categoryId) {
        if (getContext() != null) {
            // The result of this launch comes back to `onActivityResult` under `APP_REQUEST_CODE`.
            Navigator.INSTANCE.goAddApp(this, new AddAppArgs(categoryId, Constants.NotiKind.notification.ordinal()), APP_REQUEST_CODE);
        }
    }

    @Override
    public void goDetailPkgFragment(View view, AppItem appItem) {
        if (getContext() != null) {
            Navigator.INSTANCE.goLv1(getContext(), new AppArgs(appItem));
        }
    }

    @Override
    public void goDetailStatusFragment(View view, AppItem appItem) {
        if (getContext() != null) {
            Navigator.INSTANCE.goWhatsApp(getContext(), new StatusDetailArgs(appItem));
        }
    }

    @Override
    public void showOrHideProgressbar(int type) {
        showOrHideProgressBar(type);
    }

    @Override
    public void setIsTop(boolean isTop) {
        // Kept locally in the public field and also forwarded, so both this fragment's readers and
        // the shared manager see the same value.
        this.isTop=isTop;
        mainView.setIsTop(isTop);
    }


    @Override
    public void refreshUnreadTab() {
        // A `lastId` of -1 asks the page for a fresh load. If the adapter has no Unread tab, the
        // position is -1 and `loadNotisForPage` does nothing.
        loadNotisForPage(mainPagerAdapter.getUnreadPosition(), -1);
    }

    @Override
    public void notifyTab() {
        notifyAdapter();
    }

    @Override
    public void onAdsLoaded(List<Integer> listAddedPosition) {
        // Only the page currently on screen is told about the ads. A failed cast or a missing page
        // is caught and printed instead of crashing.
        try {
            MainParentPageFragment fragment =
                    (MainParentPageFragment) mainPagerAdapter.getFragment(mainPager.getCurrentItem());
            if (null != fragment) {
                fragment.onAdsLoaded(listAddedPosition);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void runDeleteNotiDataTask() {
        new DeleteNotiTask(presenter).execute();
    }


    @Override
    public void onAdLoaded(Integer position) {
        try {
            MainParentPageFragment fragment =
                    (MainParentPageFragment) mainPagerAdapter.getFragment(mainPager.getCurrentItem());
            if (null != fragment) {
                fragment.onAdLoaded(position);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The FAB shows only on the Unread category tab and only outside edit mode. For example, on
     * the Unread tab with edit mode off, `showOrHideFab(true)` is called; on any other tab it is
     * always false.
     */
    public void setFab() {
        CategoryInfo categoryInfo = mainPagerAdapter.getCategoryInfo(mainPager.getCurrentItem());
        if (categoryInfo != null && categoryInfo.categoryId == Constants.TabType.Unread.ordinal()) {
            showOrHideFab(!presenter.isEditMode());
        } else
            showOrHideFab(false);
    }

    @Override
    public void doFabAnim(boolean fabUp) {
        // FAB animation is forwarded only while the Unread tab is current, matching the only tab
        // where `setFab` can show the button.
        if (mainPagerAdapter.getTabType(mainPager.getCurrentItem()) == Constants.TabType.Unread.ordinal()) {
            mainView.setIsFabUp(fabUp);
        }
    }

    /**
     * Hands the ad view to whichever callback the ad dialog supplies once its data has loaded.
     */
    private static void notifyAdDataLoaded(View mainView, AdManagerService.Callback onDataLoaded) {
        onDataLoaded.onDataLoaded(mainView);
    }

    private void loadNotisForPage(int position, int lastId) {
        // A position of -1 (no Unread tab) loads nothing.
        if (position != -1) {
            // The adapter can return null for a page it has not created yet, in which case nothing
            // is loaded.
            MainParentPageFragment fragment = (MainParentPageFragment) mainPagerAdapter.getFragment(position);
            if (null != fragment) {
                fragment.loadNotis(false, 0, lastId);
            }
        }

    }

    /**
     * Only when the current page is the Unread tab does the answer come from that page; every
     * other case returns true. For example, with the Unread tab at position 1 and position 0
     * showing, the result is true without asking any fragment.
     */
    @Override
    public boolean checkUnReadNoti() {
        int unreadPosition = mainPagerAdapter.getUnreadPosition();
        if (unreadPosition == mainPager.getCurrentItem() && unreadPosition != -1) {
            MainParentPageFragment fragment = (MainParentPageFragment) mainPagerAdapter.getFragment(unreadPosition);
            if (fragment != null) {

                return fragment.checkUnReadNoti();
            }
        }

        return true;
    }

    /**
     * Flags are checked in priority order: a category change or an empty adapter reloads the
     * categories with a forced update; `lv0` clears `lv0` and `unread` and reloads every page;
     * `unread` refreshes only the Unread tab; otherwise all pages reload. With `category` and
     * `unread` both set, only categories reload and `unread` stays set, so it is handled on the
     * next call.
     */
    public void refresh() {
        Logger.i("reload" + Constants.AppFlags.category);
        Logger.i("LIFECYCLE + MainFragment) refreshAll" + mainPagerAdapter.getCount());
        if (Constants.AppFlags.category || mainPagerAdapter.getCount() == 0) {
            Constants.AppFlags.category = false;
            presenter.setForceUpdate(true);
            loadCategories();
        } else if(Constants.AppFlags.lv0) {
            Constants.AppFlags.lv0 = false;
            Constants.AppFlags.unread = false;

            Logger.i("LIFECYCLE + MainFragment) loadNotis" + mainPagerAdapter.getCount());
            reloadAll();
        }
        else if(Constants.AppFlags.unread) {
            Logger.i("LIFECYCLE + MainFragment) unread" + mainPagerAdapter.getCount());
            // Cleared here too: with no Unread page made, nothing else would, and every later
            // refresh would skip reloadAll().
            Constants.AppFlags.unread = false;
            refreshUnreadTab();
        }
        else {
            Logger.i("LIFECYCLE + MainFragment) default" + mainPagerAdapter.getCount());

            reloadAll();
        }
    }

    @Override
    public void reloadAll() {
        // Guards against calls that arrive before `onCreateView` has made the adapter.
        if (null != mainPagerAdapter) {
            mainPagerAdapter.reloadPages();
        }
    }

    @Override
    public void notifyAdapter() {
        if (mainPagerAdapter != null)
            mainPagerAdapter.refreshPages();
    }

    @Override
    public void onRefresh(RefreshEvent event) {
        // A new notification stores its app id in the shared manager only when the Unread tab is
        // not on screen. It also clears `lv0` so the next `refresh` will not reload every page,
        // and lets the presenter handle the update. Any other event reloads the categories.
        if (event.isNew()) {
            if (mainPagerAdapter.getUnreadPosition() != mainPager.getCurrentItem()) {
                mainView.setNewNotiAppId(event.getAppId());
            }
            Constants.AppFlags.lv0=false;
            presenter.onRefresh(event.getAppId(), event.getTitle());
        } else {

            loadCategories();
        }
    }

    @Override
    public void onRefreshBySubscription() {
        Logger.i("onRefreshBySubscription");
        loadCategories();
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reuses the app and title stored by the last two-argument call.
     */
    public void exportTask() {
        exportTask(appId, appTitle);
    }

    @Override
    @PermissionRequest(EXPORT)
    public void exportTask(int appId, String title) {
        // Stored before the activity check so the no-argument overload still has them even if this
        // call returns early.
        this.appId = appId;
        this.appTitle = title;
        if (getActivity() == null) {
            return;
        }

        try {
            boolean hasPermission = PermissionUtil.hasPermissions(getActivity(), Constants.PermissionConfig.storagePermissions());
            if (hasPermission) {
                // The progress callback is `postProgressOnUi`, so progress updates from the worker
                // thread reach the dialog on the UI thread.
                new ExportTask(presenter, appId, title, this::postProgressOnUi).execute();
            } else {
                // Without storage permission nothing is exported here; the request is issued with
                // the `EXPORT` code instead.
                PermissionUtil.requestPermissions(getActivity(), EXPORT, Constants.PermissionConfig.storagePermissions());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void finish() {
        onFinish();
    }

    /**
     * Entering edit mode locks paging and updates the FAB. Leaving it also restores the
     * notification tab title that edit mode may have replaced.
     */
    @Override
    public void setMode(boolean isModeOn) {
        mainPager.setPagingEnabled(!isModeOn);
        mainView.setEditMode(isModeOn);

        setFab();

        if (!isModeOn) {
            setToolbarTitle(getString(R.string.tab_notification));
        }
    }


    @Override
    public void showProgressDialog() {
        if (getActivity() == null) {
            return;
        }
        // Each call makes a new dialog and overwrites the reference, so `dismissProgressDialog`
        // only reaches the most recent one.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    public boolean isActivityFinishing() {
        // True once the fragment is no longer attached.
        return !this.isAdded();
    }

    @Override
    public void goReview() {
        ReviewLauncher.goReview(getContext());
    }

    @Override
    public void goHelpPage() {
        if (getContext() != null) {
            Navigator.INSTANCE.goHelpPage(getContext());
        }
    }

    @Override
    public void setIsNotiClicked(boolean clicked) {
        // The host activity is cast to `NotiSaveActivity`, so this fragment expects to live in
        // that activity. When detached, the setter does nothing and the getter returns false.
        if (getActivity() != null)
            ((NotiSaveActivity) getActivity()).setIsNotiClicked(clicked);
    }


    @Override
    public boolean isNotiClicked() {
        if (getActivity() != null)
            return ((NotiSaveActivity) getActivity()).isNotiClicked();
        return false;
    }

    @Override
    public void setCategoryInfos(ArrayList<CategoryInfo> categoryList) {

        // Tabs are updated only once the adapter exists, but the shared manager is notified of new
        // tab data either way.
        if (null != mainPagerAdapter)
            mainPagerAdapter.setCategories(categoryList);

        mainView.setTabDataChanged();
    }

    @Override
    public void setFabEnabled(boolean isEnabled) {
        mainView.setFabEnabled(isEnabled);
    }

    @Override
    public void setAppbarElevation(int miDp) {
    }

    @Override
    public void showAdDialog(View userAdView) {
        AdDialogFragment adDialogFragment = AdDialogFragment.newInstance();
        if (!adDialogFragment.isAdded() && getActivity() != null) {
            // `commitAllowingStateLoss` lets the dialog be added even after the activity has saved
            // its state, at the cost of not restoring it after a process restart.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(adDialogFragment, AdDialogFragment.TAG)
                    .commitAllowingStateLoss();
        }
        adDialogFragment.setListener(callback -> notifyAdDataLoaded(userAdView, callback));
    }

    @Override
    public void goExportApp(Uri uri) {
        // A null `Uri` (for example, from a failed export) launches nothing.
        if (uri != null && getActivity() != null) {
            setIgnore(true);
            AppExporter.goExportApp(getActivity(), uri, MainFragment.EXPORT);
        }
    }

    @Override
    public void showEditTabDialog() {
        // The dialog gets the same presenter so tab edits flow back through it; it is shown with
        // the activity's framework fragment manager, not the support one.
        EditTabDialogFragment fragment = EditTabDialogFragment.newInstance();
        fragment.setPresenter(presenter);
        if (getActivity() != null)
            fragment.show(getActivity().getFragmentManager(), EditTabDialogFragment.TAG);
    }

    @Override
    public void setLastPos(int lastPos) {
        if (mainPager != null) {
            // `ViewPager` does not call `onPageSelected` when the item is already current, so the
            // presenter is told directly to keep its state in step either way.
            mainPager.setCurrentItem(lastPos);
            presenter.onPageSelected(lastPos, mainPagerAdapter.getTabType(lastPos));
        }
    }

    @Override
    public void loadNotis(int lastId, String searchWord) {
        // The search word is not used; only the current page is reloaded from `lastId`.
        loadNotisForPage(mainPager.getCurrentItem(), lastId);
    }

    @Override
    public void setToolbarTitle(String title) {
        mainView.setToolbarTitle(title);
    }

    @Override
    public void showNoticeEndDialog(NoticeEndInfo info) {
        // Any failure while showing this dialog is silently ignored.
        try {
            Fragment fragment = NoticeEndDialogFragment.newInstance(info);
            if (!fragment.isAdded() && getActivity() != null) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(fragment, NoticeEndDialogFragment.TAG)
                        .commitAllowingStateLoss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void showDeleteSnackBar() {
        if (getView() == null) {
            return;
        }
        Snackbar snackBar = Snackbar.make(
                getView(), getResources().getString(R.string.snack_bar_deleted), Snackbar.LENGTH_LONG);

        // Each snackbar ends in one of two calls to the presenter: the Undo action calls
        // `onClickSnackBarUndo`, and any other dismissal (timeout, swipe, replacement) calls
        // `onDismissedSnackBar`, because the action dismissal is excluded.
        snackBar.setTextColor(Color.WHITE)
                .setAction(getResources().getString(R.string.snack_bar_undo), this::onSnackBarUndo)
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                            presenter.onDismissedSnackBar();
                        }
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                    }
                }).show();
    }

    @Override
    public void showOrHideFab(boolean enabled) {
        mainView.setShouldShowFab(enabled);
    }

    /**
     * The deletion result is carried in the `deleted` field from `doInBackground` to
     * `onPostExecute`; `AsyncTask` makes the background write visible on the main thread.
     */
    public static class DeleteNotiTask extends AsyncTask<Void, Void, Void> {
        private MainPresenter presenter;
        private boolean deleted = false;

        DeleteNotiTask(MainPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            deleted = presenter.doInBackgroundDeleteNotiTask();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            presenter.onPostExecuteDeleteNotiTask(deleted);
        }
    }

    public void onClickDelete() {
        presenter.onDeleteOptionSelected();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the add-app screen reloads the current page, from the start (`lastId`
        // -1).
        if (APP_REQUEST_CODE == requestCode) {
            loadNotis(-1, "");
        }
    }

    private void loadCategories() {
        new LoadCategoriesTask(presenter).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    public void onUnReadCnt(int unReadCnt) {
        // The unread count is reported under the Notice page's index, not under a tab position
        // inside this pager.
        mainView.onUnReadCntLoaded(Constants.Page.Notice.ordinal(), unReadCnt);
    }
}
