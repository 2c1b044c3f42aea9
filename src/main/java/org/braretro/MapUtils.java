/*
 * Copies a map's keys into a new list so the map can be changed while looping over them.
 */
package org.braretro;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapUtils
{
    //键的快照, 遍历时可以删除
    public static <K, V> List<K> keyList(Map<K, V> map)
    {
        // A null map gives null, not an empty list.
        if(map == null)
            return null;
        return new ArrayList<>(map.keySet());
    }
}
