/*
 * Shows the category's notification list along with an optional web page, which replaces the list
 * while the list is empty. Like the sibling page, it registers with a MainPagePresenter in
 * onCreate and loads notifications through a static background task. This task also calls the
 * presenter before it starts, tears down ads on a successful refresh, and makes an extra
 * onNewPostExecute call. The fragment registers with the MainPresenter as its new-tab view and
 * animates the floating button from list and web scrolling. Each load clears the shared unread
 * flag; becoming visible while that flag is set reloads the list.
 */
package com.galveno.notisave.presentation.lv0.notice.page;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import util.Constants;

import com.galveno.notisave.R;
import com.galveno.notisave.presentation.lv0.notice.MainPresenter;
import com.galveno.notisave.third_party.web.WebManager;
import com.galveno.notisave.third_party.web.WebManagerImpl;
import com.galveno.notisave.third_party.web.util.Callback;

import java.util.ArrayList;

import ga.SwipeItemCallback;
import logging.Logger;

/**
 * A main fragment containing the list.
 */

public class MainPageNewFragment extends MainParentPageFragment  implements MainPresenter.MainTabView, MainPagePresenter.NewPageView {
    private FrameLayout adContainer;
    private WebManager webManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created in super.onCreate, so registration has to follow that call.
        if (pagePresenter != null)
            pagePresenter.setNewPageView(this);
    }

    public static MainPageNewFragment newInstance(int categoryId, String categoryName) {
        MainPageNewFragment fragment = new MainPageNewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category_id", categoryId);
        bundle.putString("category_name", categoryName);
        fragment.setArguments(bundle);
        return fragment;
    }

    private View emptyLayout;
    private SwipeRefreshLayout webSwipeRefresh;
    private WebView webView;
    private LinearLayout textContainer;

    /**
     * Static for the same reason as the other load tasks. Any exception in the background step
     * gives null, and the list and ads already shown then stay.
     */
    private static class LoadNewNotisTask extends AsyncTask<Void, Void, ArrayList<w8.NotiItem>> {

        private final MainPagePresenter presenter;
        private final int categoryId;
        private final int lastAppId;
        private final int appId;
        private final boolean refresh;

        LoadNewNotisTask(MainPagePresenter presenter, int categoryId, int lastAppId, int appId, boolean refresh) {
            this.presenter = presenter;
            this.categoryId = categoryId;
            this.lastAppId = lastAppId;
            this.appId = appId;
            this.refresh = refresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the presenter can prepare before
            // the background work starts.
            presenter.onPreExecute();
        }

        protected ArrayList<w8.NotiItem> doInBackground(Void... args) {
            try {
                // The argument order is refresh, categoryId, lastAppId, appId.
                return presenter.doInBackground(refresh, categoryId, lastAppId, appId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(final ArrayList<w8.NotiItem> notiList) {

            if (presenter != null) {
                // Ads are torn down before onPostExecute lays out a refreshed list. Paging loads,
                // where refresh is false, keep them.
                if (refresh && notiList != null) {
                    presenter.onDestroyAds();
                }
                presenter.onPostExecute(refresh, appId, lastAppId, notiList);
                // onNewPostExecute gets the same list after the common handling, null included.
                presenter.onNewPostExecute(appId, lastAppId, notiList);
            }
        }
    }

    @Override
    public void loadNotis(boolean refresh, int lastAppId, int appId) {

        Logger.LOGI("MAINTEST", "MainPageNewFragment" + categoryId + " lastAppId" + lastAppId + "appId" + appId);
        if (isAdded() && pagePresenter != null) {
            // The flag is cleared before the load starts, so setUserVisibleHint reloads only if
            // something sets it again.
            Constants.AppFlags.unread = false;
            new LoadNewNotisTask(pagePresenter, categoryId, lastAppId, appId, refresh).execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // rootView must be assigned before super.onCreateView(), which reads it.
            rootView = inflater.inflate(R.layout.fragment_main_new_page, container, false);
            super.onCreateView();

            textContainer = rootView.findViewById(R.id.text_container);

            emptyLayout = rootView.findViewById(R.id.empty_layout);

            // setupWebViews calls presenter.shouldShowNews() with no null check, so setPresenter
            // must have run first; otherwise the exception lands in the catch below.
            setupWebViews(rootView);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    updateTopState();

                    // Only scrolling while the user is dragging animates the button. Upward
                    // scrolling (dy < 0) passes true.
                    if (presenter != null && dy != 0) {
                        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                            presenter.doFabAnim(dy < 0);
                        }
                    }
                    postTopCheck();
                }
            });

            // This needs pageParentAdapter, which super.onCreateView() has just created.
            ItemTouchHelper.Callback callback = new SwipeItemCallback(presenter, pageParentAdapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);

            loadNotis(false, 0, -1);
        } catch (Exception e) {
            // Any failure while building the view finishes the host activity. It then returns the
            // base Fragment view, which is null for a Fragment built without a layout id.
            e.printStackTrace();
            if (getActivity() != null) {
                getActivity().finish();
            }
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    private void setupWebViews(View rootView) {
        webSwipeRefresh = rootView.findViewById(R.id.web_swipe_refresh_layout);
        webView = rootView.findViewById(R.id.web_view);

        adContainer = rootView.findViewById(R.id.ad_container);

        // When news is off, webManager stays null, and start, readAll and the web listeners are
        // never set up.
        if (presenter.shouldShowNews()) {
            // View.setOnScrollChangeListener exists only from API 23, hence the M check.
            if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        translateTextContainer(v, scrollX, scrollY, oldScrollX, oldScrollY);
                    }
                });
            }
            if (webView != null && webSwipeRefresh != null && getContext() != null && getActivity() != null) {
                webManager = new WebManagerImpl(webView, webSwipeRefresh, null, getActivity(), new Callback.EmptyView<Boolean>() {
                    @Override
                    public void onDataLoaded(Boolean data) {
                        // Only a true value changes the layout; false or null leave the list
                        // showing.
                        showWebView(data);
                    }

                    @Override
                    public void onPageFinish() {
                        // When the web page reports it is finished, the page is hidden and the
                        // list shows again.
                        webView.setVisibility(View.GONE);
                        webSwipeRefresh.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onScrollEvent(boolean isHidden) {
                        if (presenter != null) {
                            // The page's hidden state is passed straight through as the button
                            // animation flag.
                            presenter.doFabAnim(isHidden);
                        }
                    }
                });
            }

            if (webView != null) {
                // A fully transparent background lets the layout behind the page show through.
                webView.setBackgroundColor(0x00000000);
            }
        }
    }

    private void showWebView(Boolean data) {
        // Checking for null first avoids unboxing a null Boolean.
        if (data != null && data) {
            swipeRefresh.setVisibility(View.GONE);
            webSwipeRefresh.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    private void translateTextContainer(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // setY places the container absolutely, so it follows the page up. For example, a scrollY
        // of 120 puts the container at y = -120. Horizontal scroll is ignored.
        textContainer.setY(-scrollY);
    }

    @Override
    public void setPresenter(MainPresenter presenter) {
        super.setPresenter(presenter);
        if (presenter != null) {
            // Registers this page as the MainPresenter's new-tab view, so that presenter can reach
            // the web and empty-layout methods below.
            presenter.setMainNewTabView(this);
        }
    }

    @Override
    public void setResultView(boolean result) {
        // super stops the refresh spinner and clears the adapter's loading state first.
        super.setResultView(result);
        Logger.i("New setResultView");
        // The layout is reset to the list view before checking whether the list is empty.
        emptyLayout.setVisibility(View.GONE);

        swipeRefresh.setVisibility(View.VISIBLE);

        // An empty list shows the text and empty layout but keeps the web area hidden; showWebView
        // reveals it only once the page reports loaded data.
        if (pageParentAdapter.getMainItemCount() == 0) {
            textContainer.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);

            webSwipeRefresh.setVisibility(View.GONE);
            if (presenter.shouldShowNews()) {
                // Loading the page also requires API 24 or higher.
                if (webManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String URL = "https://media.example/readAll/?v=1.2.0";
                    webManager.start(URL);
                }
            }
        }

        if (presenter != null) {
            // The floating button is re-enabled after every result, empty or not.
            presenter.setFabEnabled(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The list reloads on becoming visible only while the unread flag is set; loadNotis
            // clears it.
            if (Constants.AppFlags.unread) {
                loadNotis(false, 0, -1);
            }
            if (presenter != null && presenter.getView() != null) {
                presenter.setFabEnabled(true);
            }
        }
    }

    @Override
    public void setVisibleEmptyLayout(int visibility) {
        emptyLayout.setVisibility(visibility);
    }

    @Override
    public boolean isVisibleWebView() {
        // False when the layout has no web view, as well as when the web view is hidden.
        return webView != null && webView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClickFabForWeb() {
        if (webManager != null) {
            // Does nothing when news is off, because webManager is then null.
            webManager.readAll();
        }
    }
}
