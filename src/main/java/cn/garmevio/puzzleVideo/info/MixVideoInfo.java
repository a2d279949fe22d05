/*
 * A mutable container with public fields that gathers everything one composition needs. It holds
 * the output and json paths, template paths, frame lists, mix music, user videos, watermark, text
 * layers with their bitmaps, and the output size.
 */
package cn.garmevio.puzzleVideo.info;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 记载用户录制的视频和其他视频信息
public class MixVideoInfo implements Serializable {
    //视频合成保存路径
    public String videoSavePath;
    public String videoJsPath;
    //模板视频路径关联集合
    public List<String> templatePaths;
    //帧pag的信息
    public List<List<FrameInfo>> framInfos;
    //混音路径
    public String mixMusicPath;
    //用户视频信息
    public UserVideoInfo[] userVideoInfos;
    //水印对象
    public Object watermarkPath;
    //水印bitmap
    public Bitmap watermarkBmp;
    //帧文字相关
    public ArrayList<FrameTextInfo> frameTextInfos;
    public List<Bitmap> textBitmap;
    // 录像类型 (默认-1)
    public int model = -1;
    //视频的宽和高
    public int width;
    public int height;

}
