package cn.garmevio.jane.pagepuzzle.puzzleinterface;

/**
 * Returns whether the filter panel should close; false leaves it open.
 */
public interface CloseFilterBarListener {

    /**
     * 关闭滤镜面板
     * @return true:关闭面板, false:不需要关闭
     */
    boolean onCloseFilterBar();
}
