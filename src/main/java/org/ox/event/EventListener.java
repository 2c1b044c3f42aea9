/*
 * A single-method callback that receives an Android Context and any number of untyped arguments.
 */
package org.ox.event;

import android.content.Context;

public interface EventListener {

    void onEvent(Context context, Object... args);
}
