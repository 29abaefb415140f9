/*
 * Listens on the component's broadcaster for three actions: a new notification, a removed one and
 * a subscription update. Each is forwarded to whichever refresh target the component reports at
 * that moment. start registers the receiver and stop unregisters it, and the started flag makes
 * repeated calls of either one do nothing.
 */
package presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.galveno.notisave.presentation.RefreshParentFragment;
import com.galveno.notisave.presentation.lv0.NotiSaveModel;

import component.PresenterComponent;
import data.Analytics;
import event.RefreshEvent;
import logging.Logger;
import pref.PrefManager;

import static com.galveno.notisave.presentation.lv0.NotiSaveActivity.ACTION_BROADCAST_NEW_NOTI;
import static com.galveno.notisave.presentation.lv0.NotiSaveActivity.ACTION_BROADCAST_REMOVE_NOTI;
import static com.galveno.notisave.presentation.lv0.NotiSaveActivity.ACTION_BROADCAST_UPDATED_SUBSCRIPTION;

public class NotiPresenterImpl implements NotiPresenter {

    private final PresenterComponent component;
    private boolean started;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The target is looked up on every broadcast instead of being cached, so it follows
            // the current page. With no target, the event is only logged and then dropped.
            RefreshParentFragment target = component.getRefreshTarget();
            Logger.i("NotiPresenter %s %s", intent.getAction(), target);
            if (target == null) return;
            if (ACTION_BROADCAST_UPDATED_SUBSCRIPTION.equals(intent.getAction())) {
                target.onRefreshBySubscription();
            } else {
                // Missing app or notification ids arrive as -1. The last flag is true only for the
                // new-notification action, so a removal passes false.
                target.onRefresh(new RefreshEvent(intent.getIntExtra(EXTRA_APP_ID, -1), intent.getIntExtra(EXTRA_NOTI_ID, -1),
                        intent.getStringExtra(EXTRA_TITLE), ACTION_BROADCAST_NEW_NOTI.equals(intent.getAction())));
            }
        }
    };

    public NotiPresenterImpl(Activity activity, View root, PrefManager prefManager, Analytics analytics,
                             NotiSaveModel model, PresenterComponent component) {
        this.component = component;
    }

    @Override
    public void start() {
        // Without this guard, a second start would register the same receiver twice.
        if (started) return;
        started = true;
        IntentFilter filter = new IntentFilter(ACTION_BROADCAST_NEW_NOTI);
        filter.addAction(ACTION_BROADCAST_REMOVE_NOTI);
        filter.addAction(ACTION_BROADCAST_UPDATED_SUBSCRIPTION);
        component.getBroadcaster().registerReceiver(receiver, filter);
    }

    @Override
    public void stop() {
        // This keeps every unregister paired with an earlier register, even when stop is called
        // twice or before start.
        if (!started) return;
        started = false;
        component.getBroadcaster().unregisterReceiver(receiver);
    }
}
