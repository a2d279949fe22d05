package cn.garmevio.savepage;

import android.content.Context;

import cn.garmevio.jane.util.SaveType;

/**
 * Page 233: the save page of a finished video, the save page set up for a video from the start
 * (setEffectVideo then shows it).
 */
public class SaveVideoPage extends SavePage {
    public SaveVideoPage(Context context) {
        super(context);
        setType(SaveType.Signal.VIDEO);
    }
}
