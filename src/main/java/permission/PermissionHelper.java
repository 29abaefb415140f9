package permission;

import android.app.Activity;

/** Permission checks and requests on behalf of one activity (for presenters). */
public class PermissionHelper {
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermissions(String... perms) {
        return PermissionUtil.hasPermissions(activity, perms);
    }

    public void requestPermissions(int requestCode, String... perms) {
        PermissionUtil.requestPermissions(activity, requestCode, perms);
    }
}
