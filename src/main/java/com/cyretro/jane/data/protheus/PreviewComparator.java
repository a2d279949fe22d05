/*
 * Orders previews by type ascending. Two type-0 previews whose master-flag new timestamps differ
 * are ordered newest first, and all other same-type pairs are ordered by order ascending. Only the
 * sign of each result matters to a sort.
 */
package com.cyretro.jane.data.protheus;

import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.entity.PreviewFlag;

import java.util.Comparator;

/**
 * 预览列表对比器
 *
 * 先按type排序，type为0的同类型预览再按new时间戳倒序，其余按order排序
 */

public final class PreviewComparator implements Comparator<Preview> {

    /*
     * lhs小于则返回负数，lhs会位于rhs前面
     * lhs等于rhs则返回0
     * lhs大于rhs则返回正数，lhs会位于rhs后面
     */
    @Override
    public int compare(Preview lhs, Preview rhs) {
        return comparePreviews(lhs, rhs);
    }

    /**
     * @see {@link #compare(Preview, Preview)}
     */
    public int comparePreviews(Preview lhs, Preview rhs) {

        int result;

        int typeLhs = lhs.getType();
        int typeRhs = rhs.getType();

        long order_lhs = lhs.getOrder();
        long order_rhs = rhs.getOrder();

        // A missing master flag counts as a new timestamp of 0, so it sorts after any type-0
        // preview with a positive timestamp.
        long newTs_lhs = 0L;
        PreviewFlag flagLhs = lhs.getPreviewFlagMaster();
        if (flagLhs != null) {
            newTs_lhs = flagLhs.getNewTimestamp();
        }

        long newTs_rhs = 0L;
        PreviewFlag flagRhs = rhs.getPreviewFlagMaster(); // master flag
        if (flagRhs != null) {
            newTs_rhs = flagRhs.getNewTimestamp();
        }

        int typeDiff = typeLhs - typeRhs;
        if (typeDiff == 0) { // 同类型 对比order

            long newTsDiff = newTs_lhs - newTs_rhs;
            if (lhs.getType() == 0 && lhs.getType() == rhs.getType() && newTsDiff != 0) {
                // A smaller lhs timestamp returns a positive value and places lhs later:
                // timestamps 100 and 200 give 2, so the preview with 200 comes first.
                result = newTsDiff < 0 ? 2 : -2;
            } else {
                long orderDiff = order_lhs - order_rhs;
                if (orderDiff != 0) {
                    result = orderDiff > 0 ? 1 : -3;
                } else {
                    result = 0;
                }
            }

        } else { // 异类型
            result = typeDiff > 0 ? 3 : -1;
        }

        return result;

    }
}
