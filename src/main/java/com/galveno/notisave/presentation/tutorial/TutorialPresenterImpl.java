/*
 * Drives the tutorial pager. It loads the pages off the main thread, hands them to the adapter,
 * and keeps the indicator, previous button and page moves in step with the page count. setView
 * must come before onPostExecute, because the view is used without a null check.
 */
package com.galveno.notisave.presentation.tutorial;

import android.view.View;

import java.util.ArrayList;

import data.Analytics;
import tutorialdata.TutorialDataSource;
import tutorialdata.TutorialItem;

public class TutorialPresenterImpl implements TutorialPresenter {

    private final Analytics analytics;
    private final TutorialDataSource dataSource;
    private TutorialView view;
    private TutorialPagerAdapter adapter;
    /**
     * The page count, set only in onPostExecute. Until then it is 0, and the next button goes
     * straight to the access dialog.
     */
    private int count;

    public TutorialPresenterImpl(Analytics analytics, TutorialDataSource dataSource) {
        this.analytics = analytics;
        this.dataSource = dataSource;
    }

    @Override
    public void setView(TutorialView view) {
        this.view = view;
    }

    @Override
    public void setAdapter(TutorialPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onPageSelected(int position) {
        view.setIndicator(position);
        // INVISIBLE rather than GONE keeps the button's space on the first page.
        view.setPrevButtonVisible(position == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onPevButtonClicked(int current) {
        if (current > 0) view.setCurrentItem(current - 1);
    }

    /** Past the last page the host is asked for notification access. */
    @Override
    public void onNextButtonClicked(int current) {
        if (current < count - 1) {
            view.setCurrentItem(current + 1);
        } else {
            analytics.sendClick("TutorialFragment", "noti_allow", "click");
            view.showNotiAllowDialog();
        }
    }

    @Override
    public ArrayList<TutorialItem> loadTutorials() {
        return dataSource.getTutorials();
    }

    @Override
    public void onPostExecute(ArrayList<TutorialItem> items) {
        // The order matters: the adapter gets the pages first, then the indicator gets count dots,
        // then onPageSelected(0) sets the dot and the previous button for page one.
        count = items.size();
        if (adapter != null) adapter.setItems(items);
        view.initIndicator(count);
        onPageSelected(0);
    }
}
