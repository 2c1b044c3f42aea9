/*
 * Hashes the character form of the app's first signing certificate, read from the package manager,
 * into one string.
 */
package org.ox.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.obnolio.loginmobileauth.util.ParamsUtil;

public class PackageInfo {

    // MD5 of the app's signing certificate, "" when there is none
    public static String getSignature(Context context) {
        try {
            // Fully qualified because this class shares the simple name PackageInfo.
            android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // With several signing certificates only the first is hashed.
            return signatures == null || signatures.length == 0 ? "" : ParamsUtil.md5(signatures[0].toCharsString());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
