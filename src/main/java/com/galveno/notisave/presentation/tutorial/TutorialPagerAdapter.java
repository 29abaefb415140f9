/*
 * Pages the tutorial: each loaded TutorialItem becomes one TutorialPageFragment, and only the
 * shown page's fragment is resumed. The adapter registers with the presenter, which hands it the
 * items through setItems after loading.
 */
package com.galveno.notisave.presentation.tutorial;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import tutorialdata.TutorialItem;

/** One TutorialPageFragment per loaded item; the presenter hands the items over. */
public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<TutorialItem> items = new ArrayList<>();

    public TutorialPagerAdapter(FragmentManager fm, TutorialPresenter presenter) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        presenter.setAdapter(this);
    }

    /**
     * Copies the items into the adapter's own list, then tells the pager to rebuild.
     */
    void setItems(ArrayList<TutorialItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return TutorialPageFragment.newInstance(items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
