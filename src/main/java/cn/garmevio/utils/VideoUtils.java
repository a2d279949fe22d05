/*
 * Trims a video file to a requested span and, when needed, compresses it, reporting the result
 * through an OnVideoCompListener. The bitrate is read first through MediaMetadataRetriever and the
 * frame size through NativeUtils. An optional clip is then cut into a temporary directory, and the
 * code decides whether re-encoding is needed. If it is, the audio is extracted to an AAC file, the
 * video is compressed at a scaled size, and the two are muxed back into an MP4. A final trim
 * follows when the muxed file runs longer than the requested span. Temporary clip, audio and
 * compressed files are deleted in both the finish and error callbacks.
 */
package cn.garmevio.utils;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import cn.garmevio.video.NativeUtils;
import cn.garmevio.video.TaskFinishCallback;

import com.velrivex.utils.Utils;
import com.garnefen.circle.Constant;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoUtils {
    /**
     * Callback for trimAndCompressVideo; onProgress is always given a total of 100 here, with
     * current at 30, 70, 90 and 100 as stages finish, and each call ends in either onComplete with
     * an output path or onFailed.
     */
    public interface OnVideoCompListener {
        void onProgress(int current, int total);

        void onComplete(String path);

        void onFailed();
    }

    /**
     * size <= 0 means no size limit, fps == -1 means keep the source bitrate, and
     * startTime/endTime must both differ from -1 for a clip to be cut; a null listener is allowed
     * and every callback is guarded.
     */
    public static void trimAndCompressVideo(final String videoPath, final int size, final int fps, final int startTime, final int endTime, final OnVideoCompListener onVideoCompListener) {
        if (TextUtils.isEmpty(videoPath)) {
            if (onVideoCompListener != null) {
                onVideoCompListener.onFailed();
            }
            return;
        }
        // -1 marks a dimension as unknown; the branch below proceeds only when both differ from
        // -1, otherwise onFailed is reported.
        final Integer imgWidth = new Integer(-1);
        final Integer imgHeight = new Integer(-1);
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(videoPath);
        String bitRateText = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        // Release failures are swallowed so that the bitrate already read can still be used.
        try {
            retr.release();
        } catch (Exception e) {
        }
        if (bitRateText == null) {
            if (onVideoCompListener != null) {
                onVideoCompListener.onFailed();
            }
            return;
        }
        // Integer.valueOf throws NumberFormatException if the metadata text is not a plain
        // integer; there is no catch here.
        int bitRate = Integer.valueOf(bitRateText);
        NativeUtils.getVideoWidthAndHeight(videoPath, imgWidth, imgHeight);

        if (imgWidth != -1 && imgHeight != -1) {
            //裁剪视频
            String newFullPath = videoPath;
            boolean isNewClip = false;
            if (startTime != -1 && endTime != -1) {
                String dir = Utils.getSdcardPath() + Constant.PATH_VIDEO_TEMP;
                File dirFile = new File(dir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                // An empty .nomedia file is the Android convention that keeps media scanners from
                // indexing the temporary videos in this directory.
                File nomedia = new File(dir + "/.nomedia");
                if (!nomedia.exists()) {
                    try {
                        nomedia.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Names are a 14-digit timestamp followed by a random number below 10000, so two
                // files made in the same second differ unless the random parts collide.
                String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
                String rand = String.format("%d", (int) (Math.random() * 10000));
                String fileName = date + rand + ".mp4";
                String sourceFullPath = dir + "/" + fileName;
                NativeUtils.mixVideoSegment(videoPath, sourceFullPath, startTime, endTime);
                // endMixing follows every mixVideoSegment call in this file, both here and in the
                // final trim.
                NativeUtils.endMixing();
                newFullPath = sourceFullPath;
                isNewClip = true;

                if (onVideoCompListener != null) {
                    onVideoCompListener.onProgress(30, 100);
                }
            }

            boolean isAdjustVideo = false;
            // With no clip requested, endTime - startTime is -1 - (-1) = 0, so any positive
            // duration also marks the video for adjustment when size > 0.
            if (size > 0) {
                if (imgWidth > size || imgHeight > size
                        || (int) NativeUtils.getDurationFromFile(newFullPath) > endTime - startTime) {
                    isAdjustVideo = true;
                }
            }
            // 当视频码率过高时进行压缩
            if (fps != -1) {
                if (bitRate > fps) {
                    isAdjustVideo = isAdjustVideo || true;
                }
            }
            int mFPS;
            // mFPS takes the bitrate and is capped at fps when fps is set; for example, bitRate
            // 8000000 with fps 2000000 gives 2000000.
            if (fps == -1) {
                mFPS = bitRate;
            } else {
                if (bitRate > fps) {
                    mFPS = fps;
                } else {
                    mFPS = bitRate;
                }
            }
            if (isAdjustVideo) {
                String sourceFullPath = "";
                // sourceFullPath stays empty unless a clip was cut, so the cleanup in the
                // callbacks deletes only the temporary clip and never the caller's input file.
                if (isNewClip) {
                    sourceFullPath = newFullPath;
                }
                String dir = Utils.getSdcardPath() + Constant.PATH_VIDEO_TEMP;
                File dirFile = new File(dir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                File nomedia = new File(dir + "/.nomedia");
                if (!nomedia.exists()) {
                    try {
                        nomedia.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
                String rand = String.format("%d", (int) (Math.random() * 10000));
                String fileName = date + rand + ".mp4";
                String name = fileName;
                String aacName = date + rand + ".aac";
                String aacPath = dir + aacName;//把视频转成aac合成nmp4
                // The audio is split out here because compressVideo re-encodes only the picture;
                // muxerMp4 joins them again in onFinish.
                NativeUtils.getAACFromVideo(newFullPath, aacPath);
                if (onVideoCompListener != null) {
                    onVideoCompListener.onProgress(70, 100);
                }
                float scale = 1;

                // Scaling fits the longer side to size; for 1920x1080 with size 640, scale is
                // 640/1920, giving 640x360.
                if (size > 0 && (imgWidth > size || imgHeight > size)) {
                    if (imgWidth > imgHeight) {
                        scale = (float) size * 1.0f / imgWidth;
                    } else {
                        scale = (float) size * 1.0f / imgHeight;
                    }
                }
                int videoW = (int) (imgWidth * scale);
                int videoH = (int) (imgHeight * scale);

                // Each side is rounded to the nearest multiple of 16: 640/16 = 40 stays 640, while
                // 360/16 = 22.5 rounds up to 23, giving 368.
                int newWidth = 16 * ((int) ((videoW / 16f) + 0.5f));
                int newHeight = 16 * ((int) ((videoH / 16f) + 0.5f));
                // The frame rate is rounded up, so 29.97 becomes 30.
                int frameRate = (int) Math.ceil(NativeUtils.getFPSFromFile(newFullPath));
                int rotateAngle = NativeUtils.getRotateAngleFromFile(newFullPath);
                // For a rotation of 90 or 270 degrees the target width and height are swapped to
                // match the displayed orientation.
                if (rotateAngle % 180 != 0) {
                    int tempW = newWidth;
                    newWidth = newHeight;
                    newHeight = tempW;
                }


                // The local variables are copied into finals so that the anonymous callback can
                // use them.
                final boolean finalRemoveFile = isNewClip;
                final String finalSourceFullPath = sourceFullPath;
                final String finalTempMP4FullPath = dir + name;
                // Exactly one of onFinish or onError is expected per call; both clean up the
                // temporary files.
                NativeUtils.compressVideo(newFullPath, dir, name, newWidth, newHeight, mFPS, frameRate, 0, new TaskFinishCallback() {
                    @Override
                    public void onFinish(String path) {
                        if (onVideoCompListener != null) {
                            onVideoCompListener.onProgress(90, 100);
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                        String date1 = sdf.format(new Date());
                        String rand1 = String.format("%d", (int) (Math.random() * 10000));
                        String mp4Name = date1 + rand1 + ".mp4";
                        String fullPath = Utils.getSdcardPath() + Constant.PATH_VIDEO_TEMP + mp4Name;
                        // The compressed video at path is joined with the extracted AAC into a new
                        // timestamped MP4.
                        NativeUtils.muxerMp4(path, aacPath, fullPath, 0);
                        NativeUtils.cleanVideoGroupByIndex(0);
                        String finalPath = fullPath;
                        int duration = (endTime - startTime);
                        // Compression can leave the result longer than the requested span, so the
                        // file is cut again from 0 to endTime - startTime and the longer muxed
                        // file is deleted.
                        if (startTime != -1 && endTime != -1 && NativeUtils.getDurationFromFile(fullPath) > duration) {
                            date1 = sdf.format(new Date());
                            rand1 = String.format("%d", (int) (Math.random() * 10000));
                            String tempMP4Path = Utils.getSdcardPath() + Constant.PATH_VIDEO_TEMP + date1 + rand1 + ".mp4";
                            NativeUtils.mixVideoSegment(fullPath, tempMP4Path, 0, duration);
                            NativeUtils.endMixing();
                            finalPath = tempMP4Path;

                            if (!TextUtils.isEmpty(fullPath)) {
                                File videoFile = new File(fullPath);
                                if (videoFile.exists()) {
                                    videoFile.delete();
                                }
                            }
                        }

                        // onComplete runs before the intermediate files are removed; the finalPath
                        // it receives is never deleted here.
                        if (onVideoCompListener != null) {
                            onVideoCompListener.onProgress(100, 100);
                            onVideoCompListener.onComplete(finalPath);
                        }
                        if (finalRemoveFile) {
                            if (!TextUtils.isEmpty(finalSourceFullPath)) {
                                File videoFile = new File(finalSourceFullPath);
                                if (videoFile.exists()) {
                                    videoFile.delete();
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(aacPath)) {
                            File videoFile = new File(aacPath);
                            if (videoFile.exists()) {
                                videoFile.delete();
                            }
                        }
                        if (!TextUtils.isEmpty(path)) {
                            File videoFile = new File(path);
                            if (videoFile.exists()) {
                                videoFile.delete();
                            }
                        }
                    }

                    @Override
                    public void onError(int i) {
                        if (onVideoCompListener != null) {
                            onVideoCompListener.onFailed();
                        }
                        if (finalRemoveFile) {
                            if (!TextUtils.isEmpty(finalSourceFullPath)) {
                                File videoFile = new File(finalSourceFullPath);
                                if (videoFile.exists()) {
                                    videoFile.delete();
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(aacPath)) {
                            File videoFile = new File(aacPath);
                            if (videoFile.exists()) {
                                videoFile.delete();
                            }
                        }
                        if (!TextUtils.isEmpty(finalTempMP4FullPath)) {
                            File videoFile = new File(finalTempMP4FullPath);
                            if (videoFile.exists()) {
                                videoFile.delete();
                            }
                        }
                    }
                });
            } else {
                // No re-encoding was needed, so the caller gets the original path or the uncut
                // clip; here the clip is not deleted, and no 100 progress is sent.
                if (onVideoCompListener != null) {
                    onVideoCompListener.onComplete(newFullPath);
                }
            }
        } else {
            if (onVideoCompListener != null) {
                onVideoCompListener.onFailed();
            }
        }
    }
}
