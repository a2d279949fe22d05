package com.elnenor.hzbeautycommonlib.Statistics.MHStatistics;

import com.elnenor.hzbeautycommonlib.Statistics.HZSensorToji;

/**
 * The mission hall's sensors event; the host handles it as an HZSensorToji.
 */
public class MHSensorToji extends HZSensorToji {

    public MHSensorToji(int requestCode) {
        super(requestCode);
    }
}
