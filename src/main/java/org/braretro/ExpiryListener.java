/*
 * Callback that receives a throttle's key, its data and the current time in milliseconds when the
 * throttle fires.
 */
package org.braretro;

public interface ExpiryListener
{
    void onExpired(String key, Object data, long curr);
}
