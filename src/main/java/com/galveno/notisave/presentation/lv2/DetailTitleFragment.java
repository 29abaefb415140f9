/*
 * Shows the notifications saved for one title of one app as a list laid out from the bottom up,
 * with a toolbar, search, a multi-select delete mode, a reply bar and a banner ad. Most decisions
 * are passed to a DetailTitlePresenter that onCreate builds from the TitleArgs given to
 * newInstance. Loading runs through LoadNotisTask: the presenter prepares the list off the UI
 * thread, then calls back view methods such as setEmptyView, scrollToPosition or showSnackBar. The
 * keyboard height reported by KeyboardHeightHelper resizes the list; the observer is attached in
 * onResume and detached in onPause, which also cancels a running load. Edit mode lives in the
 * presenter, and invalidateOption makes onPrepareOptionsMenu swap the menu groups and toolbar
 * containers to match it.
 */
package com.galveno.notisave.presentation.lv2;

import static logging.Logger.i;
import static cb.AppUtils.dpToPx;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import ads.BannerAdManager;
import titleargs.TitleArgs;
import config.AdConfig;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.snackbar.Snackbar;
import com.galveno.notisave.R;
import com.galveno.notisave.presentation.BaseActivity;
import com.galveno.notisave.presentation.RefreshParentFragment;

import n8.AppIconLoader;
import n8.FileManager;
import data.NotiRepository;
import event.RefreshEvent;
import fullscreen.FullScreenArgs;

import java.util.ArrayList;

import keyboard.KeyboardHeightHelper;
import keyboard.KeyboardHeightObserver;
import search.SearchListener;
import search.SearchViewHandler;
import settings.SettingsStore;

import w8.AppItem;
import model.NotiInfo;
import model.NotiModel;

import util.Injection;
import util.Analytics;
import util.Constants.AppFlags;
import util.AppExecutors;
import util.AppExporter;
import cb.AppUtils;
import logging.Logger;
import util.Navigator;

public class DetailTitleFragment extends RefreshParentFragment implements
		SearchListener.SearchCallback, DetailTitlePresenter.DetailTitleView, KeyboardHeightObserver {

  public final static String ARG = "ARG";
  public static final String TAG = "DetailTitleFragment";
  public static final int PAGE_LIMIT = 50;
  private NotiModel noti;
  private AppIconLoader appIconLoader;
  private FileManager fileManager;
  private RequestManager glideManager;
  private NotiAdapter adapter;
  private AppItem app;
  private Toolbar toolbar;
  private CheckBox actionBarCheckBox;
  private TextView deleteTitle;
  private ConstraintLayout deleteContainer;
  private BackPressEditText replyEditText;
  private LinearLayoutManager layoutManager;
  private RelativeLayout normalContainer;
  protected TextView toolbarTitle;
  protected ImageView toolbarLogo;
  private RecyclerView recyclerView;
  private DetailTitlePresenter presenter;
  private boolean isScrolling = false;
  private View rootView;
  private ConstraintLayout searchArrowView;
  private View chatDivider;
  private ImageView replySendButton;
  private boolean shouldScrollToFirst;
  private LinearLayout replyLayout;
  private ImageView upButton;
  private ImageView downButton;
  private AsyncTask loadTask;
  private TextView emptyText;
  private View emptyLayout;
  private KeyboardHeightHelper keyboardHeightHelper;
  private boolean isRecyclerHeightSet;
  /**
   * Fallback keyboard height until onKeyboardHeightChanged reports a real nonzero value;
   * adjustRecyclerHeight subtracts it from the screen height.
   */
  private int keyboardHeight = dpToPx(280);
  private SearchViewHandler searchHelper;
  private boolean ignoreBackPress;
  /**
   * Holds the row position last passed to goFullScreenFragment; -1 until then.
   */
  private int fullScreenPosition = -1;

  InputMethodManager inputMethodManager;
  private LinearLayout bannerAdContainer;

  /**
   * The text is trimmed before the check, so a reply made only of spaces never reaches the
   * presenter.
   */
  private void onReplyClicked(View v) {
		String body = replyEditText.getText().toString().trim();
		if (!TextUtils.isEmpty(body)) {
			presenter.replyMessage(body);
		}
	}

  /**
   * Posted from onCreateView so the helper starts only once the root view is attached to a window.
   */
  private void startKeyboardObserver() {
		keyboardHeightHelper.start();
	}

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	// Shrinks the list so it fits above the keyboard and the reply bar
	private void adjustRecyclerHeight() {
		int screenHeight = AppUtils.getScreenHeight(getContext());
		// Screen height minus the keyboard and fixed toolbar and reply space (168dp + 50dp, less
		// 16dp). At one pixel per dp, a 2000px screen with an 800px keyboard gives 2000 - 800 -
		// 168 + 16 - 50 = 998px.
		int newRecyclerHeight = screenHeight - keyboardHeight - dpToPx(168) + dpToPx(16) - dpToPx(50);
		setRecyclerViewHeight(newRecyclerHeight);
	}


	private void postScrollToPosition(final int position) {
		// The scroll is queued on the view's message queue, so it runs after any pending layout
		// pass.
		recyclerView.post(() -> scrollRecyclerTo(position));
	}

	private void scrollRecyclerTo(int position) {
		recyclerView.scrollToPosition(position);
	}

	private void setRecyclerViewHeight(int height) {
		try {
		  // The flag is raised for both fixed heights and WRAP_CONTENT. onKeyboardHeightChanged
		  // then ignores later nonzero heights until a zero height clears it.
		  isRecyclerHeightSet = true;

			ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
			params.height = height;
			recyclerView.setLayoutParams(params);

			// WRAP_CONTENT restores the normal layout and adds 166dp of bottom padding. A fixed
			// height drops the padding and jumps to position 0, which sits at the bottom edge
			// because the layout is reversed.
			if( height == ConstraintLayout.LayoutParams.WRAP_CONTENT) {
				i("setRecyclerViewHeight WRAP_CONTENT %s", height);
				recyclerView.setPadding( 0,0 , 0, dpToPx(116) + dpToPx(50));
			} else {
				i("setRecyclerViewHeight else %s", height);
				recyclerView.setPadding( 0,0 , 0, 0);
				recyclerView.scrollToPosition(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no subtitle the notification's own icon is shown, tinted by its background colour
	 * (MULTIPLY) unless it is a large icon, whose colours are kept by clearing the filter. With a
	 * subtitle the app icon is shown instead.
	 */
	private void updateToolbarIcon() {
		if (TextUtils.isEmpty(noti.subTitle)) {
			appIconLoader.loadNotiIcon(app, noti, toolbarLogo);
			if (!noti.isLargeIcon) {
				toolbarLogo.setColorFilter(noti.backGroundColor, PorterDuff.Mode.MULTIPLY);
			} else {
				toolbarLogo.setColorFilter(null);
			}
		} else {
			appIconLoader.loadAppIcon(app, toolbarLogo);
		}
	}

	/**
	 * Needs rootView, so it is called from onCreateView after inflation. Without a context no ad
	 * manager is set and no ad is loaded.
	 */
	private void setupBannerAd() {
		bannerAdContainer = rootView.findViewById(R.id.banner_ad_container);
		if (getContext() != null) {
			presenter.setBannerAdManager(new BannerAdManager(getContext(), bannerAdContainer,
					getContext().getResources().getString(R.string.lv2_banner)));
			presenter.loadAd();
		}
	}

	/**
	 * The only place that stores TitleArgs under ARG. onCreate reads them back, and without them
	 * presenter, app and noti stay unset for the view-building code.
	 */
	public static DetailTitleFragment newInstance(TitleArgs args) {
		DetailTitleFragment f = new DetailTitleFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ARG, args);
		f.setArguments(bundle);
		return f;
	}

	private void onUpClicked(View v) {
		presenter.onClickUpDown(true);
	}

	private void onDownClicked(View v) {
		presenter.onClickUpDown(false);
	}

	private void onNavigationClicked(View v) {
		i("setNavigationOnClickListener");
		onCustomBackPressed();
	}

	private void onCheckedAllChanged(CompoundButton buttonView, boolean isChecked) {
		if (!buttonView.isPressed()) return; // setChecked from onPrepareOptionsMenu is no user choice
		// Rebuilds the selection from scratch: checking selects every adapter item, unchecking
		// leaves it empty. With 12 rows the label then reads 12 or 0.
		presenter.clearDeleteNotiInfos();
		for (NotiModel item : adapter.getItems()
				) {
			if (isChecked) {
				presenter.addDeleteNotiInfos(item);
			}
		}
		adapter.setCheckedAll(isChecked);
		adapter.notifyDataSetChanged();
		deleteTitle.setText(getString(R.string.selected_count, "" + presenter.deleteListSize()));
	}

	private void setRecyclerWrapContent() {
		setRecyclerViewHeight(ConstraintLayout.LayoutParams.WRAP_CONTENT);
	}

	private void onReplyFocusChanged(View v, boolean hasFocus) {
		i("setOnFocusChangeListener %s", hasFocus);

		if (hasFocus) {
			// If user is at top of list and there are more than two
			// messages allow recyclerView to resize with keyboard
			shouldScrollToFirst =
					layoutManager.findFirstCompletelyVisibleItemPosition() == 0
							&& adapter.getItemCount() > 2;
			// The window token goes to the presenter so it can later hide the keyboard for this
			// field.
			presenter.setEditTextToken(replyEditText.getWindowToken());

		} else {
			presenter.hideSoftKeyboard(inputMethodManager);
			// Posted so the list returns to WRAP_CONTENT after the focus change and keyboard hide
			// have been handled.
			recyclerView.post( () -> setRecyclerWrapContent());

		}
	}

	// Back key while typing only clears focus; the following back press is ignored
	private void onReplyKeyImeChanged(int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			// The flag is consumed and reset by onCustomBackPressed, which then skips leaving edit
			// mode or closing the screen once.
			ignoreBackPress = true;
			replyEditText.clearFocus();
		}
	}

	@Override public void clearEditText() {
		replyEditText.setText("");
	}

	@Override public void clearFocusEditText() {
		replyEditText.clearFocus();
	}

	@Override
	public void goFullScreenFragment(int position, String token, NotiInfo noti) {
		// Stored before navigating; the full-screen view opens only while a context is available.
		this.fullScreenPosition = position;
		if( getContext() != null) {
			Navigator.INSTANCE.goFullScreen(getContext(), new FullScreenArgs(token, noti));
		}
	}

	@Override public void goHelpPage(View v) {
		if( getContext() != null) {
			Navigator.INSTANCE.goHelpPage(getContext());
		}
	}

	@Override public void goOtherApp(final String localPath) {
		try {

			// Called before the system export is started for the file's URI and MIME type. Any
			// failure is only printed.
			setIgnore(true);
			Uri uri = AppUtils.getUri(getContext(), localPath);
			AppExporter.start(getActivity(), uri, AppUtils.getMimeType(uri));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override public void initSearch(String query) {
		searchHelper.setQuery(query);
	}

	@Override public void invalidateOption() {
		if (getActivity() != null) {
			getActivity().invalidateOptionsMenu();
		}
	}

	/**
	 * A static nested class that holds only the presenter and plain arguments, not the fragment.
	 * The stages run in order: presenter.onPreExecute on the UI thread, presenter.doInBackground
	 * on a worker thread, then presenter.onPostExecute back on the UI thread. When cancelled by
	 * onPause, AsyncTask skips onPostExecute.
	 */
	static class LoadNotisTask extends AsyncTask<Void, Void, ArrayList<NotiModel>> {
		private final DetailTitlePresenter presenter;
		private final boolean isRefresh;
		private final AppItem app;
		private final NotiModel noti;
		private final boolean isSearching;
		private final boolean isResetList;
		private final NotiModel targetNoti;
		private final boolean isClearList;

		LoadNotisTask(DetailTitlePresenter presenter,
				boolean isRefresh, AppItem app, NotiModel noti, boolean isSearching, boolean isResetList, NotiModel targetNoti, boolean isClearList) {
			this.presenter = presenter;
			this.isRefresh = isRefresh;
			this.app = app;
			this.noti = noti;
			this.isSearching = isSearching;
			this.isResetList = isResetList;
			this.targetNoti = targetNoti;
			this.isClearList = isClearList;

		}

		@Override
		protected ArrayList<NotiModel> doInBackground(Void... voids) {
			try {
				if( presenter != null) {
					return presenter.doInBackground(isResetList, app, noti, targetNoti, isSearching, isClearList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached on an exception or with no presenter: null leaves the rows shown as they are.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<NotiModel> list) {
			super.onPostExecute(list);

			if( presenter != null) {
				// The third argument tells the presenter whether this load was aimed at a
				// particular target row.
				presenter.onPostExecute(isRefresh, isSearching, targetNoti != null, list);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if( presenter != null) {
				presenter.onPreExecute();
			}
		}

	}

	@Override public void loadNotis(NotiModel targetNoti, boolean isSearching){

		// A targeted load never refreshes, resets or clears the list; the presenter decides from
		// targetNoti and isSearching what to load.
		loadTask = new LoadNotisTask(presenter, false, app, noti, isSearching, false, targetNoti, false)
				.execute();

	}

	@Override public void loadNotis(boolean isRefresh) {
		// Search mode follows whether the presenter holds a query. The list is reset on refresh or
		// when the adapter is empty, so loadNotis(false) with 0 rows still loads from the start.
		loadTask = new LoadNotisTask(presenter,
				isRefresh, app, noti, !TextUtils.isEmpty(presenter.getQuery()), isRefresh || adapter.getItemCount() == 0, null, false).execute();
	}

	@Override public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Everything the screen needs is built only when arguments exist, so the fragment must
		// come from newInstance.
		if (getArguments() != null) {
			TitleArgs args = (TitleArgs)getArguments().getSerializable(ARG);
			this.app = args.getApp();
			this.noti = args.getNoti();
			this.inputMethodManager = (InputMethodManager)getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			searchHelper = new SearchViewHandler(TAG, getActivity(), this);
			// Logs which app name and title the user opened.
			data.Analytics.getInstance(getActivity()).sendTwoParameter("ReadMessage_app", app.appName, noti.title);

			setHasOptionsMenu(true);

			fileManager = FileManager.getInstance(getContext());
			appIconLoader = AppIconLoader.getInstance(getContext(), fileManager);
			// The presenter receives this fragment as its view, plus the data sources, settings
			// and ad helpers, and the search keyword carried in the args as its starting query.
			presenter = new DetailTitlePresenterImpl(getActivity(), this,
					new NotiDataSource(getActivity()),
					NotiRepository.getInstance(getActivity()),
					fileManager, new AppExecutors(), args.getSearchKeyword(), new AdConfig(getActivity().getApplicationContext()), SettingsStore.getInstance(getContext()),
					Injection.provideAdManager(getActivity(), "Lv1"));
			Analytics.INSTANCE.screenLog(getActivity(), getClass().getSimpleName());

			glideManager = Glide.with(getContext());

			keyboardHeightHelper = new KeyboardHeightHelper(getActivity());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		i("onCreateOptionsMenu");
		searchHelper.createSearchView(R.menu.menu_detail_title, menu, inflater);
		// Puts the presenter's current query back into the freshly built search view, so the
		// search text survives menu rebuilds.
		searchHelper.setQuery(presenter.getQuery());
	}

	@Nullable @Override public View onCreateView(LayoutInflater inflater,
	  @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_detail_title, container, false);
		chatDivider = rootView.findViewById(R.id.line);
		searchArrowView = rootView.findViewById(R.id.search_arrow_view);

		upButton = rootView.findViewById(R.id.up);
		upButton.setOnClickListener(this::onUpClicked);
		downButton = rootView.findViewById(R.id.down);
		downButton.setOnClickListener(this::onDownClicked);
		replyLayout = rootView.findViewById(R.id.reply_layout);
		replySendButton = rootView.findViewById(R.id.reply_send_btn);
		replyEditText = rootView.findViewById(R.id.reply_edit_text);
		emptyLayout = rootView.findViewById(R.id.empty_layout);
		emptyText = rootView.findViewById(R.id.empty_text);
		recyclerView = rootView.findViewById(R.id.recycler_view);
		toolbar = rootView.findViewById(R.id.toolbar);
		((BaseActivity)getActivity()).setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
		toolbar.setNavigationOnClickListener(this::onNavigationClicked);
		deleteContainer = toolbar.findViewById(R.id.delete_container);
		deleteTitle = toolbar.findViewById(R.id.delete_title);
		actionBarCheckBox = toolbar.findViewById(R.id.action_bar_check_box);
		actionBarCheckBox.setOnCheckedChangeListener(this::onCheckedAllChanged);
		setupBannerAd();

		normalContainer = toolbar.findViewById(R.id.normal_container);
		toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
		toolbarLogo = toolbar.findViewById(R.id.toolbar_logo);
		// For one specific package name the raw title is shown; every other app shows the group
		// title.
		toolbarTitle.setText("jp.naver.line.android".equals(noti.packageName)?noti.title:noti.getGroupTitle());
		updateToolbarIcon();

		// Recyclerview
		layoutManager = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, true);
		layoutManager.setOrientation(LinearLayout.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new NotiAdapter(getActivity(), presenter, app, inputMethodManager, glideManager);
		recyclerView.setAdapter(adapter);
		((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Any state other than idle (dragging or settling) counts as scrolling; both
				// listeners below read this flag.
				isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;

			}

			@Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				i("findFirstCompletelyVisibleItemPosition" + layoutManager.findFirstCompletelyVisibleItemPosition());
				i("findLastCompletelyVisibleItemPosition" + layoutManager.findLastCompletelyVisibleItemPosition());
				i("item Count : " + (adapter.getItemCount() - 1));

				// Without a query, more rows load only when the last item becomes fully visible
				// during an active scroll. During a search, reaching the last item asks for more
				// with true and reaching the first item asks with false.
				if( TextUtils.isEmpty(presenter.getQuery())) {
					if( isScrolling && layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
						presenter.readMore(true);
					}
				} else {
					if( layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
						presenter.readMore(true);
					} else if( !TextUtils.isEmpty(presenter.getQuery())
							&& layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {

						presenter.readMore(false);
					}
				}

			}
		});


		// Don't Hide KeyBoard when scrolling
		recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
				try {
					// A tap that ends while the list is not scrolling hides the keyboard.
					// Returning false never steals the touch, so rows still get their clicks.
					if (!isScrolling && event.getAction() == MotionEvent.ACTION_UP) {
						presenter.hideSoftKeyboard(inputMethodManager);
					}
				} catch (IllegalArgumentException ie) {
					ie.printStackTrace();
				}
				return false;
			}

			@Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {

			}

			@Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

			}
		});

		replyEditText.setOnFocusChangeListener(this::onReplyFocusChanged);
		replyEditText.setKeyImeChangeListener(this::onReplyKeyImeChanged);
		replyEditText.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override public void afterTextChanged(Editable s) {
			}
		});

		replySendButton.setOnClickListener(this::onReplyClicked);

    // Deferred until the root view is attached, then the keyboard height helper is started.
    rootView.post(() -> startKeyboardObserver());

		return rootView;
	}

	@Override public void onCustomBackPressed() {

		// When the flag was set by the keyboard back key, this press does nothing. The flag is
		// cleared on every call either way.
		if( !ignoreBackPress) {
			if (presenter.isEditMode()) {
				// Leaving edit mode drops the selection, unchecks all rows and rebuilds the menu,
				// instead of closing the screen.
				presenter.setEditMode(false);
				presenter.clearDeleteNotiInfos();
				adapter.setCheckedAll(false);
				invalidateOption();
				adapter.notifyDataSetChanged();
			} else {
				onFinish();
			}
		}
		ignoreBackPress = false;
	}

  @Override public void onDestroy() {
		// Cached files are cleared before the fragment's own teardown; the keyboard helper is
		// closed last.
		presenter.clearCacheFile();
		super.onDestroy();
		keyboardHeightHelper.close();
	}

	@Override public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onKeyboardHeightChanged(int height, int orientation) {

		String orientationString = orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";
		// Only the first nonzero height after the flag is cleared is stored and used. A zero
		// height means the keyboard is gone and re-arms the flag for the next show.
		if( height != 0) {
			if( !isRecyclerHeightSet) {
				keyboardHeight = height;
				i("linearLayoutManager.findFirstCompletelyVisibleItemPosition() in pixels: " + shouldScrollToFirst);
				i("onKeyboardHeightChanged in pixels: " + height + " " + orientationString + "this.view.getHeight()" + rootView.getHeight());
				i("recyclerView.getHeight() - keyboardHeight in pixels: " + (rootView.getHeight()- keyboardHeight));
				// The list is resized only when focus was gained at the bottom of a list with more
				// than two rows.
				if( shouldScrollToFirst) {
					recyclerView.post( () -> adjustRecyclerHeight());
				}
			}
		} else {
			isRecyclerHeightSet = false;
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_delete_complete_mode:
				presenter.onMenuDeleteClicked();
				return true;
			case R.id.action_content_copy:
				presenter.onCopyButtonClicked();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onPause() {
		super.onPause();
		try {
			keyboardHeightHelper.setKeyboardHeightObserver(null);
			// Only a running load is cancelled, with interruption allowed. Together with removing
			// the observer, this stops callbacks while the screen is paused.
			if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadTask.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override public void onPrepareOptionsMenu(Menu menu) {
		try {
			if (getActivity() == null) return;
			// The presenter's edit mode decides which menu group, home button and toolbar
			// container are visible.
			boolean isEditMode = presenter.isEditMode();
			menu.setGroupVisible(R.id.group_normal_mode, !isEditMode);
			menu.setGroupVisible(R.id.group_delete_mode, isEditMode);
			androidx.appcompat.app.ActionBar actionBar = ((BaseActivity)getActivity()).getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(!isEditMode);
				actionBar.setDisplayShowHomeEnabled(!isEditMode);
				actionBar.setDisplayShowTitleEnabled(false);
				if (isEditMode) {
					normalContainer.setVisibility(View.GONE);
					deleteContainer.setVisibility(View.VISIBLE);
					deleteTitle.setText(getString(R.string.selected_count, "" + presenter.deleteListSize()));
					// Setting the checkbox here is not a press, so onCheckedAllChanged ignores it.
					actionBarCheckBox.setChecked(presenter.actionBarIsChecked());
				} else {
					normalContainer.setVisibility(View.VISIBLE);
					deleteContainer.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override public void onRefresh(RefreshEvent refreshEvent) {
		// lv0 is raised on every event and lv1 only for an event from this app. The presenter
		// refreshes only when both the app id and devTitle match this screen.
		AppFlags.lv0 = true;
		// The notification bar is refreshed only for events that are not marked as new.
		if( !refreshEvent.isNew()) {
			refreshNotiBar();
		}
		if (app.appId == refreshEvent.getAppId()) {
			AppFlags.lv1 = true;
			if (noti.devTitle.equals(refreshEvent.getTitle())) {
				presenter.onRefresh(refreshEvent.getAppId(), refreshEvent.getTitle(),
						refreshEvent.isNew());
			}
		}
	}

	@Override public void onRefreshBySubscription() {
		i("onRefreshBySubscription");
		loadNotis(false);
	}

	@Override public void onResume() {
		super.onResume();

		keyboardHeightHelper.setKeyboardHeightObserver(this);
		// Reloads when the lv2 flag is set (as a refresh) or when nothing has been loaded yet.
		if (AppFlags.lv2 || adapter.getItemCount() == 0) {
			loadNotis(AppFlags.lv2);
		}
	}

	@Override public void onSearchClose() {
		i("onSearchClose");
		presenter.onSearchClose();
	}

	@Override public void onSearchOpen() {
		presenter.onSearchOpen();
	}

	@Override public void onSuggestionClick(String s) {
		presenter.filter(s);
	}

	@Override public void onSummit(String s) {
		presenter.filter(s);
	}

	@Override public void onTextChange(String s) {
	}


	/**
	 * Deletion work runs off the UI thread through the presenter, and the presenter's follow-up
	 * runs on the UI thread after it.
	 */
	static public class DeleteNotiTask extends AsyncTask<Void, Void, Void> {
		private DetailTitlePresenter presenter;

		DeleteNotiTask(DetailTitlePresenter presenter) {
			this.presenter = presenter;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			if (presenter != null) {
				presenter.doInBackgroundDeleteNotiTask();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (presenter != null) {
				presenter.onPostExecuteDeleteNotiTask();
			}
		}
	}

	@Override
	public void runDeleteNotiDataTask() {
		new DeleteNotiTask(presenter).execute();
	}

	@Override public void scrollToPosition(int position) {
		Logger.LOGI(TAG, "adapter.getItemCount()" + adapter.getItemCount());
		Logger.LOGI(TAG, "scrollToPosition" + position);

		int size = adapter.getItemCount();
		// Positions outside the list are ignored: with 10 rows, position 10 does nothing. Valid
		// ones scroll after a 300ms delay and one more queued post.
		if (size > position) {
			recyclerView.postDelayed(() -> postScrollToPosition(position), 300);
		}
	}

	@Override public void setEmptyView(boolean hasData) {
		// Skipped while the fragment is not attached, since getText needs its resources.
		if (isAdded()) {
			if (!hasData) {
				emptyLayout.setVisibility(View.VISIBLE);
				emptyText.setText(getText(R.string.detail_title_empty));
			} else {
				emptyLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override public void setRecyclerviewScrollToPos(int position) {
		recyclerView.smoothScrollToPosition(position);
	}

	@Override public void setTaskView(boolean isTaskRun) {
		if (isTaskRun) {
			showOrHideProgressBar(View.VISIBLE);
		} else {
			showOrHideProgressBar(View.GONE);
		}
	}

	@Override public void setVisibleSearchArrowView(int visibility) {
		i("setVisibleSearchArrowView" + visibility);
		chatDivider.setVisibility(visibility);
		searchArrowView.setVisibility(visibility);
	}

	@Override public void share(String shareNotiItemFilePath) {
		try {
			setIgnore(true);
			Logger.LOGI("picturePath", shareNotiItemFilePath);
			if (getActivity() != null) {
				Uri uri = AppUtils.getUri(getContext(), shareNotiItemFilePath);
				AppExporter.share(getActivity(), uri, AppUtils.getMimeType(uri));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override public void showEmptyView() {
		// Unlike setEmptyView, this only ever shows the empty layout, and only when the adapter
		// has no rows.
		if (adapter.getItemCount() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			emptyText.setText(getContext().getText(R.string.detail_title_empty));
		}
	}

	@Override public void showOrHideChatView(boolean isChatMode) {
		if (isChatMode) {
			chatDivider.setVisibility(View.VISIBLE);
			replyLayout.setVisibility(View.VISIBLE);
		} else {
			chatDivider.setVisibility(View.GONE);
			replyLayout.setVisibility(View.GONE);
		}
	}

	@Override public void showSnackBar() {
		try {
			if (getView() == null) return;
			Snackbar.make(getView(), getResources().getString(R.string.snack_bar_deleted),
					Snackbar.LENGTH_SHORT)
					.setTextColor(Color.WHITE)
					.setAction(getResources().getString(R.string.snack_bar_undo), new View.OnClickListener() {
						@Override public void onClick(View v) {
							presenter.onClickSnackBarUndo();
						}
					})
					.addCallback(new Snackbar.Callback() {
						@Override public void onDismissed(Snackbar snackbar, int event) {
							super.onDismissed(snackbar, event);
							// Exactly one presenter call follows each snackbar: pressing undo
							// dismisses it with DISMISS_EVENT_ACTION, so onDismissedSnackBar runs
							// only for timeout, swipe or replacement.
							if (event != DISMISS_EVENT_ACTION) {
								presenter.onDismissedSnackBar();
							}
						}

						@Override public void onShown(Snackbar snackbar) {
							super.onShown(snackbar);
						}
					})
					.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override public void showSnackBarWithCopy() {
		// Skipped when the fragment has no view, since a Snackbar needs one to attach to.
		if (getView() == null) return;
		Snackbar.make(getView(), getString(R.string.snack_bar_copy_message),
				Snackbar.LENGTH_SHORT)
				.setTextColor(Color.WHITE)
				.show();
	}

	@Override public void showToast(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
