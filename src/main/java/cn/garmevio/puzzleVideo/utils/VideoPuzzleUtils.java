/*
 * Turns a user's picked photos and videos into the ordered list of clip entries for a video
 * puzzle. Each video gets a cover frame decoded natively and saved as an image file in the puzzle
 * cache directory, named by the file's base name plus a base-36 MD5 key. Images are packed into
 * groups of six, and each group takes a template JSON from MixVideoHelper by its place in the full
 * list. Native frame decoding is wrapped in VideoBitmapLoader.decodeLock, the lock
 * VideoBitmapLoader also names.
 */
package cn.garmevio.puzzleVideo.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.constant.DirConstant;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.info.ImageInfo;
import cn.garmevio.photopicker.info.VideoInfo;
import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.loader.VideoBitmapLoader;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.video.NativeUtils;

import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class VideoPuzzleUtils
{
	private static final String TAG = "VideoPuzzleUtils";
	private static boolean logEnabled = false;

	/**
	 * @Description 获取视频某帧的Filename
	 */
	public static String extractFrame(String videoPath, int frameTime) {
		// Stays null when the video file is absent, so callers get null rather than a path to a
		// file that was never written.
		String name = null;
		if(FileUtils.isFileExists(videoPath)) {
			long saveFrameTime = System.currentTimeMillis();
			String fileName = FileUtils.getFileNameWithoutExt(videoPath);
			// The hash key joins path and time, so each (video, time) pair gets its own file; path
			// "/a/b.mp4" at time 0 hashes "/a/b.mp40".
			String seekTimeSt = videoPath + frameTime;

			//得到缓存图片全名
			fileName = fileName + "_" + md5Base36(seekTimeSt);
			String cachePath = DirConstant.sdRootDir + DirConstant.puzzleImgDir;

			FileUtils.makeDirs(cachePath);
			String filePath = cachePath + File.separator + fileName + ".img";
			name = filePath;
			// Any earlier file at this name is removed before the new frame is saved.
			FileUtils.deleteFile(filePath);

			Bitmap b = null;
			synchronized (VideoBitmapLoader.decodeLock){
				NativeUtils.endDecodeFrameBySeekTime();
				// Integer division, so 1500 passes 1 and 999 passes 0.
				b = NativeUtils.decodeFrameBySeekTime(videoPath, frameTime / 1000, 0);
				NativeUtils.endDecodeFrameBySeekTime();
			}

			FileUtils.saveBitmap(b, filePath, true, true);
			if(logEnabled) {
				Log.d(TAG, "saveFrameTime：" + (System.currentTimeMillis() - saveFrameTime));
			}
		}
		return name;
	}

	public static List<UserVideoInfo> buildUserVideoInfos(List<CameraInfo> selectedList, TemplatePreview templatePreview){

		// Clears a fixed directory under sdRootDir before any entry is built.
		FileUtils.deleteFile(DirConstant.sdRootDir + "PocoJane/appdata/puzzle_video");

		List<ImageInfo> images = new ArrayList<ImageInfo>();
		List<VideoInfo> videos = new ArrayList<VideoInfo>();
		List<UserVideoInfo> infos = new ArrayList<UserVideoInfo>();

		List<String> videoPaths = new ArrayList<String>();
		List<String> imagePaths = new ArrayList<String>();

		// Items that are neither ImageInfo nor VideoInfo are dropped; images and imagePaths grow
		// together, as do videos and videoPaths, so index i means the same item in each pair.
		for (int i = 0; i < selectedList.size(); i++) {

			CameraInfo cameraInfo = selectedList.get(i);

			if (cameraInfo instanceof ImageInfo) {
				images.add((ImageInfo)cameraInfo);
				imagePaths.add(cameraInfo.getPath());
			} else if (cameraInfo instanceof VideoInfo) {
				videos.add((VideoInfo)cameraInfo);
				videoPaths.add(cameraInfo.getPath());
			}
		}

		if (videoPaths.size() > 0){
			for (int i = 0; i < videoPaths.size(); i++) {
				UserVideoInfo userVideoInfo = new UserVideoInfo();
				String videoPath = videoPaths.get(i);
				userVideoInfo.pic = extractFrame(videoPath, 0);
				userVideoInfo.videoPath = videoPath;
				userVideoInfo.rotation = NativeUtils.getRotateAngleFromFile(videoPath);

				Integer videoWidth = new Integer(-1);
				Integer videoHeight = new Integer(-1);
				NativeUtils.getVideoWidthAndHeight(userVideoInfo.videoPath, videoWidth, videoHeight);
				userVideoInfo.srcVideoWidth = videoWidth;
				userVideoInfo.srcVideoHeight = videoHeight;

				// Only durations of 10 or less are stored, multiplied by 1000 (8 becomes 8000)
				// with needClip cleared; longer videos keep UserVideoInfo's defaults for both.
				int duration = (int) NativeUtils.getDurationFromFile(userVideoInfo.videoPath);//拿到视频时长
				if(duration <= 10) {
					userVideoInfo.duration = duration * 1000;
					userVideoInfo.needClip = false;
				}
				userVideoInfo.listImageInfoList.add(videos.get(i));
				infos.add(userVideoInfo);
			}
		}

		//每六张图为一个视频
		UserVideoInfo curInfo = null;
		// Every index divisible by 6 opens a new group, so 14 images make groups of 6, 6 and 2,
		// appended after all video entries.
		for (int i = 0; i < imagePaths.size(); i++)
		{
				if(i % 6 == 0) {
					curInfo = new UserVideoInfo();
					curInfo.picMixVideo = true;
					curInfo.needCompress = false;
					curInfo.needClip = false;
					infos.add(curInfo);
				}

				curInfo.imgs.add(imagePaths.get(i));
				curInfo.listImageInfoList.add(images.get(i));

				// The cover and rotation come from each group's first image.
				if(i % 6 == 0){
					curInfo.pic = curInfo.imgs.get(0);
					curInfo.rotation = Utils.getExifRotation(curInfo.imgs.get(0));
				}
		}

		// jsonIndex advances for every entry, videos included, so a group takes the JSON at its
		// position in the whole list: with 2 videos, the first group reads jsons[2].
		List<String> jsons = MixVideoHelper.getPic2VideoJsonList(templatePreview, infos.size());
		int jsonIndex = 0;
		for (int i = 0; i < infos.size(); i++) {
			UserVideoInfo info = infos.get(i);
			int imgCount = info.imgs.size();
			if (info.picMixVideo) { //盛放图片的封装（非视频）
				// The multi-picture JSON is set whenever one exists for the slot, even when the
				// group holds a single image.
				if(jsonIndex < jsons.size()) {
					String tempJson = jsons.get(jsonIndex);
					info.setMorePic2VideoJson(tempJson); //设置多图的Json
				}
				// A group holding a single image always gets the one-image json, even when a
				// template json exists for its slot; a group past the template's jsons too.
				if(imgCount == 1){
					info.jsonPath = "data/one_p2v.json"; //设置一张图的Json
				}else{
					if(jsonIndex < jsons.size()){
						info.jsonPath = jsons.get(jsonIndex); //多图json
					} else {
						info.jsonPath = "data/one_p2v.json";
					}
				}
			}
			jsonIndex++;
		}

		// position ends up equal to each entry's index in the returned list.
		for (int i=0; i < infos.size(); i++){
			UserVideoInfo info = infos.get(i);
			info.position = i;
		}
		return infos;
	}

	/**
	 * 用于获取缓存图片名
	 */
	public static String buildCacheName(String path) {
		// Same naming scheme as extractFrame, keyed on the path alone.
		return FileUtils.getFileNameWithoutExt(path) + "_" + md5Base36(path);
	}

	/**
	 * @Description 角度为±90或±270时返回true
	 */
	public static boolean isRotatedAngle(int rotateAngle){
		// Only these four exact values count; 180, 450 or -450 give false.
		return (rotateAngle == 90 || rotateAngle == -90 || rotateAngle == 270 || rotateAngle == -270) ;
	}

	/**
	 * 用md5的base36编码给图片命名
	 */
	public static String md5Base36(String string) {
		String ret = "";
		// Null or empty input gives an empty name instead of a hash.
		if(TextUtils.isEmpty(string)) {
			ret = "";
		} else {
			byte[] md5 = md5(string.getBytes());
			// BigInteger reads the digest as signed two's complement, so abs() keeps a minus sign
			// out of the name; a digest and its negation share a name.
			BigInteger bigInteger = new BigInteger(md5);
			ret = bigInteger.abs().toString(36);
		}
		return ret;
	}

	private static byte[] md5(byte[] bs) {
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bs);
			digest = md.digest();
		} catch(NoSuchAlgorithmException e) {
			L.e(e);
		}
		return digest;
	}
}
