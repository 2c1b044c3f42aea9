/*
 * Holds a type code, a View and a ContextCallback; reset drops the view and callback but keeps the
 * type.
 */
package com.obnolio.loginmobileauth.util;

import android.view.View;

public class ViewHolder {
    private int type;
    private View view;
    private ContextCallback listener;

    public ContextCallback getListener() {
        return this.listener;
    }

    public void reset() {
        this.listener = null;
        this.view = null;
    }

    public View getView() {
        return this.view;
    }

    public int getType() {
        return this.type;
    }
}
