/*
 * Single-method callback that receives an Android Context through onAttach.
 */
package com.obnolio.loginmobileauth.util;

import android.content.Context;

public interface ContextCallback {
    public void onAttach(Context context);
}
