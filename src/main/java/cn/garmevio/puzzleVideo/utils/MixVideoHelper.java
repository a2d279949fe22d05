/*
 * Builds the MixVideoInfo used to compose a puzzle video. It computes a texture offset for each
 * cell, collects the template's sc.mp4 and mask.mp4 and its video.json path from the style folder,
 * and picks the output size. The picture-to-video helpers find a template's picture1 and picture2
 * files, crop a cell's images into temporary JPEG frames, and parse frame lists from json. The
 * json is read from the app assets or from the file system.
 */
package cn.garmevio.puzzleVideo.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.constant.DirConstant;
import cn.garmevio.jane.pagepuzzle.info.PuzzleImgaeInfo;
import cn.garmevio.puzzleVideo.info.FrameInfo;
import cn.garmevio.puzzleVideo.info.MixVideoInfo;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.puzzleVideo.openGl.TransPuzzleDataListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MixVideoHelper {

    private static boolean debug = false;
    /**
     * Filled lazily on the first getTemplateFileNames call and shared by every later caller.
     */
    private static String[] templateFileNames;

    public static String[] getTemplateFileNames() {
        if (templateFileNames == null) {
            templateFileNames = new String[]{"sc.mp4", "mask.mp4", "video.json"};
        }
        return templateFileNames;
    }

    public static MixVideoInfo buildMixVideoInfo(PuzzleData puzzleData) {
        MixVideoInfo info = null;
        // A null puzzleData gives null, so callers must check the result.
        if (puzzleData != null) {
            info = new MixVideoInfo();
            PuzzleImgaeInfo[] cells = puzzleData.getTemplateInfo().getPuzzleImgaeInfos();
            UserVideoInfo[] userVideoInfos = new UserVideoInfo[cells.length];
            for (int i = 0, size = cells.length; i < size; i++) {
                PuzzleImgaeInfo imageInfo = cells[i];
                // Each cell's rotation image must be a UserVideoInfo, otherwise this cast throws
                // ClassCastException.
                userVideoInfos[i] = (UserVideoInfo) imageInfo.getRotationImg();
                // The picture as drawn (its matrix applied) and the cell that shows part of it:
                // the cell's top left as a fraction of the drawn size, e.g. a picture drawn from
                // x -100 to 700 under a cell starting at 20 gives (20 + 100) / 800 = 0.15. y is negated.
                RectF drawn = new RectF(0, 0, imageInfo.getBitmapWidth(), imageInfo.getBitmapHeight());
                imageInfo.getMatrix().mapRect(drawn);
                Rect cell = imageInfo.getRect();
                userVideoInfos[i].textureStartPos.x = (cell.left - drawn.left) / drawn.width();
                userVideoInfos[i].textureStartPos.y = -(cell.top - drawn.top) / drawn.height();

                if (debug) {
                    Log.d("MixVideoHelper", "textureStartPos.x: " + userVideoInfos[i].textureStartPos.x + "  textureStartPos.y:" + userVideoInfos[i].textureStartPos.y);
                }
            }
            info.userVideoInfos = userVideoInfos;
            // The file names are appended straight onto this path, so it must end with a
            // separator.
            String basePath = puzzleData.getStyleBean().templatePreview.getStyleJsonPath();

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
                // Set without an existence check; readFrameInfos returns null when the file is
                // absent.
                info.videoJsPath = basePath + "video.json";
            }
            // A pic_Size below 1 selects a tall 640x1136 output; any other value gives a square
            // 640x640.
            if (puzzleData.getPolygonTemplate().pic_Size < 1) {
                info.width = 640;
                info.height = 1136;
            } else {
                info.width = 640;
                info.height = 640;
            }
        }
        return info;
    }

    /** Builds the mix info of puzzleData and hands it to listener on this thread. */
    public static void buildMixVideoInfo(Context context, PuzzleData puzzleData, TransPuzzleDataListener listener) {
        listener.onDataReady(buildMixVideoInfo(puzzleData));
    }

    /** The template's picture-to-video json of each cell (picture1, picture2 ...), at most picNumber of them, in cell order. */
    public static List<String> getPic2VideoJsonList(TemplatePreview preview, int picNumber) {
        List<String> list = findPictureFiles(preview);
        // A lexical sort puts picture1 ahead of picture2, so the list follows cell order.
        Collections.sort(list);
        return list.size() > picNumber ? list.subList(0, picNumber) : list;
    }

    /**
     * Fills info.tmpImgs with six frames for the picture-to-video render: the cell's pictures in
     * turn, each cropped to the cell rect's shape at its size and written to the video temp
     * folder.
     */
    public static void createTmpImgs(PuzzleImgaeInfo imageInfo, UserVideoInfo info, Rect rect) {
        info.tmpImgs.clear();
        // With no images or an empty rect, this returns with tmpImgs left empty.
        if (info.imgs.isEmpty() || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        File dir = new File(DirConstant.sdRootDir + DirConstant.puzzleImgDir);
        dir.mkdirs();
        // Cycles through the images, e.g. with two images the frames use indexes 0,1,0,1,0,1.
        for (int i = 0; i < 6; i++) {
            Bitmap src = BitmapFactory.decodeFile(info.imgs.get(i % info.imgs.size()));
            // An image that cannot be decoded is skipped, so tmpImgs can end up with fewer than
            // six paths.
            if (src == null) {
                continue;
            }
            Bitmap out = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            // Takes the larger ratio so the source covers the whole rect, then crops the centre.
            // E.g. a 200x100 rect from a 400x400 image gives scale 0.5, a crop of 400x200 and l=0,
            // t=100, which is the middle band.
            float scale = Math.max(rect.width() / (float) src.getWidth(), rect.height() / (float) src.getHeight());
            int w = (int) (rect.width() / scale), h = (int) (rect.height() / scale);
            int l = (src.getWidth() - w) / 2, t = (src.getHeight() - h) / 2;
            new Canvas(out).drawBitmap(src, new Rect(l, t, l + w, t + h), new Rect(0, 0, rect.width(), rect.height()), null);
            // The time plus the loop index keeps the names distinct within one call.
            String path = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg").getPath();
            // A path is added only after the write succeeds; a failed write just leaves that frame
            // out.
            try (FileOutputStream os = new FileOutputStream(path)) {
                out.compress(Bitmap.CompressFormat.JPEG, 90, os);
                info.tmpImgs.add(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            src.recycle();
            out.recycle();
        }
    }

    /**
     * 查找图片文件 picture1 和picture2
     */
    public static List<String> findPictureFiles(TemplatePreview preview) {
        List<String> list = new ArrayList<>();
        if (preview != null) {
            String basePath = preview.getStyleJsonPath();
            if (!TextUtils.isEmpty(basePath)) {
                File[] files = new File(basePath).listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        String filePath = files[i].toString();
                        // picture1 and picture2 are checked separately, and the folder is not
                        // searched below its top level.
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

    public static ArrayList<List<FrameInfo>> readFrameInfos(AssetManager assets, String videoJsPath) {

        ArrayList<List<FrameInfo>> infos = null;
        InputStream is;
        try {

            // Any path containing data/one_p2v.json is opened as an asset; every other path is
            // read from the file system.
            if (videoJsPath.contains("data/one_p2v.json")) {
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
            // The buffer is sized from available() and filled with a single read.
            byte[] buffer = new byte[is.available()];
            if (is.read(buffer) == -1) {
                Log.e("MixVideoHelper", "文件读取完毕");
            }
            String json = new String(buffer);
            Gson gson = new Gson();
            // Parsed as a list of frame lists; on an IOException infos stays null, and the stream
            // is closed in either case.
            infos = gson.fromJson(json, new TypeToken<ArrayList<List<FrameInfo>>>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return infos;
    }

}
