/*
 * Console logging that a static flag can switch off, plus a sleep that absorbs interruption.
 */
package org.braretro;

public class Debug
{
    public static boolean enabled = true;

    public static void log(String text)
    {
        if(!enabled)
           return;
        System.out.println(text);
    }

    public static void sleep(int millis){
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
