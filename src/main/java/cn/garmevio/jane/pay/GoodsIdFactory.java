/*
 * Translates the five negative goods keys from Javpay.GOODS_ID_KEY into server goods ids and back.
 * Each call picks the debug or release table from Configure.isDebugMode(), so a lookup follows the
 * current mode. Both maps are filled once in the static initializer, and only the lookup methods
 * below read them, so they stay fixed after class loading.
 */
package cn.garmevio.jane.pay;

import android.annotation.SuppressLint;

import cn.garmevio.config.Configure;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class GoodsIdFactory {
    // 发布版本商品 ID
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, Integer> releaseGoodsIdMap = new HashMap<>();

    // 测试版商品 ID
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, Integer> debugGoodsIdMap = new HashMap<>();

    public interface DEBUG_GOODS_ID {
        int ITEM_ID_1 = 35;
        int ITEM_ID_2 = 34;
        int ITEM_ID_3 = 33;
        int ITEM_ID_4 = 32;
        int ITEM_ID_5 = 31;
    }

    public interface RELEASE_GOODS_ID {
        int ITEM_ID_1 = 16;
        int ITEM_ID_2 = 15;
        int ITEM_ID_3 = 14;
        int ITEM_ID_4 = 13;
        int ITEM_ID_5 = 12;
    }

    static {
        releaseGoodsIdMap.put(Javpay.GOODS_ID_KEY.GOODS_KEY_1, RELEASE_GOODS_ID.ITEM_ID_1);
        releaseGoodsIdMap.put(Javpay.GOODS_ID_KEY.GOODS_KEY_2, RELEASE_GOODS_ID.ITEM_ID_2);
        releaseGoodsIdMap.put(Javpay.GOODS_ID_KEY.GOODS_KEY_3, RELEASE_GOODS_ID.ITEM_ID_3);
        releaseGoodsIdMap.put(Javpay.GOODS_ID_KEY.GOODS_KEY_4, RELEASE_GOODS_ID.ITEM_ID_4);
        releaseGoodsIdMap.put(Javpay.GOODS_ID_KEY.GOODS_KEY_5, RELEASE_GOODS_ID.ITEM_ID_5);

        debugGoodsIdMap.put(Javpay.GOODS_ID_KEY.GOODS_KEY_1, DEBUG_GOODS_ID.ITEM_ID_1);
        debugGoodsIdMap.put(Javpay.GOODS_ID_KEY.GOODS_KEY_2, DEBUG_GOODS_ID.ITEM_ID_2);
        debugGoodsIdMap.put(Javpay.GOODS_ID_KEY.GOODS_KEY_3, DEBUG_GOODS_ID.ITEM_ID_3);
        debugGoodsIdMap.put(Javpay.GOODS_ID_KEY.GOODS_KEY_4, DEBUG_GOODS_ID.ITEM_ID_4);
        debugGoodsIdMap.put(Javpay.GOODS_ID_KEY.GOODS_KEY_5, DEBUG_GOODS_ID.ITEM_ID_5);
    }

    /**
     * The key must be one of the five GOODS_KEY constants: for any other key the map returns null,
     * and unboxing that to int throws NullPointerException. Example: GOODS_KEY_3 (-3) gives 33 in
     * debug mode and 14 in release.
     */
    public static int getGoodsId(int key) {
        return Configure.isDebugMode() ? debugGoodsIdMap.get(key) : releaseGoodsIdMap.get(key);
    }

    /**
     * Converts the resolved id to its decimal string, the form compared against server goods ids
     * in Javpay, so the same key rules and exceptions apply.
     */
    public static String getGoodsIdString(int key) {
        return "" + getGoodsId(key);
    }

    /**
     * Scans the active table for the first entry whose value equals id and returns its key, or -1
     * when none matches. Example: 33 yields -3 in debug mode but -1 in release, because only the
     * current mode's table is searched.
     */
    public static int getKeyByGoodsId(int id) {
        int key = -1;
        Set<Map.Entry<Integer, Integer>> entrySet;
        if (Configure.isDebugMode()) {
            entrySet = debugGoodsIdMap.entrySet();
        } else {
            entrySet = releaseGoodsIdMap.entrySet();
        }
        for (Map.Entry<Integer, Integer> entry : entrySet) {
            if (entry.getValue() == id) {
                key = entry.getKey();
                break;
            }
        }
        return key;
    }
}
