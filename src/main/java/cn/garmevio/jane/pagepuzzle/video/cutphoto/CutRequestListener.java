package cn.garmevio.jane.pagepuzzle.video.cutphoto;

/**
 * Told by the renderer after each drawn frame, with the time the frame took, to schedule the next.
 */
public interface CutRequestListener {
    void throttleRender(long costTime);
}
