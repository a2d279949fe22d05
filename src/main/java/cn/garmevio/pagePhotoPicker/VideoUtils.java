/*
 * Builds a static cache of camera videos on a background thread: it loads all videos through
 * VideoProvider, keeps those whose title contains "Camera", groups them by title in first-seen
 * order, then gives each a square thumbnail a quarter of the screen wide. loadCameraVideos returns
 * at once; the static fields fill in later, and only the log line marks success or failure.
 */
package cn.garmevio.pagePhotoPicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.jane.util.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class VideoUtils {


    /**
     * Written by the loader thread; the same VideoInfo objects also sit in videosByAlbum.
     */
    private static List<VideoInfo> cameraVideos = new ArrayList<>();
    /**
     * Stays null until a load finds at least one camera video.
     */
    private static LinkedHashMap<String, List<VideoInfo>> videosByAlbum = null;
    public static int selectedIndex = -1;

    public static void loadCameraVideos(Context context) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<VideoInfo> videos = VideoProvider.loadVideos(context);
                if (videos != null) {
                    for (int i = 0; i < videos.size(); i++) {
                        VideoInfo videoInfo = videos.get(i);
                        // Case-sensitive match on the title, not on the album or path.
                        if (videoInfo.getTitle().contains("Camera")) {
                            cameraVideos.add(videoInfo);
                        }
                    }
                }
                if (cameraVideos != null && cameraVideos.size() > 0) {
                    videosByAlbum = new LinkedHashMap<>();
                    for (VideoInfo vi : cameraVideos) {
                        // The grouping key is the title; LinkedHashMap keeps titles in the order
                        // they were first seen.
                        String path = vi.getTitle();
                        if (TextUtils.isEmpty(path)) {
                            path = "Camera";
                        }
                        if (videosByAlbum.containsKey(path)) {
                            videosByAlbum.get(path).add(vi);
                        } else {
                            List<VideoInfo> temp = new ArrayList<>();
                            temp.add(vi);
                            videosByAlbum.put(path, temp);
                        }
                    }
                    for (int i = 0; i < cameraVideos.size(); i++) {
                        VideoInfo vi = cameraVideos.get(i);
                        // Thumbnails are made after grouping; because the map holds the same
                        // objects, its entries get them too. A 1080 px wide screen gives 270 x
                        // 270.
                        vi.setThumbnail(createThumbnail(vi.getPath(), Utils.getScreenWidth() / 4, Utils.getScreenWidth() / 4, MediaStore.Images.Thumbnails.MICRO_KIND));
                    }
                    Log.d("VideoPuzzleUtils", "init success");
                } else {
                    Log.d("VideoPuzzleUtils", "init fail");
                }
            }
        }.start();
    }

    /**
     * 截图
     */
    public static Bitmap createThumbnail(String path, int width, int height, int kind) {
        // Grabs a frame of the given kind from the video file, then centre-crops and scales it to
        // width x height; OPTIONS_RECYCLE_INPUT recycles the intermediate frame.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
}
