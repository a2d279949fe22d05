package cn.garmevio.puzzleVideo.info;

import java.io.Serializable;

/**
 * Holds only an int layer id, while FrameInfo keeps layer ids as long.
 */
public class FrameTextInfo implements Serializable {
    private int layerId;

    public int getLayerId() {
        return layerId;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }
}
