/*
 * Shows the saved notifications of one app, passed in as an AppItem argument, and hands every user
 * action to a DetailPresenter, which calls back through the DetailView methods. Loading runs on a
 * plain thread that sends a start message and a result message to a main-thread Handler, which
 * forwards both to the presenter. Delete and export run as AsyncTasks whose background and
 * completion steps are also presenter methods. The toolbar switches between a normal header (app
 * name and icon) and a delete header (select-all box and selected count), chosen by
 * presenter.isDeleteMode() each time the options menu is prepared. The presenter is built in
 * onCreate and must exist before onCreateView hands it to the adapter; onResume then attaches this
 * view to it.
 */
package com.galveno.notisave.presentation.lv1;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.BannerAdManager;

import com.google.android.material.snackbar.Snackbar;
import com.galveno.notisave.R;
import com.galveno.notisave.presentation.BaseActivity;
import com.galveno.notisave.presentation.RefreshParentFragment;

import config.AdConfig;

import event.RefreshEvent;

import export.ExportCallback;

import java.util.ArrayList;

import logging.Logger;

import n8.AppIconLoader;
import n8.FileManager;

import w8.AppItem;
import model.NotiInfo;
import model.TitleInfo;

import titleargs.TitleArgs;

import permission.PermissionRequest;
import permission.PermissionUtil;

import search.SearchListener;
import search.SearchViewHandler;

import util.Injection;
import util.Analytics;
import util.AppExporter;
import util.Constants;
import util.Navigator;

public class DetailPkgFragment extends RefreshParentFragment implements DetailPresenter.DetailView, SearchListener.SearchCallback {
    public static final String TAG = "DetailPkgFragment";
    /**
     * Message codes shared by loadNotiData, which sends them, and messageHandler, which reads
     * them.
     */
    public static final int ON_PRE_EXECUTE = 0;
    public static final int ON_POST_EXECUTE = 1;
    /**
     * Request code passed to AppExporter.goExportApp when the exported file is handed on.
     */
    public static final int EXPORT = 300;

    private AppItem appInfo;
    private Toolbar toolbar;
    private RelativeLayout normalContainer;
    private ConstraintLayout deleteContainer;
    private TextView deleteTitle;
    protected CheckBox actionBarCheckBox;
    private TextView toolbarTitle;
    private ImageView toolbarLogo;
    private RecyclerView recyclerView;
    private NotiAdapter adapter;
    private ProgressDialog progressDialog;

    private View rootView;
    private DetailPresenter presenter;
    private FileManager dbHelper;
    private AppIconLoader appIconLoader;
    private SearchViewHandler searchViewHelper;

    private View emptyLayout;
    private TextView emptyText;

    /**
     * The Handler is bound to the looper of the thread that constructs the fragment, so messages
     * sent from the loading thread are handled there, in the order they were sent.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Messages that arrive after the fragment is no longer added, or before a
                // presenter exists, are dropped.
                if (!isAdded() || presenter == null) {
                    return false;
                }

                switch (msg.what) {
                    case ON_PRE_EXECUTE:
                        // The isNew flag set by loadNotiData goes to the presenter before the
                        // progress bar is shown.
                        presenter.onPreExecute(msg.getData().getBoolean("isNew"));
                        showOrHideProgressBar(View.VISIBLE);
                        break;

                    case ON_POST_EXECUTE:
                        // The list comes back through the Bundle as a Serializable, so it is cast
                        // back to the type loadNotiData stored.
                        presenter.onPostExecute((ArrayList<NotiInfo>) msg.getData().getSerializable("data"));
                        break;

                    default:
                        // Any code other than the two above only hides the progress bar.
                        showOrHideProgressBar(View.GONE);
                        break;
                }
            } catch (Exception e) {
                // Errors, including a failed cast, are printed and swallowed, so a bad message
                // leaves the screen unchanged.
                e.printStackTrace();
            }
            return false;
        }
    });


    /**
     * The AppItem is stored under "appInfoData", the key onCreate reads back, so it must be
     * Serializable.
     */
    public static DetailPkgFragment newInstance(final AppItem appInfo) {
        DetailPkgFragment fragment = new DetailPkgFragment();

        Bundle args = new Bundle();
        args.putSerializable("appInfoData", appInfo);
        fragment.setArguments(args);

        return fragment;
    }

    private void onBackClicked(final View v) {
        onCustomBackPressed();
    }

    private void onSelectAllChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (!buttonView.isPressed()) return; // setChecked from updateActionBar is no user choice
        // The selection is rebuilt from scratch. Checking adds every item of view type 0, and
        // unchecking leaves the selection empty. With three type-0 rows and one other row,
        // checking gives a count of 3.
        presenter.clearDeleteNotiInfos();
        for (NotiInfo notiInfo : adapter.getItems()) {
            if (notiInfo.getViewType() == 0) {
                if (isChecked) {
                    presenter.addDeleteNotiInfos(notiInfo.getNotiData());
                }
            }
        }

        // The adapter's own checked state is set separately and redrawn, so the rows match the
        // presenter's list.
        adapter.setCheckedAll(isChecked);
        adapter.notifyDataSetChanged();

        // The count is turned into a string with + "" before it fills the selected_count format.
        deleteTitle.setText(getString(R.string.selected_count, presenter.getDeleteListSize() + ""));
        toolbar.setSubtitle("");
    }

    private void onUndoClicked(final View v) {
        presenter.onClickSnackBarUndo();
    }

    private void updateActionBar() {
        // Skipped while the fragment is not added, because getActivity and getString need an
        // attached host.
        if (isAdded()) {
            boolean deleteMode = presenter.isDeleteMode();
            ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                // In delete mode the up arrow and home are hidden, and the delete header takes the
                // place of the title area.
                actionBar.setDisplayHomeAsUpEnabled(!deleteMode);
                actionBar.setDisplayShowHomeEnabled(!deleteMode);
                actionBar.setDisplayShowTitleEnabled(false);
                if (deleteMode) {
                    normalContainer.setVisibility(View.GONE);
                    deleteContainer.setVisibility(View.VISIBLE);
                    deleteTitle.setText(getString(R.string.selected_count, presenter.getDeleteListSize() + ""));
                    // The checkbox is looked up again from rootView. Its setChecked call does
                    // reach onSelectAllChanged, but that method returns early because the change
                    // did not come from a press.
                    actionBarCheckBox = rootView.findViewById(R.id.action_bar_check_box);
                    actionBarCheckBox.setChecked(presenter.actionBarIsChecked());
                } else {
                    normalContainer.setVisibility(View.VISIBLE);
                    deleteContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setupBannerAd() {
        // Uses rootView, so this must run after onCreateView has assigned it.
        LinearLayout adContainer = rootView.findViewById(R.id.banner_ad_container);
        if (getContext() != null) {
            // The banner manager is built with the lv1_banner resource string and handed to the
            // presenter, which loads the ad.
            presenter.setBannerAdManager(new BannerAdManager(getContext(), adContainer,
                    getContext().getResources().getString(R.string.lv1_banner)));
            presenter.loadAd();
        }
    }

    @Override
    public void dismissProgressDialog() {
        // Safe to call when no dialog was ever shown, or after it has already been dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    @PermissionRequest(0)
    public void exportTask() {
        // Without an activity there is nothing to check permissions against, so the export is not
        // started.
        if (getActivity() == null) {
            return;
        }
        try {
            boolean hasPermission = PermissionUtil.hasPermissions(getActivity(), Constants.PermissionConfig.storagePermissions());

            if (hasPermission) {
                // background에서 task 수행
                new ExportTask(presenter, appInfo.appName, progress -> postProgress(progress)).execute();
            } else {
                // Request code 0 is the value given in the PermissionRequest annotation on this
                // method.
                PermissionUtil.requestPermissions(getActivity(), 0, Constants.PermissionConfig.storagePermissions());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void goDetailTitleFragment(View view, final AppItem appInfo, final TitleInfo titleInfo) {
        if (getContext() != null) {
            Navigator.INSTANCE.goLv2(getContext(), new TitleArgs(appInfo, titleInfo, ""));
        }
    }

    @Override
    public void goExportApp(final Uri file) {
        // setIgnore(true) is called even when file is null; the export screen is opened only for a
        // non-null file.
        setIgnore(true);
        if (file != null && getActivity() != null) {
            AppExporter.goExportApp(getActivity(), file, EXPORT);
        }
    }

    @Override
    public void invalidateOption() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void loadNoti(boolean isNew) {
        // Each call starts its own thread, so the Handler's presenter calls happen in the order
        // the threads finish.
        new Thread(() -> loadNotiData(isNew)).start();
    }

    private void updateProgress(final int progress) {
        // The dialog exists only after showProgressDialog, so early progress updates are dropped.
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    private void postProgress(final int progress) {
        // The export goes on in the background after the screen is left; its progress then has
        // nowhere to show.
        Activity activity = getActivity();
        // The activity is read once and then used. ProgressDialog must be changed on the UI
        // thread, hence runOnUiThread.
        if (activity != null) activity.runOnUiThread(() -> updateProgress(progress));
    }

    /**
     * Runs off the main thread. The start message is sent before the blocking load, so the
     * progress bar is already up while presenter.loadNotiInfos reads data for appInfo.appId.
     */
    private void loadNotiData(final boolean isNew) {
        Message msg = messageHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putBoolean("isNew", isNew);
        msg.setData(data);
        msg.what = ON_PRE_EXECUTE;
        messageHandler.sendMessage(msg);

        // Reads through the presenter on this worker thread; the result reaches the UI only
        // through the Handler message below.
        final ArrayList<NotiInfo> list = presenter.loadNotiInfos(appInfo.appId);

        msg = messageHandler.obtainMessage();
        data = new Bundle();
        data.putSerializable("data", list);
        msg.setData(data);
        msg.what = ON_POST_EXECUTE;
        messageHandler.sendMessage(msg);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Only newInstance sets these arguments; without them appInfo stays null, and
            // onCreateView reads appInfo.appName.
            appInfo = (AppItem) getArguments().getSerializable("appInfoData");
        }
        Analytics.INSTANCE.screenLog(getActivity(), this.getClass().getSimpleName());
        // Two separate analytics calls record this screen: one with the class's simple name, one
        // with a fixed name.
        data.Analytics.getInstance(getActivity()).sendView("DetailPkgFragment");

        // FileManager and AppIconLoader are obtained through getInstance, and the icon loader is
        // given the same FileManager.
        dbHelper = FileManager.getInstance(getContext());
        appIconLoader = AppIconLoader.getInstance(getContext(), dbHelper);
        searchViewHelper = new SearchViewHandler("DetailPkgFragment", getActivity(), this);

        // The presenter gets its data, ad and config objects here. getActivity() must be non-null
        // at this point, because getApplicationContext is called on it.
        presenter = new DetailPresenterImpl(appInfo,
                dbHelper,
                new DetailDataSource(getActivity()),
                Injection.provideAdManager(getActivity(), "Lv1"),
                new AdConfig(getActivity().getApplicationContext()));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Menu inflation goes through the search helper, which wires the search view inside
        // menu_detail to this fragment's SearchCallback.
        searchViewHelper.createSearchView(R.menu.menu_detail, menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would not
        // be invoked.
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.fragment_detail_pkg, container, false);

        // The toolbar becomes the activity's support action bar, which updateActionBar later gets
        // through getSupportActionBar.
        toolbar = v.findViewById(R.id.toolbar);
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);

        normalContainer = toolbar.findViewById(R.id.normal_container);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);

        // The navigation arrow uses the same path as the back key, so in delete mode it leaves
        // that mode instead of closing.
        toolbar.setNavigationOnClickListener(v1 -> onBackClicked(v1));

        deleteContainer = toolbar.findViewById(R.id.delete_container);
        deleteTitle = toolbar.findViewById(R.id.delete_title);

        actionBarCheckBox = toolbar.findViewById(R.id.action_bar_check_box);
        // User taps on the select-all box rebuild the whole selection in onSelectAllChanged.
        actionBarCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSelectAllChanged(buttonView, isChecked));

        normalContainer = toolbar.findViewById(R.id.normal_container);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarLogo = toolbar.findViewById(R.id.toolbar_logo);

        toolbarTitle.setText(appInfo.appName);
        appIconLoader.loadAppIcon(appInfo, toolbarLogo);

        rootView = v;

        emptyLayout = v.findViewById(R.id.empty_layout);
        emptyText = v.findViewById(R.id.empty_text);
        recyclerView = v.findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        // The adapter holds the presenter, which is why the presenter is created in onCreate.
        adapter = new NotiAdapter(presenter, appInfo, getActivity());
        recyclerView.setAdapter(adapter);

        // Runs last, after rootView is set, because setupBannerAd looks up its container there.
        setupBannerAd();

        return rootView;
    }

    @Override
    public void onCustomBackPressed() {
        // Back in delete mode returns to normal mode and drops the selection; only back in normal
        // mode calls onFinish.
        if (presenter.isDeleteMode()) {
            presenter.setNormalMode();
            presenter.clearDeleteNotiInfos();
        } else {
            onFinish();
        }
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            // If the root view is still attached, all children of its parent are removed before
            // the view is destroyed.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) rootView.getParent()).removeAllViews();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (presenter != null) {
            // The presenter is told first; the null check covers a detach that happens before
            // onCreate has created it.
            presenter.onDetach();
        }
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_export:
                // Both menu actions are left to the presenter, which may show dialogs or switch
                // modes through the DetailView callbacks.
                presenter.onMenuExportClicked();
                return false;

            case R.id.action_delete_complete_mode:
                presenter.onMenuDeleteClicked();
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Logger.LOGI(TAG, "onPrepareOptionsMenu");
        boolean deleteMode = presenter.isDeleteMode();
        // Exactly one menu group is visible at a time. Because updateActionBar runs here,
        // invalidateOption is how a mode change reaches both the menu and the toolbar.
        menu.setGroupVisible(R.id.group_normal_mode, !deleteMode);
        menu.setGroupVisible(R.id.group_delete_mode, deleteMode);

        updateActionBar();
    }

    @Override
    public void onRefresh(RefreshEvent event) {
        // Only events that are not new refresh the notification bar.
        if (!event.isNew()) {
            refreshNotiBar();
        }

        // The lv0 flag is set for every event, even those for other apps.
        Constants.AppFlags.lv0 = true;
        // Only events for this screen's appId go on to the presenter.
        if (event.getAppId() == appInfo.appId) {
            presenter.onRefresh(event.getAppId(), event.getTitle(), event.isNew());
        }
    }

    @Override
    public void onRefreshBySubscription() {
        Logger.i("onRefreshBySubscription");
        loadNoti(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view is set again on every resume, before any reload.
        presenter.setView(this);

        // The list is reloaded when the adapter is empty or the lv1 flag is set; the flag is read
        // here but not reset.
        if (adapter.getItemCount() == 0 || Constants.AppFlags.lv1) {
            loadNoti(false);
        }
    }

    @Override
    public void onSearchClose() {
        presenter.onSearchClose();
    }

    @Override
    public void onSearchOpen() {
        presenter.onSearchOpen();
    }

    @Override
    public void onSuggestionClick(String keyword) {
        // The chosen suggestion is written into the search field, then used as the filter.
        searchViewHelper.setKeyword(keyword);
        presenter.filter(keyword);
    }

    @Override
    public void onTextChange(String newText) {

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSummit(String keyword) {
        // Both the helper and the presenter are checked for null before use.
        if (searchViewHelper != null) {
            searchViewHelper.setKeyword(keyword);
        }

        if (presenter != null) {
            presenter.filter(keyword);
        }
    }

    @Override
    public void runDeleteNotiDataTask() {
        // background에서 task 수행
        new DeleteNotiTask(presenter).execute();
    }

    @Override
    public void scrollToPosition(final int position) {
        // Out-of-range positions are ignored: with 5 items, position 5 does nothing and position 4
        // scrolls.
        if (adapter.getItemCount() > position) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void setEmptyView(int count, int id) {
        // A count of 0 shows the empty layout with the string whose resource id is given; any
        // other count hides it.
        if (count == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(getText(id));
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }


    public void setNormalMode() {
        presenter.setNormalMode();
    }

    @Override
    public void showOrHideProgressBar(final int visibilityState) {
        super.showOrHideProgressBar(visibilityState);
    }

    @Override
    public void showProgressDialog() {
        if (getActivity() != null) {
            // A new dialog replaces the field on each call. The horizontal style is what lets
            // updateProgress show a percentage bar.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }
    }

    @Override
    public void showSnackBar() {
        try {
            // Without a view there is no parent for the Snackbar, so no message is shown.
            if (getView() == null) {
                return;
            }
            final Snackbar snackBar = Snackbar.make(getView(),
                    getResources().getString(R.string.snack_bar_deleted), Snackbar.LENGTH_SHORT)
                    .setTextColor(Color.WHITE)
                    .setAction(getResources().getString(R.string.snack_bar_undo), v -> onUndoClicked(v));

            snackBar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(final Snackbar snackbar, final int event) {
                    super.onDismissed(snackbar, event);
                    // The Undo action is handled by onUndoClicked. Any other dismissal, such as a
                    // timeout or swipe, calls onDismissedSnackBar instead.
                    if (event != DISMISS_EVENT_ACTION) {
                        presenter.onDismissedSnackBar();
                    }
                }

                @Override
                public void onShown(final Snackbar snackbar) {
                    super.onShown(snackbar);
                }
            });

            snackBar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A static nested class keeps no link to the fragment. It holds only the presenter, which does
     * the delete off the main thread and then updates on the main thread in onPostExecute.
     */
    public static class DeleteNotiTask extends AsyncTask<Void, Void, Void> {
        private DetailPresenter presenter;

        DeleteNotiTask(DetailPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            presenter.doInBackgroundDeleteNotiTask();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            presenter.onPostExecuteDeleteNotiTask();
        }
    }

    /**
     * The presenter drives all three stages: onPrepareExportTask runs on the UI thread before the
     * work, onBackgroundExportTask runs on a worker thread with the progress callback, and
     * onPostExportTask receives the resulting Uri.
     */
    static class ExportTask extends AsyncTask<Void, Void, Uri> {
        private final DetailPresenter presenter;
        private final String appName;
        private final ExportCallback progressCallback;

        ExportTask(DetailPresenter presenter, String appName, ExportCallback progressCallback) {
            this.presenter = presenter;
            this.appName = appName;
            this.progressCallback = progressCallback;
        }


        @Override
        protected Uri doInBackground(Void... voids) {
            try {
                return presenter.onBackgroundExportTask(appName, progressCallback);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in the export is printed, and onPostExportTask then receives null.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Uri file) {
            super.onPostExecute(file);
            if (presenter != null) {
                presenter.onPostExportTask(file);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (presenter != null) {
                presenter.onPrepareExportTask();
            }
        }
    }
}
