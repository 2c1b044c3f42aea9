package org.ox.sdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    // The SIM's IMSI; needs READ_PHONE_STATE (throws SecurityException without it)
    public static String getImsi(Context context, TelephonyManager manager) {
        if (manager == null) {
            manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return manager.getSubscriberId();
    }
}
