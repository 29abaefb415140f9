/*
 * Checks two rules through their public entry points. PermissionUtil.onRequestPermissionsResult
 * reports granted and denied permissions to the callbacks, and runs the @PermissionRequest method
 * for the request code only when every permission was granted. DateFormatUtils.parse falls back to
 * the epoch on input it cannot read.
 */
package permission;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;

import common.DateFormatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FoundationRulesTest {
    private static final int G = PackageManager.PERMISSION_GRANTED, D = PackageManager.PERMISSION_DENIED;

    static class Page implements PermissionUtil.PermissionCallbacks {
        final List<String> calls = new ArrayList<>();

        @Override public void onPermissionsGranted(int code, List<String> perms) { calls.add("granted " + code + perms); }

        @Override public void onPermissionsDenied(int code, List<String> perms) { calls.add("denied " + code + perms); }

        /**
         * Records a marker so the test can assert the call's order relative to the callbacks.
         */
        @PermissionRequest(90) void save() { calls.add("save"); }
    }

    static class SubPage extends Page {
        /**
         * Expecting "sub save" shows the annotated method is run on the runtime class's override.
         */
        @Override @PermissionRequest(90) void save() { calls.add("sub save"); }
    }

    @Test
    public void resultGoesToCallbacksAndAnnotatedMethodOnlyWhenAllGranted() {
        String[] perms = {"r", "w"};
        Page page = new SubPage();
        PermissionUtil.onRequestPermissionsResult(90, perms, new int[]{G, G}, page);
        assertEquals(Arrays.asList("granted 90[r, w]", "sub save"), page.calls);

        page.calls.clear();
        PermissionUtil.onRequestPermissionsResult(90, perms, new int[]{G, D}, page);
        // Grant results pair with permissions by position: {G, D} grants r and denies w, and save
        // is skipped.
        assertEquals(Arrays.asList("granted 90[r]", "denied 90[w]"), page.calls);

        page.calls.clear();
        // No method carries code 7, so only the callback runs.
        PermissionUtil.onRequestPermissionsResult(7, perms, new int[]{G, G}, page);
        assertEquals(Arrays.asList("granted 7[r, w]"), page.calls);
    }

    @Test
    public void notiAtParsesFullFormMillisOrGivesEpoch() {
        // t has zero milliseconds, so formatting to whole seconds and parsing back gives t
        // exactly.
        long t = 1_700_000_000_000L;
        assertEquals(t, DateFormatUtils.parse(DateFormatUtils.getDateFormatYYYYMMDDHHmmss(t)).getTime());
        assertEquals(t, DateFormatUtils.parse(String.valueOf(t)).getTime());
        assertEquals(0L, DateFormatUtils.parse("yesterday").getTime());
        assertEquals(0L, DateFormatUtils.parse(null).getTime());
    }
}
