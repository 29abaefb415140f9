/*
 * Opens this app's Play Store listing, first through the market: scheme and then as a web page.
 */
package cb;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ReviewLauncher {
    /** Opens this app's store page: the Play Store app, else the web page. */
    public static void goReview(Context context) {
        String id = context.getPackageName();
        try {
            open(context, "market://details?id=" + id);
        } catch (ActivityNotFoundException e) {
            // Reached when nothing handles market: links; if nothing handles https either, this
            // second startActivity throws out of goReview.
            open(context, "https://play.google.com/store/apps/details?id=" + id);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start the
     * viewer.
     */
    private static void open(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
