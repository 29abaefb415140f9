/*
 * Builds the screen that lists apps for one category and lets the user toggle them one by one or
 * all at once through a header switch. The category id and tab number come from the fragment
 * arguments and go to the presenter and its model in onCreate. Data loads through IconLoadTask: it
 * starts when the view is created, on swipe-to-refresh, and when the presenter asks for every item
 * to be set. The presenter calls back through the AddAppView methods to set the all switch, show
 * or hide the header and empty views, and stop the refresh spinner. Search text typed in the
 * parent fragment is passed straight to presenter.filter.
 */
package com.galveno.notisave.presentation.add_app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cb.AppUtils;
import util.Analytics;

import com.galveno.notisave.R;
import com.galveno.notisave.presentation.BaseActivity;
import com.galveno.notisave.presentation.SearchParentFragment;


import w8.AppItem;

import java.util.ArrayList;

public class AddAppFragment extends SearchParentFragment implements AddAppPresenter.AddAppView {
  public static final String TAG = "AddAppFragment";
  private int categoryId;
  private int tabNum;
  public static final String CURRENT_CATEGORY_ID = "categoryId";
  public static final String TAB_NUM = "tabNum";
  private data.Analytics analyticsTracker;
  private Switch allSwitch;
  private SwipeRefreshLayout swipeRefreshLayout;
  private LinearLayout header;
  private FrameLayout emptyLayout;
  private Toolbar toolbar;
  private RecyclerView recyclerView;
  private AddAppPresenter presenter;
  private AddAppAdapter adapter;

  @Override
  public void onCustomBackPressed() {
    onFinish();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments, categoryId and tabNum stay at 0 and are still passed to the model and
    // presenter below.
    if (getArguments() != null) {
      categoryId = getArguments().getInt(CURRENT_CATEGORY_ID);
      tabNum = getArguments().getInt(TAB_NUM);
    }
    setHasOptionsMenu(true);

    analyticsTracker = data.Analytics.getInstance(getActivity());
    analyticsTracker.sendTitleView("Drawer_settings_editgroup_app_list");

    // The presenter must exist before onViewCreated, because the adapter and the first
    // IconLoadTask are both built from it.
    presenter = new AddAppPresenterImpl(new AddAppModel(getActivity(), tabNum), categoryId);
    presenter.setView(this);

    Analytics.INSTANCE.screenLog(getActivity(), getClass().getSimpleName());
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }


  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_add_app, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    header = view.findViewById(R.id.header);
    emptyLayout = view.findViewById(R.id.empty_layout);
    toolbar = view.findViewById(R.id.fr_toolbar);
    ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(view1 -> onBackClick(view1));

    allSwitch = view.findViewById(R.id.is_all_switch);

    recyclerView = view.findViewById(R.id.add_app_list);
    adapter = new AddAppAdapter(getActivity(), presenter);
    recyclerView.setAdapter(adapter);

    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(),
        LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);

    swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
    swipeRefreshLayout.setOnRefreshListener(() -> startIconLoad());

    // The first load starts as soon as the views are bound; a null allChecked asks for a plain
    // load with no bulk change.
    new IconLoadTask(presenter, categoryId, null).execute();
  }

  private void onBackClick(View view) {
    analyticsTracker.sendClick(AppUtils.getNameWithView(toolbar), TAG, "click");
    onFinish();
  }

  private void startIconLoad() {
    new IconLoadTask(presenter, categoryId, null).execute();
  }

  private void onAllCheckChanged(CompoundButton buttonView, boolean isChecked) {
    // only react to changes made by the user, not to setChecked calls
    if (buttonView.isPressed()) {
      presenter.onClickAllCheckBox(isChecked);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  public static AddAppFragment newInstance(int categoryId, int tabNum) {
    AddAppFragment fragment = new AddAppFragment();
    Bundle args = new Bundle();
    args.putInt(CURRENT_CATEGORY_ID, categoryId);
    args.putInt(TAB_NUM, tabNum);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void setAllCheckbox(boolean isAllChecked) {
    // The state is set before the listener is attached. Even on later calls, isPressed in
    // onAllCheckChanged filters out this programmatic change, so it does not loop back into the
    // presenter.
    allSwitch.setChecked(isAllChecked);
    allSwitch.setOnCheckedChangeListener((compoundButton, b) -> onAllCheckChanged(compoundButton, b));
  }

  @Override
  public void setAllOfCheckBoxItems(boolean isChecked) {
    // Reloads the list with the chosen value so the presenter can apply it to all items off the
    // main thread.
    new IconLoadTask(presenter, categoryId, isChecked).execute();
  }

  @Override
  public void setVisibleEmptyView(int visible) {
    emptyLayout.setVisibility(visible);
  }

  @Override
  public void setVisibleHeader(int visible) {
    header.setVisibility(visible);
  }

  @Override
  public void showOrHideProgressbar(int show) {
    showOrHideProgressBar(show);
  }

  @Override
  public void disableRefresh() {
    // The null check covers calls that arrive before onViewCreated has bound the refresh layout.
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  /**
   * A static task that holds only the presenter and the category id, not the fragment. The work
   * and its result both go through the presenter.
   */
  static class IconLoadTask extends AsyncTask<Void, Void, ArrayList<AppItem>> {
    private int categoryId;
    private AddAppPresenter presenter;
    /**
     * Null means a plain reload; true or false means the all switch was changed. The value reaches
     * the presenter unchanged.
     */
    private Boolean allChecked;

    IconLoadTask(AddAppPresenter presenter, int categoryId, Boolean isChecked) {
      this.presenter = presenter;
      this.categoryId = categoryId;
      this.allChecked = isChecked;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // The progress bar is shown on the main thread before the background work starts.
      // onCancelled(ArrayList) hides it again.
      presenter.showOrHideProgressbar(View.VISIBLE);
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
    }

    @Override
    protected ArrayList<AppItem> doInBackground(Void... voids) {
      // Any failure in the background load is printed and turned into an empty list, so
      // onPostExecute still runs with a non-null result.
      try {
        return presenter.doInBackgroundLoadIconTask(categoryId, allChecked);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return new ArrayList<>();
    }

    @Override
    protected void onCancelled(ArrayList<AppItem> appItems) {
      super.onCancelled(appItems);
      presenter.showOrHideProgressbar(View.GONE);
    }

    @Override
    protected void onPostExecute(ArrayList<AppItem> appItems) {
      super.onPostExecute(appItems);
      if (presenter != null) {
        presenter.onPostExecuteLoadIconTask(appItems, categoryId);
      }
    }
  }

  @Override
  public void onSuggestionClick(String data) {
    presenter.filter(data);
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
  public void onSearchClose() {
    presenter.onSearchClose();
  }
}
