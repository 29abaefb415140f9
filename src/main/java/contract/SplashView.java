package contract;

import android.app.Activity;

/**
 * What SplashPresenter asks of the splash screen.
 */
public interface SplashView {
    Activity getActivity();

    void goLv0();

    void goTutorial();

    boolean isActive();

    boolean checkPostNotification();

    void requestPostNotification();
}
