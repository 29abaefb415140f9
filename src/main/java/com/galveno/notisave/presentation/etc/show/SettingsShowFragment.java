/*
 * Shows a searchable, refreshable list of AppItem rows with one switch that covers all apps, and
 * acts as a passive view for a SettingsPresenter. Search callbacks, taps on the all-apps row, and
 * back navigation are all forwarded to the presenter, which drives the screen back through the
 * SettingsShowView methods. Loading runs in SettingsLoadTask: onPreExecute asks the presenter to
 * show progress, doInBackground has the presenter build the list off the main thread, and
 * onPostExecute hands the list back to the presenter on the main thread. A load starts once when
 * the view is created and again on every swipe refresh.
 */
package com.galveno.notisave.presentation.etc.show;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import util.Analytics;
import cb.AppUtils;

import com.galveno.notisave.R;
import com.galveno.notisave.presentation.BaseActivity;
import com.galveno.notisave.presentation.SearchParentFragment;

import java.util.ArrayList;


import w8.AppItem;

public class SettingsShowFragment extends SearchParentFragment implements SettingsPresenter.SettingsShowView {
    public static final String TAG = "SettingsShowFragment";

    Switch allSwitch;
    private RecyclerView appRecyclerView;
    private AppListAdapter appListAdapter;
    private data.Analytics analyticsTracker;
    private SettingsPresenter presenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout headerLayout;
    private FrameLayout emptyLayout;
    private Toolbar toolbar;

    public SettingsShowFragment() {
        // Required empty public constructor.
    }

    public static SettingsShowFragment newInstance() {
        return new SettingsShowFragment();
    }

    /**
     * Guarded because swipeRefreshLayout is assigned only in onViewCreated, so a call that arrives
     * before the view exists does nothing.
     */
    @Override
    public void disableRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsTracker = data.Analytics.getInstance(getContext());
        analyticsTracker.sendTitleView("Drawer_settings_display_app_list");
        presenter = new SettingsPresenterImpl(this);
        presenter.setView(this);
        setHasOptionsMenu(true);
        Analytics.INSTANCE.screenLog(this.getActivity(),getClass().getSimpleName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_show, container, false);
    }

    @Override
    public void onCustomBackPressed() {
        // The presenter checks for changes before the fragment closes through onFinish; the
        // toolbar's navigation arrow also comes through here.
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
        // Picking a suggestion, submitting and typing all call presenter.filter, so each of them
        // filters the list in the same way.
        presenter.filter(query);
    }

    @Override
    public void onSummit(String query) {
        presenter.filter(query);
    }

    @Override
    public void onTextChange(String newText) {
        presenter.filter(newText);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyLayout = view.findViewById(R.id.empty_layout);
        headerLayout = view.findViewById(R.id.header);
        toolbar = view.findViewById(R.id.toolbar);
        ((BaseActivity)getActivity()).setSupportActionBar(toolbar);
        getActivity().setTitle(getString(R.string.settings_block_notifications));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsTracker.sendClick(AppUtils.getNameWithView(toolbar), TAG, "click");

                onCustomBackPressed();
            }
        });
        appRecyclerView = (RecyclerView) view.findViewById(R.id.app_recyclerview);
        // The adapter receives the presenter, so row interactions go straight to it rather than
        // through this fragment.
        appListAdapter = new AppListAdapter(getActivity(), presenter);
        appRecyclerView.setAdapter(appListAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        appRecyclerView.setLayoutManager(layoutManager);

        // This first load starts before allSwitch and swipeRefreshLayout are looked up, but
        // onPostExecute is posted to the main thread and cannot run until this method returns.
        // onPreExecute, by contrast, runs synchronously inside execute().
        SettingsLoadTask task = new SettingsLoadTask(presenter);
        task.execute();


        allSwitch = view.findViewById(R.id.all_switch);
        // The switch ignores touches, so taps land on the all_container row. The row passes the
        // switch's current checked state to the presenter. In this class the switch only changes
        // when setAllSwitch is called.
        allSwitch.setFocusable(false);
        allSwitch.setClickable(false);
        view.findViewById(R.id.all_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onAllAppsSwitchClicked(allSwitch.isChecked());
            }
        });
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // Each refresh starts a fresh task, because an AsyncTask instance can run only once;
        // disableRefresh stops the spinner afterwards.
        swipeRefreshLayout.setOnRefreshListener(() -> loadApps());
    }

    private void loadApps() {
        SettingsLoadTask task = new SettingsLoadTask(presenter);
        task.execute();
    }

    @Override
    public void setAllSwitch(boolean isAllSwitch) {
        allSwitch.setChecked(isAllSwitch);
    }

    @Override
    public void setVisibleEmptyView(int visibleEmptyView) {
        emptyLayout.setVisibility(visibleEmptyView);
    }

    @Override
    public void setVisibleHeader(int visible) {
        headerLayout.setVisibility(visible);
    }


    /**
     * Being static, the task holds a reference only to the presenter and not to the fragment or
     * its views.
     */
    static class SettingsLoadTask extends AsyncTask<Void, Void, ArrayList<AppItem>> {
        private final SettingsPresenter presenter;

        public SettingsLoadTask(SettingsPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        protected ArrayList<AppItem> doInBackground(Void... params) {
            return presenter.doInBackgroundSettingsTask();
        }

        @Override
        protected void onPostExecute(ArrayList<AppItem> appItemArrayList) {
            super.onPostExecute(appItemArrayList);
            if (presenter != null) {
                presenter.onPostExecuteSettingsTask(appItemArrayList);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            presenter.showOrHideProgressBar(View.VISIBLE);
        }
    }
}
