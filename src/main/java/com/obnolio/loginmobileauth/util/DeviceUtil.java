/*
 * Static helpers that read device and network facts: a compact timestamp, a random hex id, screen
 * width, the current IPv4 address, SIM operator and a device identifier, plus dp-to-pixel
 * conversion, view ids and posting work to the main thread. Service lookups return an empty string
 * or zero when the service is absent.
 */
package com.obnolio.loginmobileauth.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtil {

    /**
     * Formats the current time as 17 digits, year through milliseconds with no separators; a new
     * formatter is made on each call.
     */
    public static String getTimestamp() {
        long ts = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        return sdf.format(ts);
    }

    public static void runOnMainThread(Runnable r) {
        runOnMainThreadDelayed(r, 0L);
    }

    /**
     * Each call wraps the main looper in a new Handler, so it may be called from any thread; a
     * delay of zero or less posts at once, otherwise after that many milliseconds.
     */
    public static void runOnMainThreadDelayed(Runnable r, long delay) {
        if(delay <= 0L) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(r);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(r, delay);
        }

    }

    public static String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService("window");
        DisplayMetrics dm = new DisplayMetrics();
        // With no window manager the metrics stay unfilled and the width returned is 0.
        if(wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }

        return dm.widthPixels;
    }

    /**
     * Returns the IPv4 address as text, or an empty string when there is no connected network, the
     * network is neither mobile nor Wi-Fi, or no usable address is found.
     */
    public static String getIpAddress(Context context) {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService("connectivity");
        if(manager == null) {
            return "";
        } else {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.isConnected()) {
                if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    try {
                        // On mobile data every interface is scanned and the first non-loopback
                        // IPv4 address wins, not necessarily the cellular one; if none is found or
                        // enumeration throws, control reaches the empty return below.
                        for(Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements(); ) {
                            NetworkInterface intf = (NetworkInterface)e.nextElement();
                            Enumeration enumIpAddr = intf.getInetAddresses();

                            while(enumIpAddr.hasMoreElements()) {
                                InetAddress inetAddress = (InetAddress)enumIpAddr.nextElement();
                                if(!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }
                    } catch (SocketException ex) {
                        ex.printStackTrace();
                    }
                } else if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService("wifi");
                    if(wifiManager == null) {
                        return "";
                    }

                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // Wi-Fi reports the address as a packed int that intToIpString turns into
                    // dotted form.
                    int ipAddress = wifiInfo.getIpAddress();
                    return intToIpString(ipAddress);
                }

                return "";
            } else {
                return "";
            }
        }
    }

    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
        return telephonyManager == null?"":telephonyManager.getSimOperator();
    }

    /**
     * Picks an identifier by API level: below O the telephony device id, O to P the IMEI, above P
     * the secure android_id setting; returns an empty string when telephony is missing or the call
     * throws.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        TelephonyManager phoneManager = (TelephonyManager)context.getSystemService("phone");
        if(phoneManager == null) {
            return "";
        } else {
            int sdkInt = Build.VERSION.SDK_INT;
            // Only on API 23 to 28 is the phone-state permission checked at run time; without it
            // no id is read.
            if(sdkInt >= Build.VERSION_CODES.M && sdkInt < Build.VERSION_CODES.Q && android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                return "";
            } else {
                try {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                        } else {
                            deviceId = phoneManager.getImei();
                        }
                    } else {
                        deviceId = phoneManager.getDeviceId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return deviceId;
            }
        }
    }

    /**
     * The lowest byte becomes the first octet; masking each shift with 255 strips the arithmetic
     * shift's sign bits, so a top byte of 0xC0 still prints as 192.
     */
    private static String intToIpString(int ipAddress) {
        return (ipAddress & 255) + "." + (ipAddress >> 8 & 255) + "." + (ipAddress >> 16 & 255) + "." + (ipAddress >> 24 & 255);
    }

    public static int dpToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before the int cast to round, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int)(dip * scale + 0.5F);
    }

    public static int generateViewId() {
        // Below API 17 ids come from a private counter incremented per call; later versions use
        // the platform generator.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1?nextViewId++:View.generateViewId();
    }


    /**
     * Starting value for the pre-API-17 view id counter.
     */
    private static int nextViewId = 16666;
}
