package com.galveno.notisave.presentation.tutorial;

import java.util.ArrayList;

import tutorialdata.TutorialItem;

public interface TutorialPresenter {

    void setView(TutorialView view);

    /** Called by the pager adapter that shows the loaded pages. */
    void setAdapter(TutorialPagerAdapter adapter);

    void onPageSelected(int position);

    void onPevButtonClicked(int current);

    void onNextButtonClicked(int current);

    /** Runs off the main thread. */
    ArrayList<TutorialItem> loadTutorials();

    /** Runs on the main thread with the result of {@link #loadTutorials()}. */
    void onPostExecute(ArrayList<TutorialItem> items);

    interface TutorialView {
        void finish();

        void initIndicator(int size);

        void setCurrentItem(int page);

        void setIndicator(int selectIndex);

        void setPrevButtonVisible(int visible);

        void showNotiAllowDialog();
    }
}
