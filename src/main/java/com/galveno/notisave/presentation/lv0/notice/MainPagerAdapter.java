/*
 * Feeds the Notifications pager from the category list. Each position becomes an Unread page or a
 * group page, and every created or restored page gets the presenter. Live pages are tracked by
 * position, so reloadPages and refreshPages reach only those. Returning POSITION_NONE makes every
 * change through setCategories rebuild all pages.
 */
package com.galveno.notisave.presentation.lv0.notice;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galveno.notisave.presentation.lv0.notice.page.MainPageFragment;
import com.galveno.notisave.presentation.lv0.notice.page.MainPageNewFragment;
import com.galveno.notisave.presentation.lv0.notice.page.MainParentPageFragment;

import java.util.ArrayList;

import util.Constants;
import w8.CategoryInfo;

/** Pages of the Notifications tab: the Unread page and one page per group. */
public class MainPagerAdapter extends FragmentStatePagerAdapter {
    private final MainPresenter presenter;
    /**
     * Holds only pages between instantiateItem and destroyItem; getFragment returns null for any
     * other position.
     */
    private final SparseArray<MainParentPageFragment> pages = new SparseArray<>();
    private ArrayList<CategoryInfo> categories = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fm, MainPresenter presenter) {
        // With this behavior, the pager marks its current page through setUserVisibleHint.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.presenter = presenter;
    }

    public void setCategories(ArrayList<CategoryInfo> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        CategoryInfo info = categories.get(position);
        // The kind of page follows the category id, not the position, so Unread can sit at any
        // tab.
        MainParentPageFragment page = getTabType(position) == Constants.TabType.Unread.ordinal()
                ? MainPageNewFragment.newInstance(info.categoryId, info.categoryName)
                : MainPageFragment.newInstance(info.categoryId, info.categoryName);
        page.setPresenter(presenter);
        return page;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Pages restored from saved state skip getItem, so the presenter is set again here.
        MainParentPageFragment page = (MainParentPageFragment) super.instantiateItem(container, position);
        page.setPresenter(presenter);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page counts as gone on notifyDataSetChanged, so tabs rebuild even when they keep
        // their position.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).categoryName;
    }

    public int getTabType(int position) {
        CategoryInfo info = getCategoryInfo(position);
        // Gives -1 for a position outside the list.
        if (info == null) return -1;
        // Any category id other than the Unread ordinal counts as a group tab.
        return info.categoryId == Constants.TabType.Unread.ordinal()
                ? Constants.TabType.Unread.ordinal() : Constants.TabType.Group.ordinal();
    }

    public int getUnreadPosition() {
        for (int i = 0; i < categories.size(); i++) {
            if (getTabType(i) == Constants.TabType.Unread.ordinal()) return i;
        }
        // Gives -1 when no category is Unread.
        return -1;
    }

    public Fragment getFragment(int position) {
        return pages.get(position);
    }

    public CategoryInfo getCategoryInfo(int position) {
        return position >= 0 && position < categories.size() ? categories.get(position) : null;
    }

    public void reloadPages() {
        for (int i = 0; i < pages.size(); i++) {
            // Each live page reloads with the same fixed arguments.
            pages.valueAt(i).loadNotis(false, 0, -1);
        }
    }

    public void refreshPages() {
        for (int i = 0; i < pages.size(); i++) {
            // Redraws live pages without reloading them, unlike reloadPages.
            pages.valueAt(i).notifyDataSetChanged();
        }
    }
}
