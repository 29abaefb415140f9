/*
 * Wraps Android runtime permissions: checking, asking through an activity or a fragment, and
 * routing the result. The request code passed when asking later picks which @PermissionRequest
 * methods onRequestPermissionsResult runs, beside the PermissionCallbacks calls.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Runtime permission checks, requests and result dispatch. */
public class PermissionUtil {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // Before Android 6.0 permissions are granted at install, so the check passes without
        // asking; an empty perms array also passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... perms) {
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    public static void requestPermissions(Fragment fragment, int requestCode, String... perms) {
        fragment.requestPermissions(perms, requestCode);
    }

    /**
     * Splits the result into granted and denied permissions and tells each receiver that is a
     * {@link PermissionCallbacks}; when all were granted, also runs the receiver's no-argument
     * methods annotated {@code @PermissionRequest(requestCode)}.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults must be at least as long as permissions; an empty result, as from a
        // cancelled request, leaves both lists empty and notifies nothing.
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                if (!denied.isEmpty()) ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
            // Annotated methods run only when every requested permission was granted, on any
            // receiver, callback or not. Example: two asked and one denied gives
            // onPermissionsGranted with one and onPermissionsDenied with one, but no annotated
            // method.
            if (!granted.isEmpty() && denied.isEmpty()) runAnnotatedMethods(receiver, requestCode);
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        Set<String> done = new HashSet<>(); // an override and its super method run once
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                PermissionRequest ann = method.getAnnotation(PermissionRequest.class);
                // Subclass methods are seen first, so of matching methods sharing a name only the
                // subclass's one runs.
                if (ann == null || ann.value() != requestCode || !done.add(method.getName())) continue;
                if (method.getParameterTypes().length > 0) {
                    throw new IllegalStateException("@PermissionRequest method " + method.getName() + " must take no arguments");
                }
                try {
                    // setAccessible lets private annotated methods run; an exception thrown inside
                    // one comes wrapped and is rethrown unchecked, stopping the remaining methods
                    // and receivers.
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
