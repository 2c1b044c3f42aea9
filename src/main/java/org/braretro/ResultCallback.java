/*
 * Single-argument callback; AsyncTask uses it for its optional start and end notifications.
 */
package org.braretro;

public interface ResultCallback
{
    void onResult(Object arg);
}
