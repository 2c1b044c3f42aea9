/*
 * Wall-clock source in epoch milliseconds, used to timestamp each polling pass.
 */
package org.braretro;

public class TimeUtils
{
    //获取毫秒
    public static long now()
    {
        return System.currentTimeMillis();
    }
}
