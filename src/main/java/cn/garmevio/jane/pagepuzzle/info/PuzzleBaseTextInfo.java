/*
 * Holds a single float, the transparent long-image size, behind a plain getter and setter;
 * subclasses can reach the protected field directly.
 */
package cn.garmevio.jane.pagepuzzle.info;

public class PuzzleBaseTextInfo {

    //透明长图大小
    protected float transLongFrameSize;

    public float getTransLongFrameSize() {
        return transLongFrameSize;
    }

    public void setTransLongFrameSize(float transLongFrameSize) {
        this.transLongFrameSize = transLongFrameSize;
    }

}
