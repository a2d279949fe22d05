package cn.garmevio.puzzleVideo.info;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.puzzle.PolygonTextInfo;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.jane.common.util.FileUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MixVideoHelper {

    private static boolean debug = false;
    private static String[] templateFileNames;

    /**
     * Built once and shared, so every caller gets the same array and a change to it is seen by
     * all.
     */
    public static String[] getTemplateFileNames() {
        if (templateFileNames == null) {
            templateFileNames = new String[]{"sc.mp4", "mask.mp4", "video.json"};
        }
        return templateFileNames;
    }

    /**
     * Returns null for null puzzleData. Each polygon's img must be a UserVideoInfo, and its
     * textureStartPos is written in place on that same object.
     */
    public static MixVideoInfo buildMixVideoInfo(PuzzleData puzzleData) {
        MixVideoInfo info = null;
        if (puzzleData != null) {
            info = new MixVideoInfo();
            UserVideoInfo[] userVideoInfos = new UserVideoInfo[puzzleData.mTemplateInfo.mPolygonImageInfos.length];
            for (int i = 0, size = puzzleData.mTemplateInfo.mPolygonImageInfos.length; i < size; i++) {
                PolygonImageInfo imageInfo = puzzleData.mTemplateInfo.mPolygonImageInfos[i];
                userVideoInfos[i] = (UserVideoInfo) imageInfo.img;
                //自由变换的图片实际显示宽度 视频也是如此
                int scaleWidth = (int) (imageInfo.bmpWidth * imageInfo.scale);
                int scaleHeight = (int) (imageInfo.bmpHeight * imageInfo.scale);

                //自由变换过程中大小不变 多边形不规则图片宽度
                int widthDiff = (scaleWidth - imageInfo.bounds.width()) / 2;
                int heightDiff = (scaleHeight - imageInfo.bounds.height()) / 2;
                // Start offset as a fraction of the scaled size: bmpWidth 800, scale 1, bounds 600
                // and xOffset 20 give (100 + 20) / 800 = 0.15. This is float division, so a zero
                // scaled size gives infinity or NaN, not an exception. y is negated.
                userVideoInfos[i].textureStartPos.x = (widthDiff + imageInfo.xOffset) * 1.0f / scaleWidth;
                userVideoInfos[i].textureStartPos.y = -(heightDiff + imageInfo.yOffset) * 1.0f / scaleHeight;

                if (debug) {
                    Log.d("MixVideoHelper", "textureStartPos.x: " + userVideoInfos[i].textureStartPos.x + "  textureStartPos.y:" + userVideoInfos[i].textureStartPos.y);
                }
            }
            info.userVideoInfos = userVideoInfos;
            //文字信息组装
            if (puzzleData.mTemplateInfo.mTemplate.textInfos.size() > 0) {
                ArrayList<FrameTextInfo> textInfo = new ArrayList<>();
                for (int k = 0; k < puzzleData.mTemplateInfo.mTemplate.textInfos.size(); k++) {
                    PolygonTextInfo polygonTextInfo = puzzleData.mTemplateInfo.mTemplate.textInfos.get(k);
                    FrameTextInfo frameTextInfo = new FrameTextInfo();
                    frameTextInfo.setFont(polygonTextInfo.Font);//字体
                    frameTextInfo.setFontPath((String) null);//缺字体路径
                    frameTextInfo.setDefaultSize(polygonTextInfo.DefaultSize);//默认字体大小
                    frameTextInfo.setTopLineDistance((float) polygonTextInfo.topLineDistance);//文字起始位置距离topleft.y
                    frameTextInfo.setLeftLineDistance(polygonTextInfo.leftLineDistance);//文字对齐X轴方向
                    frameTextInfo.setFontColor(polygonTextInfo.FontColor);//默认字体颜色
                    frameTextInfo.setMaxFontSize(polygonTextInfo.MaxFontSize);//字体最大size
                    frameTextInfo.setAlignment(polygonTextInfo.alignment);//文字对齐
                    frameTextInfo.setMinFontSize(polygonTextInfo.MinFontSize);//字体最小size
                    // The saved text wins; autoStr is used only when saveStr is null.
                    frameTextInfo.setText(polygonTextInfo.saveStr == null ? polygonTextInfo.autoStr : polygonTextInfo.saveStr);
                    frameTextInfo.setFontType(4);//字体选择
                    frameTextInfo.setLayoutHeight(polygonTextInfo.LayoutHeight);//文字区域高
                    frameTextInfo.setLayoutWidth(polygonTextInfo.LayoutWidth);//文字区域宽
                    frameTextInfo.setPolygons(polygonTextInfo.polygons);//文字汇围成区域
                    frameTextInfo.setAnimationId(polygonTextInfo.AnimationId);//字体动画
                    textInfo.add(frameTextInfo);
                }
                info.frameTextInfos = textInfo;
            }
            // basePath is joined without a separator, so it must end with one. Only the sc and
            // mask files that exist are listed, sc first; videoJsPath is set without an existence
            // check.
            String basePath = puzzleData.templateData.templatePreview.getStyleJsonPath();

            if (!TextUtils.isEmpty(basePath)) {
                //video.json 解析的帧信息
                List<String> scAndMas = new ArrayList<String>();
                String sc = basePath + "sc.mp4";
                if (FileUtils.isFileExists(sc)) {
                    scAndMas.add(sc);
                }
                String mask = basePath + "mask.mp4";
                if (FileUtils.isFileExists(mask)) {
                    scAndMas.add(mask);
                }
                info.templatePaths = scAndMas;
                info.videoJsPath = basePath + "video.json";
            }
            // A pic_Size below 1 gives 640x1136, otherwise 640x640.
            if (puzzleData.mPolygonTemplate.pic_Size < 1) {
                info.width = 640;
                info.height = 1136;
            } else {
                info.width = 640;
                info.height = 640;
            }
        }
        return info;
    }

    /**
     * 查找图片文件 picture1 和picture2
     */
    public static List<String> findPictureFiles(TemplatePreview preview) {
        // Never returns null. Matching tests the whole path, and a path that contains both names
        // is added twice; the order follows listFiles.
        List<String> list = new ArrayList<>();
        if (preview != null) {
            String basePath = preview.getStyleJsonPath();
            if (!TextUtils.isEmpty(basePath)) {
                File[] files = new File(basePath).listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        String filePath = files[i].toString();
                        if (filePath.contains("picture1") && FileUtils.isFileExists(filePath)) {
                            list.add(filePath);
                        }
                        if (filePath.contains("picture2") && FileUtils.isFileExists(filePath)) {
                            list.add(filePath);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns null when the path is null, the file is missing or opening fails. Only this bundled
     * path is read from assets; every other path is read from disk.
     */
    public static ArrayList<List<FrameInfo>> readFrameInfos(AssetManager assets, String videoJsPath) {

        ArrayList<List<FrameInfo>> infos = null;
        InputStream is;
        try {

            if (videoJsPath.contains("Resource/Video/one_p2v.json")) {
                is = assets.open(videoJsPath);
            } else {
                File file = new File(videoJsPath);
                if (file.exists()) {
                    is = new FileInputStream(file);
                } else {
                    Log.e("MixVideoHelper", "找不到文件路径。");
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Throwable e) {
            return null;
        }
        if (is == null) {
            return null;
        }
        try {
            byte[] buffer = new byte[is.available()];
            if (is.read(buffer) == -1) {
                Log.e("MixVideoHelper", "文件读取完毕");
            }
            String json = new String(buffer);
            Gson gson = new Gson();
            // Malformed JSON throws out of this method, and an empty file gives null.
            infos = gson.fromJson(json, new TypeToken<ArrayList<List<FrameInfo>>>() {
            }.getType());
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return infos;
    }

}
