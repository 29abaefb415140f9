/*
 * Forwards category and group-membership calls to the process-wide FileManager database helper,
 * with no state or logic of its own.
 */
package n8;

import android.content.Context;

import java.util.ArrayList;

import w8.AppItem;
import w8.CategoryInfo;

/** Groups (categories) and their apps, over FileManager. */
public class DataManager {
    private final FileManager fileManager;

    private DataManager(Context context) {
        fileManager = FileManager.getInstance(context);
    }

    /**
     * Each call builds a new wrapper, but every wrapper holds the same shared FileManager, so
     * wrappers need no caching.
     */
    public static DataManager getInstance(Context context) {
        return new DataManager(context);
    }

    public ArrayList<CategoryInfo> getCategories(int kind) {
        return fileManager.getCategories(kind);
    }

    public ArrayList<AppItem> getCategoryApps(int categoryId) {
        return fileManager.getCategoryApps(categoryId);
    }

    public int addCategory(String name, int kind) {
        return fileManager.addCategory(name, kind);
    }

    public void deleteCategory(int categoryId) {
        fileManager.deleteCategory(categoryId);
    }
}
