/*
 * Guide screen that shows how to change a device setting, chosen by the int extra "WHERE". The
 * type picks the layout and, for some types, the description text or an animated text switcher.
 * startBlinking then runs toggleRunnable on a Handler, which flips the sample switches, or the
 * Xiaomi option text, back and forth as a moving hint. toggleState is shared by getLayoutForIntro,
 * startBlinking, updateSwitch and the runnable, and isAlternateState reads it inverted for the
 * Oppo battery-saver type. The next button steps through three stages for the recent-apps and
 * Huawei battery types, and closes the screen for every other type.
 */
package com.galveno.notisave.presentation.intro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import logging.Logger;

import com.galveno.notisave.R;

public class IntroActivity extends Activity {

    public static final String TAG = "IntroActivity";

    public static final int INTRO_1 = 1;
    public static final int INTRO_2 = 2;
    /** 샤오미 배터리 세이버 설정 */
    public static final int INTRO_XIAOMI_BATTERYSAVER = 4;
    /** 오포 배터리 세이버 설정 */
    public static final int INTRO_OPPO_BATTERYSAVER = 6;
    public static final int INTRO_OPPO_AUTOSTART = 7;
    public static final int OPTIMIZE_BATTERY = 9;
    /** 보호 앱으로 설정하기 */
    public static final int INTRO_HUAWEI_PROTECTED_APP = 8;
    public static final int INTRO_COMMON_DEVICE = 3;
    public static final int RECENT_APP = 10;
    /** intro 화웨이 기기에서 자동실행 설정하기 */
    public static final int INTRO_HUAWEI_APP_LAUNCH = 11;
    /** intro 화웨이 기기에서 배터리 최적화 해제하기 */
    public static final int INTRO_HUAWEI_BATTERY_OPTIMIZATION = 12;

    /**
     * Read once from the "WHERE" extra; 0 when the extra is absent.
     */
    private int introType;

    /**
     * Used only by the two multi-step types; it moves 0, 1, 2 and the next tap after 2 finishes.
     */
    private int stepIndex = 0;

    private TextSwitcher batterySaverSwitcher;
    private TextView descriptionView;
    private Switch firstSwitch;
    private Switch secondSwitch;
    private ImageView imageView;

    private Handler handler;

    /**
     * Besides choosing the layout, this resets toggleState: false for the Oppo battery saver and
     * true for every other type. Because of that, isAlternateState is true on the first tick for
     * every type. Unknown values, including 0, fall back to activity_intro_2. The Huawei
     * protected-app type shares the common-device layout, and onCreate replaces its description.
     */
    private int getLayoutForIntro(int introId) {
        toggleState = true;
        switch (introId) {
            case INTRO_1:
                return R.layout.activity_intro;
            case INTRO_2:
                return R.layout.activity_intro_2;
            case OPTIMIZE_BATTERY:
                return R.layout.activity_intro_optimize_battery;
            case INTRO_XIAOMI_BATTERYSAVER:
                return R.layout.activity_intro_xiaomi_battery_saver_settings;
            case INTRO_OPPO_BATTERYSAVER:
                toggleState = false;
                return R.layout.activity_intro_oppo;
            case INTRO_OPPO_AUTOSTART:
                return R.layout.activity_intro_oppo_auto_launch;
            case INTRO_HUAWEI_PROTECTED_APP:
            case INTRO_COMMON_DEVICE:
                return R.layout.activity_intro_common_device_settings;
            case RECENT_APP:
                return R.layout.activity_intro_recent_app;
            case INTRO_HUAWEI_APP_LAUNCH:
                return R.layout.activity_intro_huawei_app_launch;
            case INTRO_HUAWEI_BATTERY_OPTIMIZATION:
                return R.layout.activity_intro_huawei_battery_optimization;
        }
        return R.layout.activity_intro_2;
    }

    /**
     * Flipped at the end of each toggleRunnable run; it also gives the checked value that
     * updateSwitch applies.
     */
    private boolean toggleState;
    /**
     * Each run shows one phase and reschedules itself until the activity finishes or is destroyed. The
     * alternate phase is held 3000 ms. The other phase is held 750 ms on Xiaomi and 500 ms
     * otherwise. For example, the first run comes at 500 ms and shows the alternate phase, the
     * next at 3500 ms, and the one after at 4000 ms, which gives a 3500 ms cycle (3750 ms on
     * Xiaomi).
     */
    private Runnable toggleRunnable = new Runnable() {
        @Override
        public void run() {
            // Read before toggleState flips at the end of this run, so the hold delay and the
            // switch state below both use the phase being shown now.
            boolean alternateState = isAlternateState();
            if (INTRO_XIAOMI_BATTERYSAVER == introType) {
                // setText slides the new text in, while setCurrentText replaces it without
                // animation, so only the move into the alternate phase is animated. The current
                // view is then coloured blue in that phase and given the secondary text colour
                // otherwise.
                if (alternateState) {
                    batterySaverSwitcher.setText(getResources().getString(R.string.overlay_screen_battery_saver_option_xiomi_2));
                }
                else {
                    batterySaverSwitcher.setCurrentText(getResources().getString(R.string.overlay_screen_battery_saver_option_xiomi_1));
                }
                ((TextView)batterySaverSwitcher.getCurrentView()).setTextColor(getResources().getColor(alternateState ? R.color.enable_thumb_blue : R.color.secondary_text));
            }
            else {
                updateSwitch(firstSwitch, alternateState);
                updateSwitch(secondSwitch, alternateState);
            }
            // Reschedules only while the activity is not finishing; onDestroy removes any pending
            // run.
            if (!isFinishing()) {
                handler.postDelayed(this, alternateState ? 3000 : INTRO_XIAOMI_BATTERYSAVER == introType ? 750 : 500);
            }
            toggleState = !toggleState;
        }
    };

    /**
     * True when toggleState differs from whether the type is the Oppo battery saver. For example,
     * Oppo with toggleState false gives true, and any other type with toggleState true gives true.
     */
    private boolean isAlternateState() {
        return (!toggleState && introType == INTRO_OPPO_BATTERYSAVER) || (toggleState && introType != INTRO_OPPO_BATTERYSAVER);
    }

    private ViewSwitcher.ViewFactory textViewFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            // The TextSwitcher calls this factory for its two child views; the text is vertically
            // centred, aligned to the end, and black.
            TextView textView = new TextView(IntroActivity.this);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            textView.setTextColor(getResources().getColor(R.color.black));
            return textView;
        }
    };

    private void startBlinking() {
        if (INTRO_XIAOMI_BATTERYSAVER == introType) {
            batterySaverSwitcher.setCurrentText(getResources().getString(R.string.overlay_screen_battery_saver_option_xiomi_1));
        }
        else {
            if (firstSwitch != null) {
                // Starts each switch at the opposite of the value the first tick applies, so the
                // first tick visibly flips it. For example, a non-Oppo type starts unchecked and
                // the first tick checks it, while Oppo starts checked and the first tick unchecks
                // it.
                firstSwitch.setChecked(!toggleState);
            }
            if (secondSwitch != null) {
                secondSwitch.setChecked(!toggleState);
            }
        }

        // Created on the main thread during onCreate, so toggleRunnable runs on the main thread
        // and can touch views.
        handler = new Handler();
        handler.postDelayed(toggleRunnable, 500);
    }

    private void updateSwitch(final Switch otherSwitch, boolean alternateState) {
        // A layout may not contain both switches, in which case findViewById returned null.
        if (otherSwitch == null) return;
        // In the rest phase the switch is hidden while it resets and shows again 250 ms later,
        // which falls inside the 500 ms hold that non-Xiaomi types get.
        if (!alternateState) {
            otherSwitch.setVisibility(View.INVISIBLE);
            otherSwitch.setChecked(toggleState);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    otherSwitch.setVisibility(View.VISIBLE);
                }
            }, 250);
        }
        else {
            otherSwitch.setChecked(toggleState);
        }
    }

    private void initBatterySaverSwitcher() {
        batterySaverSwitcher = (TextSwitcher) findViewById(R.id.battery_saver_option);
        batterySaverSwitcher.setFactory(textViewFactory);
        // The Xiaomi option text slides in from the left and out to the right.
        Animation inAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        Animation outAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        batterySaverSwitcher.setInAnimation(inAnimation);
        batterySaverSwitcher.setOutAnimation(outAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        introType = intent.getIntExtra("WHERE", 0);
        Logger.LOGI("intro", "where : " + introType);
        setContentView(getLayoutForIntro(introType));
        descriptionView = (TextView) findViewById(R.id.description);
        if (INTRO_HUAWEI_PROTECTED_APP == introType) {
            descriptionView.setText(getString(R.string.dialog_protected_app_title));
        }
        else if (INTRO_XIAOMI_BATTERYSAVER == introType) {
            initBatterySaverSwitcher();
        }
        else if (INTRO_OPPO_AUTOSTART == introType) {
            // The string holds HTML markup, which is rendered into styled spans.
            descriptionView.setText(Html.fromHtml(getString(R.string.oppo_intro_auto_launch)), TextView.BufferType.SPANNABLE);
        }
        firstSwitch = (Switch)findViewById(R.id.switch_1);
        secondSwitch = (Switch)findViewById(R.id.switch_2);
        imageView = (ImageView)findViewById(R.id.img);
        findViewById(R.id.next).setOnClickListener(view -> onNextClicked(view));
        // Must come after the switches are looked up and, for Xiaomi, after
        // initBatterySaverSwitcher, because startBlinking reads those fields at once.
        startBlinking();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also on a rotation, where isFinishing() is false; the new instance blinks on its own.
        handler.removeCallbacks(toggleRunnable);
    }

    /**
     * For the recent-apps type, the first tap shows the second image, the second tap shows the
     * third, and the third tap closes the screen. The Huawei battery type follows the same three
     * stages by swapping step views and description text.
     */
    private void onNextClicked(View view) {
        if (introType == RECENT_APP) {
            if (stepIndex == 2) {
                finish();
            }
            else if (stepIndex == 0) {
                imageView.setImageResource(R.drawable.notisave_recentapps_2);
                stepIndex = 1;
            }
            else {
                imageView.setImageResource(R.drawable.notisave_recentapps_3);
                stepIndex = 2;
            }
        }
        else if (introType == INTRO_HUAWEI_BATTERY_OPTIMIZATION) {
            if (stepIndex == 2) {
                finish();
            }
            else if (stepIndex == 0) {
                findViewById(R.id.step_1).setVisibility(View.GONE);
                findViewById(R.id.step_2).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.description)).setText(R.string.intro_overlay_battery_opt_title_2);
                stepIndex = 1;
            }
            else {

                findViewById(R.id.step_2).setVisibility(View.GONE);
                findViewById(R.id.step_3).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.description)).setText(R.string.intro_overlay_battery_opt_title_3);
                stepIndex = 2;

            }
        }
        else {
            finish();
        }
    }
}
