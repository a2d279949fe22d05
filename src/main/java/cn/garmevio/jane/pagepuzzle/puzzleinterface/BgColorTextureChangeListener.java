package cn.garmevio.jane.pagepuzzle.puzzleinterface;

/**
 * 修改背景颜色和纹理时的通知接口
 */
public interface BgColorTextureChangeListener {

    /**
     * 背景色和背景纹理改变
     * @param colorIndex
     * @param colorPath
     * @param texturePath
     * @param scale
     * @param textureStr
     */
    void onBgColorTextureChanged(int colorIndex, String colorPath, String texturePath, float scale, String textureStr);

}
