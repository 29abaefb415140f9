/*
 * An immutable Serializable value, so a page can be put in a Bundle. resId is a drawable resource
 * id, and the two strings hold text already resolved.
 */
package tutorialdata;

import java.io.Serializable;

/** One tutorial page: a drawable, a title and a description. */
public class TutorialItem implements Serializable {
    private final String title;
    private final String description;
    private final int resId;

    public TutorialItem(String title, String description, int resId) {
        this.title = title;
        this.description = description;
        this.resId = resId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getResId() {
        return resId;
    }
}
