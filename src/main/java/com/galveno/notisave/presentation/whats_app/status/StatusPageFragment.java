/*
 * Lists an app's media files in a `RecyclerView`, with tab "Now" reading the "WhatsApp" base
 * directory and tab "Saved" reading "Notisave". The fragment is the view for `StatusPresenter`,
 * which owns edit mode, selection, delete/undo and paging and calls back into the methods here.
 * Loading runs in `LoadItemsTask`, which calls `presenter.loadAutoSavedItems` off the main thread
 * and hands the result to `presenter.onPostExecute`. The required order is: `onCreate` builds the
 * presenter and inits it with the app id; `onCreateView` builds views once and caches `rootView`;
 * `onResume` attaches the view and reloads when the list is empty or `shouldRefresh` is set;
 * `onPause` cancels a running load.
 */
package com.galveno.notisave.presentation.whats_app.status;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.AppExporter;
import util.Injection;
import util.Analytics;
import cb.AppUtils;
import logging.Logger;
import util.Navigator;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.galveno.notisave.R;
import com.galveno.notisave.presentation.BaseActivity;
import com.galveno.notisave.presentation.BaseFragment;

import java.util.ArrayList;

import n8.AppIconLoader;
import pref.PrefManager;

import viewer.WhatsAppViewerArgs;

import data.WhatsAppFileSource;

import w8.AppItem;
import w8.WhatsAppMedia;

public class StatusPageFragment extends BaseFragment implements StatusPresenter.StatusView {

  public static final String ARG_APP_INFO = "appInfoData";
  public static final int LOAD_LIMIT = 10;
  public static final String TAG = "StatusPageFragment";
  /**
   * Static, so one flag covers every instance. When it is true, `onResume` reloads even a list
   * that already has items.
   */
  public static boolean shouldRefresh;
  private AppItem appInfo;
  private StatusAdapter adapter;
  private RelativeLayout introContainer;
  private LinearLayoutManager layoutManager;
  private AppIconLoader imageManager;
  /**
   * Holds the most recently started load so that `onPause` can cancel it.
   */
  private AsyncTask loadTask;
  private RecyclerView recyclerView;

  /**
   * Caches the first inflated view. Later `onCreateView` calls inflate a layout but return this
   * one, so the adapter, tabs and listeners survive a view rebuild.
   */
  private View rootView;
  protected Toolbar toolbar;
  protected ImageView logoImage;
  protected TextView titleText;
  private ImageView closeButton;
  private TabLayout tabLayout;
  /**
   * Position of the chosen tab: 0 is "Now" (WhatsApp) and 1 is "Saved" (Notisave).
   * `onPrepareOptionsMenu` uses it to pick menu groups.
   */
  private int selectedTab;
  private RelativeLayout normalContainer;
  private StatusPresenter presenter;

  /**
   * Sets the presenter's base directory before loading, so that later reads of `getBaseDirectory`
   * (viewer navigation, `onResume` reloads) match the tab. A null item makes it a fresh load.
   */
  TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
    @Override public void onTabSelected(TabLayout.Tab tab) {
      Logger.LOGI("onTabSelected", "position : " + tab.getPosition() + "/" + tab.getText());
      selectedTab = tab.getPosition();
      if (selectedTab == 0) {
        presenter.setBaseDirectory("WhatsApp");
        loadAutoSavedItems(null, "WhatsApp");
      } else {
        presenter.setBaseDirectory("Notisave");
        loadAutoSavedItems(null, "Notisave");
      }
    }

    @Override public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override public void onTabReselected(TabLayout.Tab tab) {

    }
  };


  /**
   * Kept as a field so `setSelectAllCheckBox` can detach it and put it back around a programmatic
   * check change.
   */
  private CompoundButton.OnCheckedChangeListener checkedListener =
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          presenter.onSelectAllChecked(isChecked);
        }
      };

  /**
   * A null `isSelectAll` leaves the checkbox state untouched; only the texts are always set.
   */
  private static void bindToolbarInfo(TextView textView, TextView subTextView, CheckBox checkbox,
      String title, String subTitle, Boolean isSelectAll) {
    textView.setText(title);
    subTextView.setText(subTitle);
    if (isSelectAll != null) {
      checkbox.setChecked(isSelectAll);
    }
  }

  private void onBackClicked(View v) {
    // Guards against clicks that arrive after the fragment has been detached, when the activity
    // and analytics context are gone.
    if (!isAdded()) {
      return;
    }

    data.Analytics.getInstance(getBaseActivity())
        .sendClick(AppUtils.getNameWithView(toolbar), TAG, "click");
    onFinish();
  }

  private void onUndoClicked(View v) {
    presenter.onUndoClicked();
  }

  private void openFile(WhatsAppMedia item) {
    if (getBaseActivity() == null) return;
    AppExporter.start(getBaseActivity(), AppUtils.getUri(getContext(), item.getFilePath()), item.getFileType());
  }

  /**
   * Static, so the task holds the presenter but not the fragment. A null item marks a fresh load:
   * only then is `presenter.onPreExecute` called, and `onPostExecute` reports false; with an item
   * it reports true. A cancelled task skips `onPostExecute`, as `AsyncTask` does.
   */
  private static class LoadItemsTask extends AsyncTask<Void, Void, ArrayList<WhatsAppMedia>> {
    private final StatusPresenter presenter;
    private final WhatsAppMedia item;
    private final String baseDirectory;

    LoadItemsTask(StatusPresenter presenter, WhatsAppMedia item, String baseDirectory) {
      this.presenter = presenter;
      this.item = item;
      this.baseDirectory = baseDirectory;
    }

    @Override
    protected ArrayList<WhatsAppMedia> doInBackground(Void... voids) {
      return presenter.loadAutoSavedItems(item, baseDirectory);
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();

      if (item == null) {
        presenter.onPreExecute();
      }
    }

    @Override protected void onPostExecute(ArrayList<WhatsAppMedia> items) {
      super.onPostExecute(items);
      presenter.onPostExecute(items, item != null);
    }
  }

  /**
   * In edit mode the home and up buttons are disabled. In both modes the title is hidden and the
   * custom view is enabled, since the toolbar content comes from custom views.
   */
  private void configureActionBar(ActionBar actionBar, boolean isEditMode) {
    actionBar.setHomeButtonEnabled(!isEditMode);
    actionBar.setDisplayHomeAsUpEnabled(!isEditMode);
    actionBar.setDisplayShowHomeEnabled(!isEditMode);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
  }

  public static StatusPageFragment newInstance(AppItem appItem) {
    StatusPageFragment fragment = new StatusPageFragment();
    Bundle args = new Bundle();
    args.putSerializable(ARG_APP_INFO, appItem);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Inflates a fresh delete-mode bar each time, and the presenter fills the title, subtitle and
   * select-all state through a callback. The checkbox listener is attached only after binding, so
   * the initial `setChecked` does not call `presenter.onSelectAllChecked`.
   */
  private void showDeleteModeToolbar(ActionBar actionBar) {
    LayoutInflater inflater = (LayoutInflater) actionBar.getThemedContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    normalContainer.setVisibility(View.GONE);

    View v = inflater.inflate(R.layout.toolbar_autosave_delete_mode, null);
    TextView textView = (TextView) v.findViewById(R.id.toolbar_title);
    TextView subTextView = (TextView) v.findViewById(R.id.sub_title);
    CheckBox checkbox = (CheckBox) v.findViewById(R.id.action_bar_check_box);

    presenter.onToolbarInfo(
        (title, subTitle, isSelectAll) -> bindToolbarInfo(textView, subTextView, checkbox, title,
            subTitle, isSelectAll));
    checkbox.setOnCheckedChangeListener(checkedListener);
    actionBar.setCustomView(v);
  }

  /**
   * Clears any delete-mode custom view, then restores the back arrow, the app name and the icon
   * from `appInfo`.
   */
  private void showNormalToolbar(ActionBar actionBar) {
    actionBar.setCustomView(null);
    normalContainer.setVisibility(View.VISIBLE);

    toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
    toolbar.setNavigationOnClickListener(this::onBackClicked);

    titleText.setText(appInfo.appName);
    imageManager.loadAppIcon(appInfo, logoImage);
  }

  private void updateToolbarMode(ActionBar actionBar, boolean isEditMode) {
    if (isEditMode) {
      showDeleteModeToolbar(actionBar);
    } else {
      showNormalToolbar(actionBar);
    }
  }

  @Override public void doIntroAnim(boolean animate) {
    introContainer.setVisibility(animate ? View.VISIBLE : View.GONE);
  }

  @Override public void executeExternalApp(WhatsAppMedia item) {
    // Only TYPE_OTHER is opened in an external app; other types are ignored here.
    if (item.getViewType() == WhatsAppFileSource.TYPE_OTHER) {
      openFile(item);
    }
  }

  /**
   * Passes the current base directory so the viewer reads from the same folder as the list.
   */
  @Override public void goAutoSaveLoadFragment(View view, WhatsAppMedia item) {
    if (getContext() != null) {
      Navigator.INSTANCE.goWhatsAppViewer(getContext(),
          new WhatsAppViewerArgs(item, presenter.getBaseDirectory()));
    }
  }

  @Override public void invalidateOption() {
    if (getBaseActivity() != null) getBaseActivity().invalidateOptionsMenu();
  }

  @Override public void loadAutoSavedItems(WhatsAppMedia item, String baseDirectory) {
    // Each call starts a new task and replaces the stored reference.
    loadTask = new LoadItemsTask(presenter, item, baseDirectory).execute();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      appInfo = (AppItem) getArguments().getSerializable(ARG_APP_INFO);
    }

    setHasOptionsMenu(true);

    imageManager = Injection.provideImageManager(getContext());

    // The presenter starts on "WhatsApp", matching tab 0, which `TabLayout` selects first.
    presenter =
        new StatusPresenterImpl(Injection.provideWhatsAppManager(getContext()),
            Injection.provideFileManager(getContext()), PrefManager.getInstance(getContext()),
            "WhatsApp", Injection.provideAdManager(getContext(), "Lv0"));
    presenter.initStatus(appInfo.appId);
    Analytics.INSTANCE.screenLog(getBaseActivity(), getClass().getSimpleName());
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_whats_app, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View createdView =
        inflater.inflate(R.layout.fragment_detail_status_page, container, false);
    Logger.LOGI("StatusPageFragment", "onCreateView");

    // Only the first call wires views; later calls return the cached `rootView` unchanged.
    if (rootView == null) {
      rootView = createdView;

      toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
      normalContainer = (RelativeLayout) toolbar.findViewById(R.id.normal_container);
      titleText = (TextView) rootView.findViewById(R.id.toolbar_title);
      logoImage = (ImageView) rootView.findViewById(R.id.toolbar_logo);
      introContainer = (RelativeLayout) rootView.findViewById(R.id.intro_container);
      closeButton = (ImageView) rootView.findViewById(R.id.close);
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          presenter.onIntroCloseClicked();
        }
      });
      tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
      tabLayout.addTab(tabLayout.newTab().setText("Now"));
      tabLayout.addTab(tabLayout.newTab().setText("Saved"));
      tabLayout.addOnTabSelectedListener(tabListener);
      recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
      layoutManager = new LinearLayoutManager(getBaseActivity());
      recyclerView.setLayoutManager(layoutManager);
      adapter = new StatusAdapter(presenter, getContext());
      recyclerView.setAdapter(adapter);
      recyclerView.addItemDecoration(new SpacingItemDecoration(3, 12, false));
      // After each scroll, reports the last fully visible position so the presenter can decide
      // whether to load more. This is skipped while `RecyclerView` computes layout, because
      // adapter updates are not allowed during layout.
      recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          int position = layoutManager.findLastCompletelyVisibleItemPosition();
          if (!recyclerView.isComputingLayout()) {
            presenter.readMore(position);
          }
        }
      });
    }

    ((BaseActivity) getBaseActivity()).setSupportActionBar(toolbar);

    return rootView;
  }

  @Override public void onCustomBackPressed() {
    presenter.onCustomBackPressed();
  }

  /**
   * Returning false after the presenter acts leaves the event unconsumed, so other handlers can
   * still see it.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_delete:
        presenter.onMenuDeleteClicked();
        return false;
      case R.id.action_save:
        presenter.onMenuSaveClicked();
        return false;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override public void onPause() {
    super.onPause();
    try {
      // Only a `RUNNING` task is cancelled, and `cancel(true)` may interrupt its background
      // thread; a task still `PENDING` is left as is.
      if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
        loadTask.cancel(true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs whenever the presenter calls `invalidateOption`, and also refreshes the toolbar mode.
   * `tab` inverts `selectedTab`, so `tab == 0` means the Saved tab. For example, with
   * `selectedTab` 0 in edit mode, `tab` is 1: the delete group is hidden and the save group is
   * shown. With `selectedTab` 1 in edit mode, delete shows and save hides. Outside edit mode both
   * groups are hidden.
   */
  @Override public void onPrepareOptionsMenu(Menu menu) {
    Logger.LOGI("StatusPageFragment", "onPrepareOptionsMenu");
    boolean isEditMode = presenter.isEditMode();
    int tab = selectedTab == 0 ? 1 : 0;
    menu.setGroupVisible(R.id.group_delete_mode, isEditMode && tab == 0);
    menu.setGroupVisible(R.id.group_save_mode, !isEditMode || tab == 0 ?false : true);
    Logger.LOGI("StatusPageFragment", "isEditMode" + isEditMode);
    setToolbarMode(isEditMode);
    super.onPrepareOptionsMenu(menu);
  }

  @Override public void onResume() {
    super.onResume();
    Logger.LOGI("StatusPageFragment", "onResume");
    // The view is re-attached on every resume, before anything that may call back into it.
    presenter.setmView(this);
    presenter.setIntroView();
    // `adapter` exists once `onCreateView` has run. Re-selecting the current tab only fires
    // `onTabReselected`, which is empty, so this does not start a second load.
    if ((adapter != null && adapter.getItemCount() == 0) || shouldRefresh) {
      loadAutoSavedItems(null, presenter.getBaseDirectory());
      TabLayout.Tab tab = tabLayout.getTabAt(selectedTab);
      if(tab != null) {
        tab.select();
      }
    }
  }

  @Override public void popBackStack() {
    onFinish();
  }

  @Override public void setProgressBar(int show) {
    showOrHideProgressBar(show);
  }

  /**
   * Detaching the listener first keeps this programmatic change from calling
   * `presenter.onSelectAllChecked` back. Any level that is missing (activity, action bar, custom
   * view, box) makes this a no-op.
   */
  @Override public void setSelectAllCheckBox(boolean isChecked) {
    if(getBaseActivity() != null) {
      ActionBar actionBar = ((BaseActivity) getBaseActivity()).getSupportActionBar();
      if (actionBar != null) {
        View v = actionBar.getCustomView();
        if (v != null) {
          CheckBox checkBox = (CheckBox) v.findViewById(R.id.action_bar_check_box);
          if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(isChecked);
            checkBox.setOnCheckedChangeListener(checkedListener);
          }
        }
      }
    }
  }

  @Override public void setTabEnabled(boolean enable) {
    // Treats the tab strip as the `TabLayout`'s first child, a `LinearLayout` holding one view per
    // tab. Making those views unclickable blocks tab switching.
    LinearLayout linearLayout = (LinearLayout)tabLayout.getChildAt(0);
    linearLayout.setEnabled(enable);
    for(int i=0;i<linearLayout.getChildCount();i++){
      linearLayout.getChildAt(i).setClickable(enable);
    }

  }

  /**
   * Called from `onPrepareOptionsMenu`. Any exception during the toolbar switch is printed and
   * swallowed, so menu preparation still completes.
   */
  public void setToolbarMode(boolean isEditMode) {
    try {
      if (getBaseActivity() != null) {
        final ActionBar actionBar = ((BaseActivity) getBaseActivity()).getSupportActionBar();
        if (actionBar != null) {
          configureActionBar(actionBar, isEditMode);
          updateToolbarMode(actionBar, isEditMode);
        } else {
          Logger.LOGI("StatusPageFragment", "setToolbarMode actionBar null");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Works only while the delete-mode custom view is shown; in normal mode the custom view is null
   * and nothing changes.
   */
  @Override public void setToolbarText(String count) {
    if (getBaseActivity() != null) {
      ActionBar actionBar = ((BaseActivity) getBaseActivity()).getSupportActionBar();
      if (actionBar != null && actionBar.getCustomView() != null) {
        TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.toolbar_title);
        if (textView != null) {
          textView.setText(getString(R.string.selected_count, count));
        }
      }
    }
  }

  @Override public void setToolbarText(String title, String subTitle) {
    if (getBaseActivity() != null) {
      ActionBar actionBar = ((BaseActivity) getBaseActivity()).getSupportActionBar();
      if (actionBar != null) {
        View actionBarView = actionBar.getCustomView();
        if (actionBarView != null) {
          TextView textView = (TextView) actionBarView.findViewById(R.id.toolbar_title);
          if (textView != null) {
            textView.setText(title);
          }
          TextView subTextView = (TextView) actionBarView.findViewById(R.id.sub_title);
          if(subTextView != null) {
            subTextView.setText(subTitle);
          }
        }
      }
    }
  }

  /**
   * Converts each file path to a `Uri` and shares them all in one call.
   */
  @Override public void shareItems(ArrayList<WhatsAppMedia> items) {
    ArrayList<Uri> itemsToShare = new ArrayList<>();
    for (WhatsAppMedia item : items) {
      itemsToShare.add(AppUtils.getUri(getContext(), item.getFilePath()));
    }
    AppExporter.startMultiple(getBaseActivity(), itemsToShare);
  }

  @Override public void showSnackBar() {
    try {
      View view = getView();
      if (view == null) {
        return;
      }

      Snackbar snackbar =
          Snackbar.make(getView(), getResources().getString(R.string.snack_bar_deleted),
              Snackbar.LENGTH_SHORT);
      snackbar.setTextColor(Color.WHITE);
      // The undo action calls `presenter.onUndoClicked`. Every other dismissal (timeout, swipe,
      // replacement) calls `presenter.onDismissedSnackBar`, so the presenter hears exactly one of
      // the two outcomes.
      snackbar.setAction(getResources().getString(R.string.snack_bar_undo), this::onUndoClicked);
      snackbar.addCallback(new Snackbar.Callback() {
        @Override public void onDismissed(Snackbar snackbar, int event) {
          super.onDismissed(snackbar, event);

          if (event != DISMISS_EVENT_ACTION) {
            presenter.onDismissedSnackBar();
          }
        }

        @Override public void onShown(Snackbar snackbar) {
          super.onShown(snackbar);
        }
      });

      snackbar.show();
    }  catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void smoothScrollToPosition(int position) {
    // Used by the presenter to move the list.
    recyclerView.smoothScrollToPosition(position);
  }
}
