/*
 * Builds the group rows of the notification tab from the data manager: one EditTabItem per
 * category of that kind, paired with that category's apps.
 */
package com.galveno.notisave.presentation.etc.edit_tab.page;

import android.app.Activity;

import java.util.ArrayList;

import l9.EditTabItem;
import n8.DataManager;
import util.Constants;
import w8.CategoryInfo;

/** Reads the group rows of the notification tab. */
public class EditTabModel {
    /**
     * Ordinal of the notification kind; EditTabPresenterImpl also stores new groups under it.
     */
    public static final int KIND = Constants.NotiKind.notification.ordinal();
    private final DataManager dataManager;

    public EditTabModel(Activity activity) {
        dataManager = DataManager.getInstance(activity);
    }

    public ArrayList<EditTabItem> loadItems() {
        ArrayList<EditTabItem> items = new ArrayList<>();
        for (CategoryInfo info : dataManager.getCategories(KIND)) {
            // One app query per category.
            items.add(new EditTabItem(info, dataManager.getCategoryApps(info.categoryId)));
        }
        return items;
    }
}
