/*
 * Builds the fixed list of nine layout-entrance thumbnails. A static table maps each index 0 to 8
 * to an icon name and an ASPECT constant. createThumbList wraps each entry in an immutable
 * LayoutEntrance and stores it as the data of a new ThumbInfo. The list is rebuilt from that
 * shared table on every call.
 */
package cn.garmevio.jane.page.templatelist.templatelist;

import android.util.Pair;
import android.util.SparseArray;

import cn.garmevio.jane.page.templatelist.ThumbInfo;

import java.util.LinkedList;
import java.util.List;

public class LayoutEntrance {

    /**
     * Keyed by layout id. The icon order and the aspect order differ, so index 0 carries
     * ASPECT_TYPE_5 and index 3 carries ASPECT_TYPE_2. Every key from 0 to 8 must be present,
     * because createThumbList reads each pair without a null check.
     */
    private static final SparseArray<Pair<String, Integer>> layoutInfos;
    static {
        layoutInfos = new SparseArray<>();
        layoutInfos.put(0, new Pair<>("ic_layout_entrance_1_1", ASPECT.ASPECT_TYPE_5));
        layoutInfos.put(1, new Pair<>("ic_layout_entrance_9_16", ASPECT.ASPECT_TYPE_1));
        layoutInfos.put(2, new Pair<>("ic_layout_entrance_3_4", ASPECT.ASPECT_TYPE_3));
        layoutInfos.put(3, new Pair<>("ic_layout_entrance_16_9", ASPECT.ASPECT_TYPE_2));
        layoutInfos.put(4, new Pair<>("ic_layout_entrance_4_3", ASPECT.ASPECT_TYPE_4));
        layoutInfos.put(5, new Pair<>("ic_layout_entrance_3_2", ASPECT.ASPECT_TYPE_7));
        layoutInfos.put(6, new Pair<>("ic_layout_entrance_2_1", ASPECT.ASPECT_TYPE_9));
        layoutInfos.put(7, new Pair<>("ic_layout_entrance_2_3", ASPECT.ASPECT_TYPE_6));
        layoutInfos.put(8, new Pair<>("ic_layout_entrance_1_2", ASPECT.ASPECT_TYPE_8));
    }

    public static List<ThumbInfo> createThumbList(){
        List<ThumbInfo> list = new LinkedList<>();
        for (int i = 0; i < 9; i++ ) {
            ThumbInfo thumbInfo = new ThumbInfo();
            // Heights alternate by index: even ids get 3 and odd ids get 4. For example, i=3 gives
            // height 4, icon ic_layout_entrance_16_9 and aspect 2.
            if (i % 2 == 0) {
                thumbInfo.height = 3;
            } else {
                thumbInfo.height = 4;
            }
            Pair<String, Integer> pair = layoutInfos.get(i);
            thumbInfo.data = new LayoutEntrance(i, pair.first, pair.second);
            list.add(thumbInfo);
        }
        return list;
    }

    private final int layoutId;
    private final String iconName;
    private final int aspect;

    public LayoutEntrance(int layoutId, String iconName, int aspect) {
        this.layoutId = layoutId;
        this.iconName = iconName;
        this.aspect = aspect;
    }

    public int getLayoutId() {
        return this.layoutId;
    }

    public String getIconName() {
        return this.iconName;
    }

    public int getAspect() {
        return this.aspect;
    }

    /**
     * Plain int constants 1 to 9, used as the aspect value of an entrance.
     */
    public interface ASPECT {
        int ASPECT_TYPE_1 = 1;
        int ASPECT_TYPE_2 = 2;
        int ASPECT_TYPE_3 = 3;
        int ASPECT_TYPE_4 = 4;
        int ASPECT_TYPE_5 = 5;
        int ASPECT_TYPE_6 = 6;
        int ASPECT_TYPE_7 = 7;
        int ASPECT_TYPE_8 = 8;
        int ASPECT_TYPE_9 = 9;
    }

}
