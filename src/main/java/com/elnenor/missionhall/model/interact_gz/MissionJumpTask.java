package com.elnenor.missionhall.model.interact_gz;

import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

/**
 * Asks the host app to open a link of its own (a jane:// protocol url) from a mission.
 */
public class MissionJumpTask extends BaseEvent {

    public String jumpLink;

    public MissionJumpTask(String jumpLink, int requestCode) {
        super(requestCode);
        this.jumpLink = jumpLink;
    }
}
