/*
 * Pairs one group with the list of its apps for a row of the group editor. Both are fixed at
 * construction, and the getter hands out the same list object.
 */
package l9;

import java.util.ArrayList;

import w8.AppItem;
import w8.CategoryInfo;

/** A group row: the group and its apps. */
public class EditTabItem {
    private final CategoryInfo categoryInfo;
    private final ArrayList<AppItem> apps;

    public EditTabItem(CategoryInfo categoryInfo, ArrayList<AppItem> apps) {
        this.categoryInfo = categoryInfo;
        this.apps = apps;
    }

    public CategoryInfo getCategoryInfo() {
        return categoryInfo;
    }

    public ArrayList<AppItem> getApps() {
        return apps;
    }
}
