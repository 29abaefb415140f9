package model;

import android.content.Intent;

/** A system settings screen to open, and the request code its result comes back with. */
public class DeviceSettingsIntentInfo {
    private final Intent intent;
    private final int requestCode;

    public DeviceSettingsIntentInfo(Intent intent, int requestCode) {
        this.intent = intent;
        this.requestCode = requestCode;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String toString() {
        return requestCode + " " + intent;
    }
}
