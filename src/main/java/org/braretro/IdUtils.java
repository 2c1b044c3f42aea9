/*
 * Random integers within an inclusive range, and string ids built from the clock plus a random
 * number.
 */
package org.braretro;

import java.util.Date;
import java.util.Random;

public class IdUtils
{
    static Random random;
    //生成范围内的随机数
    public static int randomInt(int min, int max)
    {
        int range = max-min;
        if(random == null)
            random = new Random();
        // nextInt(range+1) makes max inclusive, so the range 1000..9999 has 9000 possible values.
        return min+random.nextInt(range+1);
    }

    //生成唯一码
    public static synchronized String generateId(){
        // The id joins epoch milliseconds, a four-digit random number and nanoTime modulo
        // 10000000. Being synchronized also serialises the lazy Random creation on this path.
        StringBuffer sb = new StringBuffer(64);
        sb.append(new Date().getTime());
        sb.append(randomInt(1000, 9999));
        sb.append(System.nanoTime() % 10000000);
        return sb.toString();
    }
}
