/*
 * Shows a searchable list of apps with a per-app switch and one master switch that applies to
 * every app. Each load runs in SettingsLoadTask: the presenter shows its progress bar, builds the
 * app list off the main thread from the select-all flag and the current master state, then gets
 * the items back on the main thread together with whether to show them. Search callbacks all pass
 * the query to presenter.filter. The presenter calls back through the SettingsSaveView methods to
 * set the master switch, title, header and empty view, and to stop the refresh spinner.
 */
package com.galveno.notisave.presentation.etc.save;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import util.Analytics;
import cb.AppUtils;
import logging.Logger;

import com.galveno.notisave.R;
import com.galveno.notisave.presentation.BaseActivity;
import com.galveno.notisave.presentation.SearchParentFragment;

import java.util.ArrayList;

import w8.AppItem;

public class SettingsSaveFragment extends SearchParentFragment implements SettingsSaveAdapter.SettingsSaveAdapterListener, SettingsSavePresenter.SettingsSaveView {

    public static final String TAG = "SettingsSaveFragment";

    private RecyclerView recyclerView;
    private data.Analytics tracker;
    private Toolbar toolbar;
    private SettingsSaveAdapter adapter;
    /**
     * Master switch. It is looked up after the first load task starts, but that task's result is
     * delivered on the main thread after onViewCreated returns, so the presenter can use the
     * switch from then on.
     */
    Switch allSwitch;
    /**
     * Mirrors the master switch's last reported state and is passed as currentlyChecked to each
     * load task.
     */
    boolean allChecked = false;
    /**
     * Set only by a silent setAllSwitch call, and cleared by the next listener event, so it
     * swallows exactly one switch event.
     */
    private boolean ignoreSwitchEvent;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SettingsSavePresenter presenter;
    private LinearLayout headerLayout;
    private FrameLayout emptyLayout;


    private void onNavigateUpClicked(View v) {
        data.Analytics.getInstance(getActivity()).sendClick(AppUtils.getNameWithView(toolbar), TAG, "click");
        onCustomBackPressed();
    }

    /**
     * A user toggle reloads with selectAll true and results hidden. Example: setAllSwitch(true,
     * true) while allChecked is false sets the flag, setChecked fires this listener, allChecked
     * becomes true, no task starts, and the flag is cleared.
     */
    private void onAllSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.LOGI(TAG, isChecked + "/" + ignoreSwitchEvent);
        allChecked = isChecked;
        if (!ignoreSwitchEvent) new SettingsLoadTask(presenter, adapter, true, allChecked, false).execute();
        ignoreSwitchEvent = false;
    }

    /**
     * Reloads without select-all and with results shown; the spinner is stopped only when the
     * presenter calls disableRefresh.
     */
    private void onRefreshTriggered() {
        new SettingsLoadTask(presenter, adapter, false, allChecked, true).execute();
    }

    public static SettingsSaveFragment newInstance() {
        return new SettingsSaveFragment();
    }

    /**
     * The layout is assigned in onViewCreated, so a call that comes before that is ignored.
     */
    @Override
    public void disableRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClickSwitch(int position, boolean isChecked) {
        adapter.onClickSwitch(position,isChecked);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = data.Analytics.getInstance(getContext());
        tracker.sendTitleView("Drawer_settings_save_app_list");

        presenter = new SettingsSavePresenterImpl(this);
        presenter.setView(this);

        setHasOptionsMenu(true);

        Analytics.INSTANCE.screenLog(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_save, container, false);
    }

    @Override
    public void onCustomBackPressed() {
        presenter.isChanged();
        onFinish();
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
    public void onSuggestionClick(String query) {
        presenter.filter(query);
    }

    @Override
    public void onSummit(String query) {
        presenter.filter(query);
    }

    @Override
    public void onTextChange(String query) {
        presenter.filter(query);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyLayout = view.findViewById(R.id.empty_layout);
        headerLayout = view.findViewById(R.id.header);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        getActivity().setTitle(getString(R.string.settings_save));
        toolbar.setNavigationOnClickListener(v -> onNavigateUpClicked(v));

        recyclerView = (RecyclerView) view.findViewById(R.id.app_recyclerview);
        // The adapter takes the presenter, which onCreate built, so the adapter must be created
        // after onCreate.
        adapter = new SettingsSaveAdapter(getActivity(), presenter, this);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        // The first load runs with allChecked still false and before the master switch listener is
        // attached.
        new SettingsLoadTask(presenter, adapter, false, allChecked, true).execute();

        allSwitch = (Switch) view.findViewById(R.id.all_switch);
        allSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAllSwitchChanged(buttonView, isChecked));


        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(() -> onRefreshTriggered());
    }

    @Override
    public void setAllSwitch(boolean checked, boolean silent) {
        if (allChecked != checked) {
            // a silent change skips the reload normally started by the switch listener
            if (silent) ignoreSwitchEvent = true;
            allSwitch.setChecked(checked);
        }
    }

    @Override
    public void setToolbarTitle(String title) {
        // A null or empty title falls back to the default screen title.
        if (toolbar != null) toolbar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.settings_save) : title);
    }

    @Override
    public void setVisibleEmptyView(int visible) {
        emptyLayout.setVisibility(visible);
    }

    @Override
    public void setVisibleHeader(int visible) {
        headerLayout.setVisibility(visible);
    }

    /**
     * Static, so it holds only the presenter and adapter, not the fragment; each run is a separate
     * instance because an AsyncTask executes once.
     */
    static class SettingsLoadTask extends AsyncTask<Void, Void, ArrayList<AppItem>> {

        private final SettingsSavePresenter presenter;
        private final SettingsSaveAdapter adapter;
        private boolean selectAll;
        private boolean showResults;
        private boolean currentlyChecked;

        public SettingsLoadTask(SettingsSavePresenter presenter, SettingsSaveAdapter adapter, boolean selectAll, boolean currentlyChecked, boolean showResults) {
            this.presenter = presenter;
            this.adapter = adapter;
            this.selectAll = selectAll;
            this.currentlyChecked = currentlyChecked;
            this.showResults = showResults;
        }

        @Override
        protected ArrayList<AppItem> doInBackground(Void... voids) {
            // Runs on a worker thread, so the presenter must not touch views while building this
            // list.
            return presenter.doInBackgroundSettingsTask(selectAll, currentlyChecked);
        }

        @Override
        protected void onPostExecute(ArrayList<AppItem> items) {
            super.onPostExecute(items);

            // Runs on the main thread; showResults tells the presenter whether to display the
            // loaded items.
            if (presenter != null) presenter.onPostExecuteSettingsTask(items, showResults);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the progress bar is visible for
            // the whole load.
            presenter.showOrHideProgressBar(View.VISIBLE);
        }
    }
}
