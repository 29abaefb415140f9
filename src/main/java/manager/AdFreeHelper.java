/*
 * Shows a dialog offering the ad-free purchase, and on OK opens the billing screen.
 */
package manager;

import android.app.Activity;
import android.app.AlertDialog;

import com.galveno.notisave.R;

import util.Navigator;

/** Offers the ad-free purchase, which opens the billing screen. */
public class AdFreeHelper {
    private final Activity activity;

    public AdFreeHelper(Activity activity) {
        this.activity = activity;
    }

    public void generateAdFree() {
        // The offer is skipped when the activity is finishing, because a dialog shown then could
        // leak its window or fail.
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.ad_free_offer)
                .setPositiveButton(android.R.string.ok, (d, w) -> Navigator.INSTANCE.goBilling(activity))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
