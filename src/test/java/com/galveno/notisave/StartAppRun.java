package com.galveno.notisave;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): boots the application class under Robolectric, launches the launcher
 * activity of the manifest and follows the activities that it starts, as a device would. Each screen's
 * visible texts are printed and a PNG of it is written to target/screens/.
 * A request for the notification-listener settings is answered as a user would: access is turned on
 * and the caller gets its result back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppRun {
    private static final int MAX_SCREENS = 8;
    private final File out = new File(System.getProperty("screens.dir", "target/screens"));

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        out.mkdirs();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<ActivityController<?>> open = new ArrayList<>();
        for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
            Activity activity = launch(next, open);
            settle();
            show(screen, activity);
            next = nextStarted(app, open);
            for (int press = 0; next == null && press < 12 && pressForward(activity, press > 0); press++) {
                settle();
                next = nextStarted(app, open);
            }
        }
    }

    /** Nothing new opened: the user presses the screen's "next" button, and answers a dialog that this opened. */
    private boolean pressForward(Activity activity, boolean pressedBefore) {
        Dialog dialog = pressedBefore ? ShadowDialog.getLatestDialog() : null;
        View button = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.button1) : null;
        if (button == null || !button.isShown()) button = findNext(activity, activity.getWindow().getDecorView());
        if (button == null) return false;
        System.out.println("[user] taps " + (button instanceof TextView ? ((TextView) button).getText() : "next"));
        button.performClick();
        return true;
    }

    private View findNext(Activity activity, View view) {
        if (!view.isShown()) return null;
        if (view.getId() != View.NO_ID && view.isClickable()) {
            try {
                String name = activity.getResources().getResourceEntryName(view.getId());
                if (name.equals("next") || name.equals("next_button")) return view;
            } catch (RuntimeException ignored) {
                // an id of no resource
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findNext(activity, group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent, List<ActivityController<?>> open) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<?> controller = Robolectric.buildActivity(cls, intent).setup();
        open.add(controller);
        return controller.get();
    }

    /** The next activity of the app that an open screen started, answering a settings request on the way. */
    private Intent nextStarted(Application app, List<ActivityController<?>> open) {
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity activity = open.get(i).get();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            Intent started = forResult != null ? forResult.intent : shadow.getNextStartedActivity();
            if (started == null) continue;
            boolean reused = (started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && started.getComponent() != null
                    && started.getComponent().getClassName().equals(open.get(open.size() - 1).get().getClass().getName());
            if (reused) return nextStarted(app, open); // a single-top start of the screen on top opens nothing new
            if (Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(started.getAction())) {
                if (Settings.Secure.getString(app.getContentResolver(), "enabled_notification_listeners") != null) {
                    return nextStarted(app, open); // the same request seen again: access is on already
                }
                Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                        new ComponentName(app, "com.galveno.notisave.service.NotiCatchService").flattenToString());
                System.out.println("[user] turns notification access on");
                if (forResult != null) shadow.receiveResult(started, Activity.RESULT_OK, null);
                settle();
                return nextStarted(app, open);
            }
            ComponentName component = started.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) return started;
            System.out.println("[outside the app] " + started);
        }
        return null;
    }

    private void settle() {
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("=== screen " + screen + ": " + name);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String text : texts) System.out.println("  " + text);
        int w = root.getWidth() > 0 ? root.getWidth() : 720, h = root.getHeight() > 0 ? root.getHeight() : 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(out, String.format("%02d-%s.png", screen, name));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  -> " + png.getPath());
    }

    private void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
