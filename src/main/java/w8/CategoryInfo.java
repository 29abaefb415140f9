package w8;

import java.io.Serializable;

/** A category (group tab) of apps. */
public class CategoryInfo implements Serializable {
    public int categoryId;
    public String categoryName;

    public CategoryInfo(int categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
