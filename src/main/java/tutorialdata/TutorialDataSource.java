/*
 * Builds the tutorial pages by pairing title, description and image resources at the same index.
 * The loop runs over TITLES and indexes the other two arrays, so all three must keep the same
 * length and order.
 */
package tutorialdata;

import android.content.Context;
import android.content.res.Resources;

import com.galveno.notisave.R;

import java.util.ArrayList;

/** The tutorial pages, from the app's resources. */
public class TutorialDataSource {
    private static final int[] TITLES = {R.string.tutorial_title_1, R.string.tutorial_title_2, R.string.tutorial_title_3};
    private static final int[] DESCRIPTIONS = {R.string.tutorial_content_1, R.string.tutorial_content_2, R.string.tutorial_content_3};
    private static final int[] IMAGES = {R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3};

    private final Resources resources;

    public TutorialDataSource(Context context) {
        resources = context.getResources();
    }

    public ArrayList<TutorialItem> getTutorials() {
        ArrayList<TutorialItem> items = new ArrayList<>();
        for (int i = 0; i < TITLES.length; i++) {
            // Strings are resolved to text here, while the image stays a drawable resource id.
            items.add(new TutorialItem(resources.getString(TITLES[i]), resources.getString(DESCRIPTIONS[i]), IMAGES[i]));
        }
        return items;
    }
}
