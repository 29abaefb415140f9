/*
 * Shows one category's notifications and, when that list is empty, an add-to-group prompt holding
 * either a row of app icons or a text message. In onCreate the fragment registers itself as the
 * page view of the MainPagePresenter that the parent creates. onCreateView builds the shared list
 * setup and starts the first load. Two static background tasks, one for notifications and one for
 * apps, hand their results back to that presenter on the main thread. When setResultView finds the
 * adapter empty, it shows the prompt and starts the app load.
 */
package com.galveno.notisave.presentation.lv0.notice.page;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.galveno.notisave.R;
import com.galveno.notisave.presentation.lv0.notice.MainPresenter;

import java.util.ArrayList;

import logging.Logger;

/**
 * A main fragment containing the list.
 */
public class MainPageFragment extends MainParentPageFragment  implements MainPagePresenter.PageView {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate must run first, because it creates pagePresenter; registering before that
        // call would find the field still null.
        if (pagePresenter != null)
            pagePresenter.setPageView(this);
    }

    /**
     * The parent's onCreate reads these arguments back under the keys "category_id" and
     * "category_name", so the keys here must match the keys there.
     */
    public static MainPageFragment newInstance(int categoryId, String categoryName) {
        MainPageFragment fragment = new MainPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category_id", categoryId);
        bundle.putString("category_name", categoryName);
        fragment.setArguments(bundle);
        return fragment;
    }

    private View addToGroupView;
    private LinearLayout appsContainer;

    /**
     * Being static, the task keeps only the presenter and category id captured when it was built,
     * with no reference to the fragment.
     */
    private static class LoadAppsTask extends AsyncTask<Void, Void, ia.AppsResult> {

        private final MainPagePresenter presenter;
        private final int categoryId;

        LoadAppsTask(MainPagePresenter presenter, int categoryId) {
            this.presenter = presenter;
            this.categoryId = categoryId;
        }

        /**
         * Runs off the main thread. Any exception, or a missing presenter, yields null.
         */
        protected ia.AppsResult doInBackground(Void... args) {
            try {
                if (presenter != null) {
                    return presenter.loadApps(categoryId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final ia.AppsResult result) {

            // A null result skips the presenter call, so a failed load leaves the icon row as it
            // was.
            if (result != null) {
                presenter.onAppDrawableLoaded(result);
            }
        }
    }

    @Override
    public void loadApps() {
        // categoryId is read when this is called, so the task loads the category this page was
        // created for.
        new LoadAppsTask(pagePresenter, categoryId).execute();
    }

    @Override
    public void loadNotis(boolean refresh, int lastAppId, int appId) {

        Logger.LOGI("MAINTEST", "loadNotis" +categoryId + " lastAppId" +lastAppId + "appId"+appId);
        // The isAdded check drops requests that arrive after the fragment is detached, such as a
        // late scroll or refresh callback.
        if (isAdded() && pagePresenter != null) {
            // The constructor order is (presenter, categoryId, lastAppId, appId, refresh), which
            // differs from this method's (refresh, lastAppId, appId) order.
            new LoadNotisTask(pagePresenter, categoryId, lastAppId, appId, refresh).execute();
        }
    }

    private static class LoadNotisTask extends AsyncTask<Void, Void, ArrayList<w8.NotiItem>> {

        private final MainPagePresenter presenter;
        private final int categoryId;
        private final int lastAppId;
        private final int appId;
        private final boolean refresh;

        LoadNotisTask(MainPagePresenter presenter, int categoryId, int lastAppId, int appId, boolean refresh) {
            this.presenter = presenter;
            this.categoryId = categoryId;
            this.lastAppId = lastAppId;
            this.appId = appId;
            this.refresh = refresh;
        }

        /**
         * On failure this returns null, and the presenter keeps the rows already shown.
         */
        protected ArrayList<w8.NotiItem> doInBackground(Void... args) {
            try {
                if (presenter != null) {
                    // The presenter takes the flags in yet another order: refresh, categoryId,
                    // lastAppId, appId.
                    return presenter.doInBackground(refresh, categoryId, lastAppId, appId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final ArrayList<w8.NotiItem> notiList) {

            // Unlike the app task, a null list is still forwarded, so the presenter hears about
            // failed loads as well as successful ones.
            if (presenter != null) {
                presenter.onPostExecute(refresh, appId, lastAppId, notiList);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView must be set before super.onCreateView(), which looks up the swipe layout and
        // recycler view inside it.
        rootView = inflater.inflate(R.layout.fragment_main_page, container, false);
        super.onCreateView();
        addToGroupView = rootView.findViewById(R.id.add_to_group);
        appsContainer = rootView.findViewById(R.id.apps_container);

        rootView.findViewById(R.id.go_to_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter gets the tapped view and this page's category.
                pagePresenter.onAddToGroupClicked(v, categoryId);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // updateTopState runs first, so pull-to-refresh is enabled only at the top. The
                // posted check then decides on paging after layout.
                updateTopState();
                postTopCheck();
            }
        });

        // The first load uses refresh false, lastAppId 0 and appId -1, the same arguments the
        // parent uses for a reload when the page becomes visible.
        loadNotis(false, 0, -1);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void populateAppListView(String text) {
        addToGroupView.setVisibility(View.VISIBLE);

        // Clearing first makes each call replace the container's contents instead of adding to
        // them.
        appsContainer.removeAllViews();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView textView = new TextView(getContext());
        // The message text is 18 sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(getResources().getColor(R.color.main_no_result_color));
        textView.setText(text);
        textView.setLayoutParams(layoutParams);

        appsContainer.addView(textView);
    }

    @Override
    public void populateAppListView(ArrayList<Drawable> drawableArrayList) {
        addToGroupView.setVisibility(View.VISIBLE);

        appsContainer.removeAllViews();
        for (Drawable drawable : drawableArrayList) {
            ImageView imageView = new ImageView(getContext());
            // LinearLayout.LayoutParams takes pixels, so each icon is 68 px square with a 12 px
            // right margin, whatever the screen density.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(68, 68);
            layoutParams.rightMargin = 12;
            imageView.setLayoutParams(layoutParams);
            imageView.setImageDrawable(drawable);
            appsContainer.addView(imageView);
        }
    }

    @Override
    public void setPresenter(MainPresenter presenter) {
        super.setPresenter(presenter);
    }

    @Override
    public void setResultView(boolean result) {
        super.setResultView(result);
        Logger.i("New "+" normal setResultView");
        // An adapter that is null or has items takes the else branch and hides the prompt. Zero
        // items show the prompt and start the app-icon load.
        if (pageParentAdapter != null && pageParentAdapter.getMainItemCount() == 0) {
            addToGroupView.setVisibility(View.VISIBLE);
            loadApps();

        } else {
            addToGroupView.setVisibility(View.GONE);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
