/*
 * Holds a list of text-layer descriptions in one serializable object; the list is stored and
 * returned as the same reference.
 */
package cn.garmevio.puzzleVideo.info;

import java.io.Serializable;
import java.util.ArrayList;

public class FreamText implements Serializable {
    private ArrayList<FrameTextInfo> textDic;

    public ArrayList<FrameTextInfo> getTextDic() {
        return textDic;
    }

    public void setTextDic(ArrayList<FrameTextInfo> textDic) {
        this.textDic = textDic;
    }
}
