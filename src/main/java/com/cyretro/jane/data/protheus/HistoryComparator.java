package com.cyretro.jane.data.protheus;

import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.entity.PreviewFlag;

import java.util.Comparator;

/**
 * 历史对比器
 */

public final class HistoryComparator implements Comparator<Preview> {

    /*
     * lhs小于则返回负数
     * lhs等于rhs则返回0
     * lhs大于rhs则返回正数
     */
    @Override
    public int compare(Preview lhs, Preview rhs) {
        return compareHistory(lhs, rhs);
    }

    /**
     * @see {@link #compare(Preview, Preview)}
     */
    public int compareHistory(Preview previewLhs, Preview previewRhs) {

        int result = 0;

        PreviewFlag previewFlagLhs = previewLhs.getPreviewFlag();
        PreviewFlag previewFlagRhs = previewRhs.getPreviewFlag();

        // A preview without a flag sorts before one with a flag; two previews without a flag
        // compare equal, so a stable sort keeps their relative order.
        if (previewFlagLhs != null && previewFlagRhs != null) {
            long timestampLhs = previewFlagLhs.getHistoryTimestamp();
            long timestampRhs = previewFlagRhs.getHistoryTimestamp();
            // Sorts ascending by history timestamp, so older entries come first.
            if (timestampLhs < timestampRhs) {
                result = -1;
            } else if (timestampLhs != timestampRhs) {
                result = 1;
            } else {
                result = 0;
            }
        } else if (previewFlagLhs != null) {
            result = 1;
        } else if (previewFlagRhs != null) {
            result = -1;
        }

        return result;

    }
}
