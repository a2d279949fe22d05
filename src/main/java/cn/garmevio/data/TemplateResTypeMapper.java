/*
 * Maps a fixed set of type codes to the positions 0 to 11 and back through one static map filled
 * once at class load.
 */
package cn.garmevio.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TemplateResTypeMapper {

    /**
     * Twelve distinct keys and twelve distinct values, so the reverse scan finds at most one key.
     */
    private static final Map<Integer, Integer> typeMap = new HashMap<>();

    static {
        typeMap.put(0, 0);
        typeMap.put(1, 1);
        typeMap.put(3, 2);
        typeMap.put(5, 3);
        typeMap.put(2, 4);

        typeMap.put(4, 5);

        typeMap.put(9, 6);
        typeMap.put(10, 7);

        typeMap.put(11, 8);
        typeMap.put(14, 9);
        typeMap.put(13, 10);

        typeMap.put(15, 11);
    }

    /**
     * 返回映射后的type
     * 如果有就返回，没有就返回 0
     */
    public static int getMappedType(int type) {
        try {
            Set<Integer> keySet = typeMap.keySet();
            // Unknown types return 0, the same as the mapped value of type 0; for example 15 gives
            // 11 and 8 gives 0.
            for (int key : keySet) {
                if (key == type) {
                    return typeMap.get(key);
                }
            }
            return 0;
        } catch (Exception ignored) {
        }
        return 0;
    }


    /**
     * 根据映射后的type反查原始type，没有就返回 0
     */
    public static int getOriginalType(int type) {
        try {
            Set<Map.Entry<Integer, Integer>> set = typeMap.entrySet();
            for (Map.Entry<Integer, Integer> entry : set) {
                // Unboxes the value for a numeric compare; for example 8 gives 11, and an unmapped
                // value such as 12 gives 0.
                if (entry.getValue() == type) {
                    return entry.getKey();
                }
            }
            return 0;
        } catch (Exception ignored) {
        }
        return 0;
    }


}
