/*
 * Holds the list setup shared by the notification pages. onCreate reads the category from the
 * arguments and creates the page presenter. onCreateView() then wires a pull-to-refresh layout, a
 * linear RecyclerView and a PageParentAdapter into the root view a subclass has already inflated.
 * Subclasses supply loadNotis, which this class calls for pull-to-refresh, for paging near the end
 * of the list, and when a pending update meets a visible page. Subclass scroll listeners call
 * updateTopState, which allows pull-to-refresh only at the top, and postTopCheck, which checks for
 * paging after layout.
 */
package com.galveno.notisave.presentation.lv0.notice.page;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.snackbar.Snackbar;
import com.galveno.notisave.Notisave;
import com.galveno.notisave.R;
import com.galveno.notisave.presentation.lv0.notice.MainPresenter;

import java.util.List;

import cb.AppUtils;
import ga.SpaceItemDecoration;
import logging.Logger;

/**
 * A main fragment containing the list.
 */
public abstract class MainParentPageFragment extends Fragment implements MainPagePresenter.ParentPageView {

    protected View rootView;
    protected LinearLayoutManager layoutManager;
    protected int categoryId;
    protected String categoryName;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefresh;
    private RequestManager glideManager;
    public PageParentAdapter pageParentAdapter;
    protected MainPresenter presenter;
    /**
     * Static, so one flag is shared by every page; the first page to become visible with an
     * adapter consumes it.
     */
    public static boolean isShowUpdate = false;
    protected MainPagePresenter pagePresenter;
    /**
     * Starts true, and is updated by updateTopState on each scroll.
     */
    boolean atTop = true;

    public MainParentPageFragment() {
    }

    public abstract void loadNotis(boolean refresh, int lastAppId, int appId);


    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void setResultView(boolean result) {
        Logger.i("setResultView" + result);
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        // Passing false clears the loading state that checkLoadMore sets, so paging can trigger
        // again.
        pageParentAdapter.setLoadStatus(false, result);
    }

    public void notifyDataSetChanged() {
        if (pageParentAdapter != null) {
            pageParentAdapter.notifyDataSetChanged();
        }
    }

    public void onAdLoaded(Integer position) {
        if (pagePresenter != null) {
            pagePresenter.onAdLoaded(position);
        }
    }

    public void onAdsLoaded(List<Integer> positions) {
        if (pagePresenter != null) {
            pagePresenter.onAdsLoaded(positions);
        }
    }

    public void setPresenter(MainPresenter presenter) {
        // onCreate hands this field to MainPagePresenterImpl, so it must be set before onCreate
        // for the page presenter to receive it.
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing rootView makes shouldRefresh report true until a subclass inflates a new view.
        rootView = null;
        if (getArguments() != null) {
            categoryId = getArguments().getInt("category_id");
            categoryName = getArguments().getString("category_name");
        }

        pagePresenter = new MainPagePresenterImpl(presenter, this);
        // The visibility hint may have been set before onCreate, when pagePresenter was still
        // null, so the current value is copied over here.
        pagePresenter.setUserVisibleHint(getUserVisibleHint());

        glideManager = Glide.with(getContext());
    }


    /**
     * This no-argument version must be called after the subclass assigns rootView; the subclass
     * scroll listeners and swipe helper also rely on the fields it sets.
     */
    public void onCreateView() {

        Logger.i("reload");


        rootView.setFocusable(true);
        rootView.requestFocus();

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });

        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Rows are spaced 10 dp apart, converted to pixels.
        recyclerView.addItemDecoration(new SpaceItemDecoration(AppUtils.dpToPx(10)));

        // Removed rows animate out over 400 ms.
        recyclerView.getItemAnimator().setRemoveDuration(400);

        pageParentAdapter = new PageParentAdapter(pagePresenter, getActivity(), categoryName, glideManager, getFragmentManager());
        recyclerView.setAdapter(pageParentAdapter);
    }

    public Boolean checkUnReadNoti() {

        if (pageParentAdapter != null) {
            // True when the adapter holds any main items; false before the adapter exists.
            return pageParentAdapter.getMainItemCount() != 0;
        }

        return false;
    }

    private void updateSwipeRefreshEnabled() {
        setSwipeRefreshEnabled(atTop);
    }

    private void onSwipeRefresh() {
        Logger.i("onRefresh()");
        // In edit mode a pull is refused, and the spinner is stopped at once.
        if (presenter.isEditMode()) {
            swipeRefresh.setRefreshing(false);
        } else {
            Logger.i("onRefresh()");
            loadNotis(true, 0, -1);
        }
    }

    protected void updateTopState() {
        try {
            boolean top;
            // The cast holds because onCreateView() always installs a LinearLayoutManager.
            int firstVisiblePos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

            // If view's top is not negative, it is on top of the list
            top = firstVisiblePos == 0 && recyclerView.getLayoutManager().findViewByPosition(firstVisiblePos).getTop() >= 0;
            atTop = top;
            // If findViewByPosition returns null, the exception skips these updates and atTop
            // keeps its old value. An empty list gives position -1, which is not 0, so it counts
            // as not at top.
            presenter.setIsTop(top);

            updateSwipeRefreshEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void postTopCheck() {
        try {
            // Posting defers the check until after the current layout pass, so the visible
            // positions reflect the new scroll.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    checkLoadMore();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkLoadMore() {
        int lastPos = layoutManager.findLastCompletelyVisibleItemPosition();
        // This is compared with a position: paging waits until the last fully visible row is at
        // index 4 or later.
        int WAIT_TIME_OF_LOAD = 4;
        // The row just past the last main item must be fully visible. With 20 main items at 0 to
        // 19, lastPos must be 20. isLoad stops a second load from starting while one runs.
        if (lastPos >= WAIT_TIME_OF_LOAD && !pageParentAdapter.isLoad() && pageParentAdapter.hasItem() && lastPos == pageParentAdapter.getMainItemCount()) {
            // Marking the adapter as loading before scrolling keeps later scroll callbacks from
            // starting a duplicate load; setResultView clears it.
            pageParentAdapter.setLoadStatus(true, false);
            recyclerView.smoothScrollToPosition(pageParentAdapter.getItemCount() - 1);

            int lastAppId = pageParentAdapter.getLastAppId();
            // A lastAppId of 0 starts no request.
            if (lastAppId != 0) {
                loadNotis(false, lastAppId, -1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the theme flag makes shouldRefresh false after the page resumes, as long as
        // rootView exists.
        Notisave.isChangedTheme = false;
    }

    private void setSwipeRefreshEnabled(boolean enabled) {
        swipeRefresh.setEnabled(enabled);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (pagePresenter != null) {
            pagePresenter.setUserVisibleHint(isVisibleToUser);
        }
        // A pending update is served by the first page that becomes visible with an adapter, and
        // then cleared for all pages.
        if (isShowUpdate && isVisibleToUser && pageParentAdapter != null) {
            loadNotis(false, 0, -1);
            isShowUpdate = false;
        }
    }

    @Override
    public void showSnackBarWithIsShow(String appName, final boolean isShow) {

        // Once the view is gone no snackbar is shown, since Snackbar needs a view to attach to.
        if (getView() == null) {
            return;
        }
        String msg;
        if (isShow) {
            msg = getString(R.string.main_snack_bar_msg_show, appName);
        } else {
            msg = getString(R.string.main_snack_bar_msg_hide, appName);
        }

        Snackbar.make(getView(), msg, Snackbar.LENGTH_SHORT)
                .setTextColor(Color.WHITE)
                .show();
    }

    @Override
    public void showSnackBarWithIsSave(final int notiId, String appName) {
        if (getView() == null) {
            return;
        }

        Snackbar.make(getView(), getString(R.string.main_snack_bar_main_no_save, appName), Snackbar.LENGTH_SHORT).setTextColor(Color.WHITE)
                .setAction(getString(R.string.snack_bar_undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Undo passes the notification id back to the presenter.
                        pagePresenter.onClickSnackBarUndo(notiId);
                    }
                })
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        // 복구 메시지 클릭한 경우 디비 업데이트 하지 않음
                        if (event != DISMISS_EVENT_ACTION) {
                            // Any other dismissal, such as a timeout, a swipe or a newer snackbar,
                            // commits through onDismissedSnackBar.
                            pagePresenter.onDismissedSnackBar();
                        }
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                    }
                })
                .show();
    }

    public boolean shouldRefresh() {
        // True before the first view is built, or after a theme change not yet cleared by
        // onResume.
        return rootView == null || Notisave.isChangedTheme;
    }
}
