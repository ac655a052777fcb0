package app.pay.sdk.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id sent with each order in meta_option.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static String getDeviceId(Context context) {
        // Returns whatever Settings.Secure holds, which is null when the setting is absent.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
