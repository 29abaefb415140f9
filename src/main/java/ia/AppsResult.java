package ia;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/** Apps of an empty category: their icons when few, else a line with their count. */
public class AppsResult {
    public final ArrayList<Drawable> icons;
    public final String text;

    public AppsResult(ArrayList<Drawable> icons, String text) {
        this.icons = icons;
        this.text = text;
    }
}
