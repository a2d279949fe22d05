/*
 * Builds and caches an in-memory catalogue of the device's photos and, when allowed, MP4 videos,
 * read from MediaStore and grouped into folders. It also produces thumbnails for them. loadImages
 * runs the queries once, sorts the entries newest first by dateTaken, groups them into FolderInfo
 * entries with Camera pinned first, and records MediaStore thumbnail rows. The query and lookup
 * methods then read these static lists. A thumbnail comes from the image's JPEG bytes in memory,
 * then from a file under the thumbnail directory, and otherwise from decoding the source: the EXIF
 * thumbnail, the MediaStore thumbnail or the scaled original. New thumbnails are compressed into
 * memory under a byte budget with oldest-first eviction and queued for a single background writer
 * thread; all of this state is static and shared by every caller.
 */
package com.velrivex.common.photopicker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import cn.garmevio.utils.JniUtils;

import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.PLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class ImageStore
{
	/**
	 * Appended to the external storage path by ensureThumbDir to form thumbDir.
	 */
	private static final String thumbDirName = "/XAlien/Thumbs";

	// Image list shared by all callers, loaded lazily
	private static ArrayList<ImageInfo> allImages;
	/**
	 * Folder groups built alongside allImages by loadImages; each holds references to the same
	 * ImageInfo objects, so flags set through one list are seen through the other.
	 */
	private static ArrayList<FolderInfo> folders;
	/**
	 * Images whose thumbBytes are counted in cacheBytes, oldest first; eviction removes from index
	 * 0, and every access to the list takes the list's own lock.
	 */
	private static ArrayList<ImageInfo> cachedImages = new ArrayList<ImageInfo>();

	/**
	 * Rows from the MediaStore thumbnails table, searched linearly by image id in
	 * findThumbPathById and trimmed by removeImage.
	 */
	private static ArrayList<ThumbInfo> thumbInfos = new ArrayList<ThumbInfo>();

	/**
	 * Used both as the side of the square crops and as the divisor that picks inSampleSize when
	 * decoding.
	 */
	private static int thumbSize = 210; // Square thumbnail size
	private static int gridSize = 320; // Longest edge of grid thumbnails
	/**
	 * Values below 500 KB (512000 bytes) are raised to that floor; the new limit applies the next
	 * time a thumbnail is cached, since eviction only runs before each insertion.
	 */
	public static void setMaxCacheBytes(long v)
	{
		if (v < 500 * 1024) v = 500 * 1024;
		maxCacheBytes = v;
	}
	/**
	 * Defaults to a quarter of the heap limit, e.g. 64 MB for a 256 MB heap.
	 */
	private static long maxCacheBytes = Runtime.getRuntime().maxMemory() / 4;
	/**
	 * Running total of the thumbBytes lengths added to the memory cache.
	 */
	private static long cacheBytes = 0;
	private static int jpegQuality = 85; // JPEG quality of cached thumbnails
	private static String thumbDir = null;
	private static boolean needsRotateFallback = false; // embedded thumbnails were calibrated for rotated images
	private static boolean rotationSwapped = false; // embedded thumbnails need the EXIF rotation applied
	/**
	 * Set only after a load has produced a list; clearMemoryCache resets it so that loadImages
	 * queries again.
	 */
	private static boolean imagesLoaded = false;

	/**
	 * One photo or video entry; the same instance sits in allImages and in its folder's list, so
	 * selection and cache fields written by any caller are visible everywhere.
	 */
	public static class ImageInfo
	{
		public String path;
		public long dateModified, dateTaken;
		public int imageId;
		public String folderName;
		public double latitude, longitude;
		public boolean selected = false;
		public boolean checked = false;
		public boolean selectable = true;
		public int pickOrder;
		public String title;
		public int orientation;
		public String mimeType;
		/**
		 * JPEG bytes of the cached thumbnail, or null when nothing is cached; when it is set
		 * through the cache paths, its length is included in cacheBytes.
		 */
		public byte[] thumbBytes;
		public boolean isCloud = false;
		public boolean isVideo = false;
		public int rotation = 0;
		public int uploadState = 0;
		public int uploadId = -1;
		public boolean visible = true; // 是否可见
		public boolean ignored = false, invalid = false;
		public CloudInfo cloudInfo = new CloudInfo(); // 云端信息
		public int duration;
		public long fileSize;
		public int width;
		public int height;
	}

	public static class CloudInfo
	{
		public int cloudStatus;
		public String cloudName;
		public String cloudHash;
		public String cloudPath;
		public long cloudSize;
		public String cloudUrl;
	}

	/**
	 * imageCount and cloudCount split the images by the isCloud flag; latestDate is the dateTaken
	 * of the first image seen, which is the newest because grouping runs after sorting.
	 */
	public static class FolderInfo
	{
		public String name;
		public ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
		public int imageCount;
		public int cloudCount;
		public long latestDate;
	}

	public static interface ProgressListener
	{
		public void onProgress(int current, int total);
	}

	/**
	 * Returns the cached list once a load has succeeded; otherwise it queries images, then videos
	 * if allowed, then the thumbnails table. If the image query returns no rows, any earlier list
	 * is kept unchanged.
	 */
	public static ArrayList<ImageInfo> loadImages(Context context)
	{
		if(allImages != null && imagesLoaded)
			return allImages;
		{
			// Query the images through the ContentResolver
			ContentResolver resolver = null;
			Cursor cur = null;
			try {
				resolver = context.getContentResolver();
				if (resolver != null) {
					// A SQLiteException leaves cur null, so the code skips straight to the
					// thumbnail query.
					cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns._ID},
						null, null, null);
				}
			} catch (SQLiteException e) {}
			if(cur != null)
			{
				ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
				if(cur.moveToFirst())
				{
					final String allCols[] = new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns._ID};

					// Column indexes are looked up once before the loop rather than for each row.
					int[] colIdxs = new int[allCols.length];
					for(int i = 0; i < allCols.length; i++)
					{
						colIdxs[i] = cur.getColumnIndex(allCols[i]);
					}

					int pathColIdx = colIdxs[0];
					int bucketColIdx = colIdxs[1];
					int dateColIdx = colIdxs[2];
					int orientColIdx = colIdxs[3];
					int latColIdx = colIdxs[4];
					int lngColIdx = colIdxs[5];
					int sizeColIdx = colIdxs[6];
					int idColIdx = colIdxs[7];

					int pos;
					do
					{
						ImageInfo info = new ImageInfo();
						info.path = cur.getString(pathColIdx);
						info.folderName = cur.getString(bucketColIdx);
						info.dateTaken = cur.getLong(dateColIdx);
						info.orientation = cur.getInt(orientColIdx);
						info.latitude = cur.getDouble(latColIdx);
						info.longitude = cur.getDouble(lngColIdx);
						info.dateModified = cur.getLong(sizeColIdx);
						info.imageId = cur.getInt(idColIdx);

						// When MediaStore has no bucket name, the parent directory name is used,
						// e.g. /sdcard/DCIM/Camera/a.jpg gives Camera; a path with a single slash
						// gets no folder and is dropped below.
						if(info.folderName == null && info.path != null)
						{
							int pos2 = -1;
							pos = info.path.lastIndexOf('/');
							if(pos != -1)
								pos2 = info.path.lastIndexOf('/', pos - 1);
							if(pos2 != -1 && pos != -1 && pos2 < pos)
								info.folderName = info.path.substring(pos2 + 1, pos);
						}
						// Rows without a folder, or whose file is no longer on disk, are skipped.
						if(info.folderName != null && info.path != null && JniUtils.isFileExist(info.path))
						{
							// GIF is matched case-insensitively, WebP only in lowercase; both are
							// left out of the list.
							if (!(info.path.toLowerCase().endsWith(".gif") || info.path.endsWith(".webp"))) {
								images.add(info);
							}
						}
					} while(cur.moveToNext());
					// The image cursor is closed before cur is reused for the video query.
					cur.close();

					// 加载视频
					if(MPhotoPickerPage.allowLoadVideo)
					{
						cur = null;
						// Videos are queried only on API 18 and later.
						if(Build.VERSION.SDK_INT >= 18)
						{
							if (resolver != null) {
								try {
									cur = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DATE_MODIFIED, MediaStore.Video.VideoColumns.ALBUM, MediaStore.Video.VideoColumns.LATITUDE, MediaStore.Video.VideoColumns.LONGITUDE, MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT}, null, null, null);
								} catch (SQLiteException e) {}
							}
						}
						if(cur != null)
						{
							if(cur.moveToFirst())
							{
								final String allCols2[] = new String[]{MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DATE_MODIFIED, MediaStore.Video.VideoColumns.ALBUM, MediaStore.Video.VideoColumns.LATITUDE, MediaStore.Video.VideoColumns.LONGITUDE, MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT};

								int[] colIdxs2 = new int[allCols2.length];
								for(int i = 0; i < allCols2.length; i++)
								{
									colIdxs2[i] = cur.getColumnIndex(allCols2[i]);
								}
								do
								{
									// Only .mp4 files are kept, in any letter case of the
									// extension.
									if(cur.getString(colIdxs2[0]).endsWith(".mp4") || cur.getString(colIdxs2[0]).endsWith(".MP4") || cur.getString(colIdxs2[0]).endsWith(".Mp4") || cur.getString(colIdxs2[0]).endsWith(".mP4"))
									{
										ImageInfo info = new ImageInfo();
										info.isVideo = true;
										info.path = cur.getString(colIdxs2[0]);
										info.folderName = cur.getString(colIdxs2[1]);
										info.dateTaken = cur.getLong(colIdxs2[2]);
										info.latitude = cur.getDouble(colIdxs2[4]);
										info.longitude = cur.getDouble(colIdxs2[5]);
										info.dateModified = cur.getLong(colIdxs2[6]);
										info.imageId = cur.getInt(colIdxs2[7]);
										info.duration = cur.getInt(colIdxs2[8]);
										info.width = cur.getInt(colIdxs2[9]);
										info.height = cur.getInt(colIdxs2[10]);
										if(info.folderName == null && info.path != null)
										{
											int pos2 = -1;
											pos = info.path.lastIndexOf('/');
											if(pos != -1)
												pos2 = info.path.lastIndexOf('/', pos - 1);
											if(pos2 != -1 && pos != -1 && pos2 < pos)
												info.folderName = info.path.substring(pos2 + 1, pos);
										}
										if(info.folderName != null && info.path != null)
										{
											// Videos must last 2 to 300 seconds (DURATION is in
											// milliseconds) and be at most 2000 pixels on each
											// side; a 1920x1080 clip of 45000 ms passes, a
											// 3840x2160 one does not.
											if(info.duration >= 2000 && info.duration <= 300000 && info.height <= 2000 && info.width <= 2000)
											{
												images.add(info);
											}
										}
									}
								} while(cur.moveToNext());
							}
							cur.close();
						}
					}
					// Sort and organize
					ImageInfo[] objs = images.toArray(new ImageInfo[images.size()]); // Contains all photos
					// pos is reused here as the element count for the grouping loop below.
					pos = objs.length;
					// Sorts newest first by dateTaken; equal values compare as 0, and Arrays.sort
					// on objects is stable, so ties keep their query order with images before
					// videos.
					Arrays.sort(objs, new Comparator<ImageInfo>()
					{
						public int compare(ImageInfo object1, ImageInfo object2)
						{
							return compareByDate(object1, object2);
						}

						public int compareByDate(ImageInfo object1, ImageInfo object2)
						{
							return object1.dateTaken == object2.dateTaken ? 0 : (object1.dateTaken < object2.dateTaken ? 1 : -1);
						}
					});

					// images is refilled in sorted order, so allImages matches the order of objs.
					images.clear();
					for(int i = 0; i < objs.length; i++)
					{
						images.add(objs[i]);
					}

					String tempFolder = null;
					FolderInfo objFolder = null;
					ArrayList<FolderInfo> folderList = new ArrayList<FolderInfo>();
					// Pin "Camera" folder to top
					HashMap<String, FolderInfo> folderMap = new HashMap<String, FolderInfo>();
					int cameraPos = 0;
					// Sorted by date, one folder's images can be interleaved with others.
					// tempFolder only skips the map lookup while consecutive images share a
					// folder, and folderMap ensures each name gets a single FolderInfo, so folders
					// end up listed in the order of their newest image.
					for(int i = 0; i < pos; i++)
					{
						ImageInfo objImage = objs[i];
						if(tempFolder == null || !tempFolder.equals(objImage.folderName))
						{
							objFolder = folderMap.get(objImage.folderName);
							if(objFolder == null)
							{
								objFolder = new FolderInfo();
								objFolder.name = objImage.folderName;
								objFolder.cloudCount = 0;
								objFolder.imageCount = 0;
								objFolder.latestDate = objImage.dateTaken;
								folderMap.put(objImage.folderName, objFolder);
								folderList.add(objFolder);
								// Track Camera position
								if (objFolder.name.equals("Camera")) cameraPos = folderList.size() - 1;
							}
							tempFolder = objImage.folderName;
						}

						if(!objImage.isCloud)
							objFolder.imageCount++;
						else
							objFolder.cloudCount++;
						objFolder.images.add(objImage);
					}
					// Move Camera to top
					if (cameraPos > 0) {
						// If Camera is already at index 0 or absent, cameraPos stays 0 and the
						// order is unchanged; otherwise Camera moves to the front, e.g.
						// [Screenshots, Camera, Download] becomes [Camera, Screenshots, Download].
						FolderInfo camera = folderList.get(cameraPos);
						folderList.remove(cameraPos);
						folderList.add(0, camera);
					}

					// The shared statics are replaced only after both lists are fully built.
					allImages = images;
					folders = folderList;
					// Clean orphan thumbnails in background
					new Thread(new Runnable()
					{
						// Runs cleanOrphanThumbs off the calling thread after each load that found
						// images.
						public void run()
						{
							cleanOrphanThumbs();
						}
					}).start();
				}
				else
					cur.close();
			}
			// The thumbnail table is read whether or not images were found; its rows supply the
			// fallback thumbnails used by decodeThumbnail.
			cur = null;
			try {
				resolver = context.getContentResolver();
				if (resolver != null) {
					cur = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID}, null, null, null);
				}
			} catch (SQLiteException e) {}
			if(cur != null)
			{
				if(cur.moveToFirst())
				{
					final String allCols3[] = new String[]{MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID};

					int[] colIdxs3 = new int[allCols3.length];
					for(int i = 0; i < allCols3.length; i++)
					{
						colIdxs3[i] = cur.getColumnIndex(allCols3[i]);
					}

					do
					{
						ThumbInfo info = new ThumbInfo();
						info.path = cur.getString(colIdxs3[0]);
						info.imageId = cur.getInt(colIdxs3[1]);
						thumbInfos.add(info);
					} while(cur.moveToNext());
				}
				cur.close();
			}
			// imagesLoaded stays false while no list exists, so a later call retries the queries.
			if(allImages != null)
				imagesLoaded = true;
			return allImages;
		}
	}

	/**
	 * Same as getFolderImagesSince with sinceTimestamp 0, which keeps every entry whose
	 * dateModified is not negative.
	 */
	public static ArrayList<ImageInfo> getFolderImages(Context context, String folder, boolean onlyCloud)
	{
		return getFolderImagesSince(context, folder, onlyCloud, 0);
	}

	/**
	 * A null folder selects across all images; otherwise the first FolderInfo with that name is
	 * used. An entry passes when its isCloud flag matches onlyCloud and its dateModified is either
	 * above sinceTimestamp or 0. Returns null when loading fails, when folders was never built, or
	 * when no folder has the name; a match always yields a new list, which may be empty.
	 */
	public static ArrayList<ImageInfo> getFolderImagesSince(Context context, String folder, boolean onlyCloud, int sinceTimestamp)
	{
		ArrayList<ImageInfo> images = loadImages(context);
		if(images == null) return null;
		if(folder == null)
		{
			if(!onlyCloud)
			{
				int size = images.size();
				ArrayList<ImageInfo> arr = new ArrayList<ImageInfo>();
				ImageInfo objImage;
				for(int i = 0; i < size; i++)
				{
					objImage = images.get(i);
					if(objImage != null && !objImage.isCloud && (objImage.dateModified > sinceTimestamp || objImage.dateModified == 0))
						arr.add(objImage);
				}
				return arr;
			}
			else
			{
				int size = images.size();
				ArrayList<ImageInfo> arr = new ArrayList<ImageInfo>();
				ImageInfo objImage;
				for(int i = 0; i < size; i++)
				{
					objImage = images.get(i);
					if(objImage != null && objImage.isCloud && (objImage.dateModified > sinceTimestamp || objImage.dateModified == 0))
						arr.add(objImage);
				}
				return arr;
			}
		}
		else if(folders != null)
		{
			FolderInfo objFolder;

			ArrayList<ImageInfo> arr = null;
			ImageInfo objImage;
			int size = folders.size();
			int irr;
			for(int i = 0; i < size; i++)
			{
				objFolder = folders.get(i);
				if(objFolder != null && objFolder.name.equals(folder))
				{
					if(!onlyCloud)
					{
						arr = new ArrayList<ImageInfo>();
						irr = objFolder.images.size();
						for(int j = 0; j < irr; j++)
						{
							objImage = objFolder.images.get(j);
							if(objImage != null && (!objImage.isCloud && (objImage.dateModified > sinceTimestamp || objImage.dateModified == 0)))
								arr.add(objImage);
						}
						return arr;
					}
					else
					{
						arr = new ArrayList<ImageInfo>();
						irr = objFolder.images.size();
						for(int j = 0; j < irr; j++)
						{
							objImage = objFolder.images.get(j);
							if(objImage != null && (objImage.isCloud && (objImage.dateModified > sinceTimestamp || objImage.dateModified == 0)))
								arr.add(objImage);
						}
						return arr;
					}
				}
			}
			return null;
		}
		return null;
	}

	public static ArrayList<ImageInfo> getMultiFolderImages(Context context, String[] folders, boolean onlyCloud)
	{
		return getMultiFolderImagesSince(context, folders, onlyCloud, 0);
	}

	/**
	 * A single-name array is handed to getFolderImagesSince. With several names, folders are
	 * visited in the stored folder order, not the array order, and a name listed twice adds that
	 * folder's images twice. Unknown names add nothing, so once folders exist the result may be
	 * empty but is not null.
	 */
	public static ArrayList<ImageInfo> getMultiFolderImagesSince(Context context, String[] folders, boolean onlyCloud, int sinceTimestamp)
	{
		if(folders != null && folders.length == 1)
		{
			return getFolderImagesSince(context, folders[0], onlyCloud, sinceTimestamp);
		}
		ArrayList<ImageInfo> images = loadImages(context);
		if(images == null)
			return null;
		if(folders == null)
		{
			if(onlyCloud)
			{
				int size = images.size();
				ArrayList<ImageInfo> arr = new ArrayList<ImageInfo>();
				ImageInfo objImage;
				for(int i = 0; i < size; i++)
				{
					objImage = images.get(i);
					if(objImage.isCloud && objImage.dateModified > sinceTimestamp)
						arr.add(objImage);
				}
				return arr;
			}
			else
			{
				int size = images.size();
				ArrayList<ImageInfo> arr = new ArrayList<ImageInfo>();
				ImageInfo objImage;
				for(int i = 0; i < size; i++)
				{
					objImage = images.get(i);
					if(!objImage.isCloud && (objImage.dateModified > sinceTimestamp || objImage.dateModified == 0))
						arr.add(objImage);
				}
				return arr;
			}
		}
		else if(ImageStore.folders != null)
		{
			// The parameter named folders hides the static field, hence the ImageStore.folders
			// qualifier below.
			ArrayList<ImageInfo> arr = new ArrayList<ImageInfo>();
			ImageInfo objImage;
			FolderInfo objFolder;
			int size = folders.length;
			int p = ImageStore.folders.size();
			for(int k = 0; k < p; k++)
			{
				objFolder = ImageStore.folders.get(k);
				if(objFolder != null)
					for(int i = 0; i < size; i++)
					{
						if(objFolder.name.equals(folders[i]))
						{
							if(!onlyCloud)
							{
								int irr = objFolder.images.size();
								for(int j = 0; j < irr; j++)
								{
									objImage = objFolder.images.get(j);
									if(objImage != null && !objImage.isCloud && (objImage.dateModified > sinceTimestamp || objImage.dateModified == 0))
										arr.add(objImage);
								}
							}
							else
							{
								int irr = objFolder.images.size();
								for(int j = 0; j < irr; j++)
								{
									objImage = objFolder.images.get(j);
									if(objImage != null && objImage.isCloud && (objImage.dateModified > sinceTimestamp || objImage.dateModified == 0))
										arr.add(objImage);
								}
							}
						}
					}
			}
			return arr;
		}
		return null;
	}

	/**
	 * True once any load has assigned allImages, even after clearMemoryCache has reset
	 * imagesLoaded.
	 */
	public static boolean hasImages()
	{
		return (allImages != null);
	}

	/**
	 * Linear scan that returns the first entry whose path equals the argument; it does not trigger
	 * a load.
	 */
	public static ImageInfo findImageByPath(String path)
	{
		if(allImages != null)
		{
			int size = allImages.size();
			for(int i = 0; i < size; i++)
			{
				ImageInfo info = allImages.get(i);
				if(info.path.equals(path))
				{
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Linear scan by MediaStore _ID that returns the first match in sorted order; it does not
	 * trigger a load.
	 */
	public static ImageInfo findImageById(int id)
	{
		if(allImages != null)
		{
			int size = allImages.size();
			for(int i = 0; i < size; i++)
			{
				ImageInfo info = allImages.get(i);
				if(info.imageId == id)
				{
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Counts over allImages only; folder lists share the same objects, so the count covers them
	 * too.
	 */
	public static int countSelected()
	{
		int count = 0;
		if(allImages != null)
		{
			int size = allImages.size();
			for(int i = 0; i < size; i++)
			{
				if(allImages.get(i).selected)
					count++;
			}
		}
		return count;
	}

	/**
	 * Iterates a toArray snapshot of allImages and returns the selected entries in sorted order,
	 * or null rather than an empty array when none is selected.
	 */
	public static ImageInfo[] getSelectedImages()
	{
		ArrayList<ImageInfo> arr = new ArrayList<ImageInfo>();
		ImageInfo objImage;
		ArrayList<ImageInfo> images = ImageStore.allImages;
		if(images != null)
		{
			ImageInfo[] objs = images.toArray(new ImageInfo[images.size()]);
			for(int i = 0; i < objs.length; i++)
			{
				objImage = objs[i];
				if(objImage.selected)
					arr.add(objImage);
			}
		}
		return arr.size() > 0 ? arr.toArray(new ImageInfo[arr.size()]) : null;
	}

	/**
	 * Compares names exactly and relies on folders having been built by a load.
	 */
	public static boolean hasFolder(String folderName)
	{
		int size = folders.size();
		for(int i = 0; i < size; i++)
		{
			if(folders.get(i).name.equals(folderName))
				return true;
		}
		return false;
	}

	/**
	 * Appends an empty FolderInfo with zero counts at the end when the name is missing; a
	 * duplicate name is ignored.
	 */
	public static void addFolder(String folderName)
	{
		if(!hasFolder(folderName))
		{
			FolderInfo objFolder = new FolderInfo();
			objFolder.name = folderName;
			folders.add(objFolder);
		}
	}

	/**
	 * Drops the image's cached bytes, its thumbnail file and its first thumbnails-table row; the
	 * image itself stays in allImages and in its folder.
	 */
	public static void removeImage(ImageInfo image)
	{
		if(image == null)
			return;

		// The length is taken before clearing so cacheBytes can be reduced, and only when the
		// image was actually in the eviction list.
		int cachedLen = image.thumbBytes != null ? image.thumbBytes.length : 0;
		// 清除内存引用，回收内存
		image.thumbBytes = null;

		synchronized(cachedImages)
		{
			if(cachedImages.remove(image))
				cacheBytes -= cachedLen;
		}

		image.thumbBytes = null;
		File file;
		// The file name depends on dateModified, so this lookup must run before that field
		// changes.
		String path = getThumbPath(image);
		if(path != null)
		{
			file = new File(path);
			if(file.exists())
			{
				file.delete();
			}
		}

		// Remove from thumbs db
		int size = thumbInfos.size();
		// Only the first row with the id is removed before the loop stops, which also keeps the
		// loop from indexing past the shortened list.
		for(int i = 0; i < size; i++)
		{
			if(thumbInfos.get(i).imageId == image.imageId)
			{
				thumbInfos.remove(i);
				break;
			}
		}
	}

	// 根据path获取ImageInfo,其中包含provider中所有信息
	public static ContentValues getContentValues(Context context, ImageInfo objImage)
	{
		// Looks up the MediaStore row whose DATA column equals objImage.path and copies the listed
		// columns as strings. Returns null when the resolver is missing, the query throws, or no
		// row matches, and closes any cursor it opened.
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		String where = MediaStore.Images.ImageColumns.DATA + "=?";
		PLog.println(where);
		String[] allcols = new String[]{MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.IS_PRIVATE, MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC, MediaStore.Images.ImageColumns.PICASA_ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DESCRIPTION, MediaStore.Images.ImageColumns.DISPLAY_NAME};
		Cursor c = null;
		if (cr != null) {
			try {
				c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, allcols, where, new String[]{objImage.path}, null);
			} catch (Exception e) {
				PLog.println(e.getMessage());
			}
		}
		if(c != null && c.moveToFirst())
		{
			int[] colIdxs3 = new int[allcols.length];
			for(int i = 0; i < allcols.length; i++)
			{
				colIdxs3[i] = c.getColumnIndex(allcols[i]);
			}
			values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, c.getString(colIdxs3[0]));
			values.put(MediaStore.Images.ImageColumns.ORIENTATION, c.getString(colIdxs3[1]));
			values.put(MediaStore.Images.ImageColumns.SIZE, c.getString(colIdxs3[2]));
			values.put(MediaStore.Images.ImageColumns.TITLE, c.getString(colIdxs3[3]));
			values.put(MediaStore.Images.ImageColumns.BUCKET_ID, c.getString(colIdxs3[4]));
			values.put(MediaStore.Images.ImageColumns.IS_PRIVATE, c.getString(colIdxs3[5]));
			values.put(MediaStore.Images.ImageColumns.LATITUDE, c.getString(colIdxs3[6]));
			values.put(MediaStore.Images.ImageColumns.LONGITUDE, c.getString(colIdxs3[7]));
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE, c.getString(colIdxs3[8]));
			values.put(MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC, c.getString(colIdxs3[9]));
			values.put(MediaStore.Images.ImageColumns.PICASA_ID, c.getString(colIdxs3[10]));
			values.put(MediaStore.Images.ImageColumns.DATA, c.getString(colIdxs3[11]));
			values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, c.getString(colIdxs3[12]));
			values.put(MediaStore.Images.ImageColumns.DATE_ADDED, c.getString(colIdxs3[13]));
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, c.getString(colIdxs3[14]));
			values.put(MediaStore.Images.ImageColumns.DESCRIPTION, c.getString(colIdxs3[15]));
			values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, c.getString(colIdxs3[16]));
			c.close();
			return values;
		}
		if(c != null)
			c.close();
		PLog.println("getContentValues false");
		return null;
	}

	/**
	 * Triggers loadImages and returns the shared folder list itself, so changes callers make to it
	 * are visible to every other caller.
	 */
	public static ArrayList<FolderInfo> getFolders(Context context)
	{
		return (loadImages(context) != null && folders != null) ? folders : null;
	}

	/**
	 * Affects only thumbnails produced after the call; files already on disk keep the size they
	 * were written with.
	 */
	public static void setThumbSize(int size)
	{
		thumbSize = size;
	}

	/**
	 * Used by cacheBitmap for thumbnails compressed after the call.
	 */
	public static void setJpegQuality(int quality)
	{
		jpegQuality = quality;
	}

	/**
	 * Returns the first loaded entry, in newest-first order, whose path ends with suffix.
	 */
	public static ImageInfo findImageBySuffix(Context context, String suffix)
	{
		ArrayList<ImageInfo> allImages = ImageStore.loadImages(context);
		ImageInfo objImage;
		if(allImages != null)
		{
			for(int i = 0; i < allImages.size(); i++)
			{
				objImage = allImages.get(i);
				if(objImage.path != null && objImage.path.endsWith(suffix))
				{
					return objImage;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the thumbnail file path only when the first entry with exactly this path already has
	 * a file on disk; otherwise returns null.
	 */
	public static String getExistingThumb(Context context, String fullsizePath)
	{
		ArrayList<ImageInfo> allImages = ImageStore.loadImages(context);
		if(allImages != null)
		{
			ImageInfo objImage;
			for(int i = 0; i < allImages.size(); i++)
			{
				objImage = allImages.get(i);
				if(objImage.path != null && objImage.path.equals(fullsizePath))
				{
					String thumbFile = getThumbPath(objImage);
					File file = new File(thumbFile);
					if(file.exists())
						return thumbFile;
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Builds thumbDir/base_thumb_<dateModified>.thumb, e.g. /sdcard/DCIM/Camera/IMG_1.jpg with
	 * dateModified 5000 gives IMG_1_thumb_5000.thumb. A changed dateModified therefore points to a
	 * new name, and the old file is left for cleanOrphanThumbs.
	 */
	public static String getThumbPath(ImageInfo image)
	{
		if(image != null)
		{
			String name = getFileBaseName(image.path);
			if(name != null && name.length() > 0)
			{
				return thumbDir + "/" + name + "_thumb_" + image.dateModified + ".thumb";
			}
		}
		return null;
	}

	/**
	 * Tries the memory bytes, then the disk file for local images, then decodes the source and
	 * crops it to a centered square of at most thumbSize, caching and queueing the result. Returns
	 * null when every step fails, or when context is null and nothing was cached.
	 */
	public static Bitmap loadThumbnail(Context context, ImageInfo image)
	{
		Bitmap bmpRet = null; // Returns NULL if a thumbnail cannot be retrieved
		if (image.thumbBytes != null) { // Memory cache
			// Bytes over 30 KB are decoded twice: a bounds-only pass, then a subsampled pass with
			// the longest edge divided by thumbSize, e.g. 640x480 with thumbSize 210 gives
			// inSampleSize 3.
			if (image.thumbBytes.length > 30720) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(image.thumbBytes, 0, image.thumbBytes.length, options);
				options.inJustDecodeBounds = false;
				if (options.outWidth > 0 && options.outHeight > 0 && thumbSize > 0)
					options.inSampleSize = (options.outWidth > options.outHeight ? options.outWidth : options.outHeight) / thumbSize;
				bmpRet = android.graphics.BitmapFactory.decodeByteArray(image.thumbBytes, 0, image.thumbBytes.length, options);
			} else {
				bmpRet = BitmapFactory.decodeByteArray(image.thumbBytes, 0, image.thumbBytes.length);
			}
		} else {
			// Cloud images skip the disk file; readThumbFile also fills thumbBytes and adds the
			// image to the memory cache.
			if (!image.isCloud) bmpRet = readThumbFile(image);
			if (bmpRet == null) {
				if (context != null) {
					bmpRet = decodeThumbnail(image);
					if (thumbSize > 0 && bmpRet != null) {
						int size = thumbSize;
						int w = bmpRet.getWidth();
						int h = bmpRet.getHeight();
						Rect rect = new Rect();
						// The crop is the largest centered square, e.g. for 300x400 the rect is
						// (0,50)-(300,350). size is capped at the square's side so small sources
						// are not scaled up, e.g. a 150-pixel square stays 150.
						if (w < h) {
							rect.set(0, (h - w) / 2, w, (h - w) / 2 + w);
						} else {
							rect.set((w - h) / 2, 0, (w - h) / 2 + h, h);
						}
						if (size > rect.width())
							size = rect.width();
						Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
						Canvas c = new Canvas(b);
						c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
						c.drawBitmap(bmpRet, rect, new Rect(0, 0, size, size), null);
						bmpRet = b;
						b = null;
					}
					if (bmpRet != null) {
						// cacheBitmap compresses the bitmap to JPEG bytes first, so the writer
						// thread saves those bytes rather than the bitmap.
						cacheBitmap(bmpRet, image);
						synchronized (pendingWrites) {
							pendingWrites.add(image);
						}
						startDiskWriter();
					}
				}
			}
		}
		return bmpRet;
	}

	/** Loads a thumbnail scaled to fit within gridSize, keeping the aspect ratio */
	public static Bitmap loadGridThumbnail(Context context, ImageInfo image)
	{
		// Always decodes from the source, ignoring thumbBytes and the disk file, then caches and
		// queues the result like loadThumbnail; cacheBitmap leaves any bytes the image already has
		// in place.
		Bitmap bmpRet = null;

		// Decode from the source without reading the disk cache
		if (context != null) {
			bmpRet = decodeThumbnail(image);
			if (gridSize > 0 && bmpRet != null) {
				int srcW = bmpRet.getWidth();
				int srcH = bmpRet.getHeight();
				// Scale preserving aspect ratio, max edge = gridSize
				float sx = (float) gridSize / srcW;
				float sy = (float) gridSize / srcH;
				float scale = Math.min(sx, sy); // fit within gridSize
				// For 640x480 with gridSize 320, sx is 0.5 and sy about 0.667, so scale 0.5 gives
				// 320x240; a source smaller than gridSize gets a scale above 1 and is enlarged.
				int dstW = (int) (srcW * scale);
				int dstH = (int) (srcH * scale);
				Bitmap b = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.RGB_565);
				Canvas c = new Canvas(b);
				c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				Matrix m = new Matrix();
				m.postScale(scale, scale);
				c.drawBitmap(bmpRet, m, null);
				bmpRet = b;
			}
			if (bmpRet != null) {
				cacheBitmap(bmpRet, image);
				synchronized (pendingWrites) {
					pendingWrites.add(image);
				}
				startDiskWriter();
			}
		}

		return bmpRet;
	}

	// Background disk writer
	private static ArrayList<ImageInfo> pendingWrites = new ArrayList<ImageInfo>();
	/**
	 * Guarded by the pendingWrites lock and true while a writer thread is alive, so at most one
	 * writer runs at a time.
	 */
	private static boolean writerRunning = false;

	/**
	 * Takes queued images from the head one at a time and writes each outside the lock, so loaders
	 * can keep queueing meanwhile. It clears writerRunning and exits when the queue is empty or
	 * the sleep is interrupted. An image whose bytes were evicted before its turn is skipped.
	 */
	private static Runnable diskWriter = new Runnable() {
		public void run() {
			while (true) {
				ImageInfo img = null;
				synchronized (pendingWrites) {
					if (pendingWrites.size() == 0) { writerRunning = false; break; }
					img = pendingWrites.get(0);
					pendingWrites.remove(0);
				}
				if (img != null && img.thumbBytes != null) {
					writeThumbFile(img);
				}
				try { Thread.sleep(1); } catch (InterruptedException e) { synchronized (pendingWrites) { writerRunning = false; } break; }
			}
		}
	};

	/**
	 * Starts a writer only when none is running. The writer clears the flag under the same lock,
	 * so an item queued after that point sees the flag false and gets a new thread.
	 */
	private static void startDiskWriter() {
		synchronized (pendingWrites) {
			if (!writerRunning) {
				writerRunning = true;
				new Thread(diskWriter).start();
			}
		}
	}

	/**
	 * Fills image.thumbBytes for a local image without returning a bitmap, from its disk file when
	 * present, or else by decoding and cropping like loadThumbnail. Returns at once while thumbDir
	 * is still null, so ensureThumbDir must have succeeded earlier.
	 */
	public static void cacheThumbnail(Context context, ImageInfo image)
	{
		if (thumbDir == null || image == null || image.path == null || image.isCloud) return;

		// Load thumbnail from disk (fast path first)
		String thumbFile = getThumbPath(image);
		if (thumbFile != null) {
			File file = new File(thumbFile);
			if (file.exists()) {
				int size = (int) file.length();
				// An empty file makes the method return without decoding, so a zero-length
				// thumbnail is not regenerated here.
				if (size > 0) {
					// Evict
					if (maxCacheBytes > 0) {
						// Evicts the oldest entries until the total is within budget before the
						// new bytes are added, so the total can exceed the limit by one thumbnail.
						while (cacheBytes > maxCacheBytes) {
							synchronized (cachedImages) {
								ImageInfo imgPtr = cachedImages.get(0);
								if (imgPtr.thumbBytes != null) {
									cacheBytes -= imgPtr.thumbBytes.length;
									imgPtr.thumbBytes = null;
								}
								cachedImages.remove(0);
							}
						}
					}
					try {
						// The file is read with a single read call into an array sized from the
						// file length.
						byte[] bytes = new byte[size];
						FileInputStream fis = new FileInputStream(file);
						fis.read(bytes);
						fis.close();
						cacheBytes += bytes.length;
						image.thumbBytes = bytes;
						synchronized (cachedImages) {
							cachedImages.add(image);
						}
					} catch (Exception e) {}
					return;
				}
				return;
			}
		}

		// Decode from original source + queue for disk write
		if (context == null || context.getContentResolver() == null) return;
		Bitmap bmpRet = decodeThumbnail(image);
		if (thumbSize > 0 && bmpRet != null) {
			int size = thumbSize;
			int w = bmpRet.getWidth();
			int h = bmpRet.getHeight();
			Rect rect = new Rect();
			if (w < h) {
				rect.set(0, (h - w) / 2, w, (h - w) / 2 + w);
			} else {
				rect.set((w - h) / 2, 0, (w - h) / 2 + h, h);
			}
			if (size > rect.width()) size = rect.width();
			Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
			Canvas c = new Canvas(b);
			c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			c.drawBitmap(bmpRet, rect, new Rect(0, 0, size, size), null);
			bmpRet = b;
			b = null;
		}

		if (bmpRet == null) return;
		// Cache in memory, then start the disk writer from the main thread
		cacheBitmap(bmpRet, image);
		synchronized(pendingWrites) {
			pendingWrites.add(image);
		}
		// startDiskWriter is posted to the main looper rather than called here; the queue entry is
		// already in place when it runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				startDiskWriter();
			}
		});
		// The bitmap is recycled because only its compressed bytes are kept.
		bmpRet.recycle();
		bmpRet = null;
	}

	public static boolean needsReload()
	{
		return !imagesLoaded;
	}

	/**
	 * Makes the next loadImages query again and empties the eviction list and byte total;
	 * clearCache also nulls each image's thumbBytes.
	 */
	public static void clearMemoryCache()
	{
		imagesLoaded = false;
		cacheBytes = 0;
		synchronized(cachedImages)
		{
			cachedImages.clear();
		}
	}

	/**
	 * Nulls thumbBytes on every loaded image, optionally clears selection, and empties the
	 * eviction list; files on disk are kept.
	 */
	public static void clearCache(boolean resetSelected)
	{
		int size;
		if(allImages != null)
		{
			size = allImages.size();
			ImageInfo imageInfo;
			if(resetSelected)
			{
				for(int j = 0; j < size; j++)
				{
					imageInfo = allImages.get(j);
					if(imageInfo != null)
					{
						imageInfo.thumbBytes = null;
						imageInfo.selected = false;
					}
				}
			}
			else
			{
				for(int j = 0; j < size; j++)
				{
					imageInfo = allImages.get(j);
					if(imageInfo != null)
						imageInfo.thumbBytes = null;
				}
			}

		}
		cacheBytes = 0;
		synchronized(cachedImages)
		{
			cachedImages.clear();
		}

	}

	/**
	 * Unselects every loaded image and leaves cached thumbnails untouched.
	 */
	public static void clearSelection()
	{
		if(allImages != null)
		{
			int size = allImages.size();
			ImageInfo imageInfo;
			for(int j = 0; j < size; j++)
			{
				imageInfo = allImages.get(j);
				if(imageInfo != null)
					imageInfo.selected = false;
			}
		}
	}

	/**
	 * Produces a bitmap that is not yet cropped to thumbSize (except for videos). A video frame is
	 * center-cropped to thumbSize; otherwise the sources tried are the EXIF thumbnail, then the
	 * MediaStore thumbnail file with calibration and rotation, then the original decoded with
	 * subsampling and rotated.
	 */
	private static Bitmap decodeThumbnail(ImageInfo image) // Original source
	{
		Bitmap bmpRet = null;
		if (image.isVideo) {
			Bitmap videoFrame = Utils.getVideoFrame(image.path);
			bmpRet = ThumbnailUtils.extractThumbnail(videoFrame, thumbSize, thumbSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} else {
			bmpRet = readExifThumbnail(image);
			if (bmpRet != null) {
				PLog.println("width:" + bmpRet.getWidth());
				PLog.println("height:" + bmpRet.getHeight());
			} else {
				String embThumbPath = findThumbPathById(image.imageId);
				int rotation = Utils.getExifRotation(image.path);

				// Calibrate rotation fallback on first thumbnail
				if (embThumbPath != null && !needsRotateFallback && rotation % 360 != 0) {
					// Runs until one calibration succeeds: comparing the stored thumbnail's
					// width/height with the original's height/width shows whether stored
					// thumbnails already carry the rotation. For a 4000x3000 original rotated 90,
					// origAspect is 0.75; a 512x384 thumbnail (1.33) differs by more than 0.05, so
					// rotationSwapped is set, while a 384x512 one matches. Originals within 5% of
					// square leave calibration pending.
					BitmapFactory.Options testOpts = new BitmapFactory.Options();
					testOpts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(embThumbPath, testOpts);
					int thumbW = testOpts.outWidth, thumbH = testOpts.outHeight;
					BitmapFactory.Options origOpts = new BitmapFactory.Options();
					origOpts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(image.path, origOpts);
					int origW = origOpts.outWidth, origH = origOpts.outHeight;
					if (thumbW > 0 && thumbH > 0 && origH > 0 && origW > 0) {
						float thumbAspect = (float) thumbW / thumbH;
						float origAspect = (float) origH / origW;
						if (Math.abs(origAspect - 1.0f) > 0.05f) {
							if (Math.abs(thumbAspect - origAspect) > 0.05f) {
								rotationSwapped = true;
							}
							needsRotateFallback = true;
						}
					}
				}

				// Use embedded thumbnail and rotate it
				if (embThumbPath != null && (needsRotateFallback || rotation % 360 == 0)) {
					bmpRet = Utils.decodeSampledBitmap(embThumbPath, thumbSize * 2);
					// The EXIF rotation is applied here only when calibration found the stored
					// thumbnails unrotated.
					if (bmpRet != null && rotationSwapped && rotation % 360 != 0) {
						Matrix m = new Matrix();
						m.setRotate(rotation);
						bmpRet = Bitmap.createBitmap(bmpRet, 0, 0, bmpRet.getWidth(), bmpRet.getHeight(), m, false);
					}
					// An unreadable stored thumbnail falls back to decoding the original.
					if (bmpRet == null) {
						bmpRet = decodeScaled(image, rotation);
					}
				} else {
					// Decode original + manual rotation
					bmpRet = decodeScaled(image, rotation);
				}
			}
		}

		return bmpRet;
	}

	/**
	 * Returns the EXIF-embedded thumbnail rotated by the orientation tag, or null when there is
	 * none, it can't be read, or its shorter side is below thumbSize. For example, a 160x120 EXIF
	 * thumbnail with thumbSize 210 is rejected so that the larger sources are tried.
	 */
	private static Bitmap readExifThumbnail(ImageInfo obj)
	{
		if(obj == null)
			return null;
		try
		{
			ExifInterface in = new ExifInterface(obj.path);
			byte[] thumbData = in.getThumbnail();
			if(thumbData != null)
			{
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length, opt);
				opt.inJustDecodeBounds = false;
				int scrSize = opt.outWidth < opt.outHeight ? opt.outWidth : opt.outHeight;
				if(scrSize < thumbSize)
				{
					return null;
				}

				Bitmap[] bitmaps = new Bitmap[1];
				bitmaps[0] = android.graphics.BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
				if(bitmaps[0] != null)
				{
					// 图片旋转角度
					int iDegree = 0;
					// Flip and transpose orientation values fall to the default case and get no
					// rotation.
					switch(in.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
					{
						case ExifInterface.ORIENTATION_ROTATE_90:
							iDegree = 90;
							break;

						case ExifInterface.ORIENTATION_ROTATE_180:
							iDegree = 180;
							break;

						case ExifInterface.ORIENTATION_ROTATE_270:
							iDegree = 270;
							break;

						default: // ExifInterface.ORIENTATION_NORMAL
							break;
					}
					if(iDegree != 0)
					{
						Matrix matrix = new Matrix();
						matrix.setRotate(iDegree);
						bitmaps[0] = Bitmap.createBitmap(bitmaps[0], 0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight(), matrix, false);
					}
					return bitmaps[0];
				}
			}
		}
		catch(Exception exception)
		{}
		return null;
	}

	/**
	 * Decodes bounds first, then subsamples by the shorter side divided by thumbSize, e.g.
	 * 4000x3000 gives 3000/210 = 14. Strips longer than 1024 pixels whose side ratio is under 0.3
	 * use maxSide/(ratio*20) instead, e.g. 4000x1000 gives 4000/5 = 800 and inSampleSize 3 rather
	 * than 4, keeping more of the narrow side.
	 */
	private static Bitmap decodeScaled(ImageInfo image, int rotation)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image.path, options);
		options.inJustDecodeBounds = false;

		Bitmap bmpRet = null;
		if (options.outWidth > 0 && options.outHeight > 0) {
			int scrSize = options.outWidth < options.outHeight ? options.outWidth : options.outHeight;
			float ratio = (float) options.outWidth / options.outHeight;
			if (ratio > 1.0f) ratio = 1.0f / ratio;
			int maxSide = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
			// Very long, narrow images are sampled by their long side
			int sample = maxSide > 1024 && ratio < 0.3 ? (int) (maxSide / (ratio * 20.0f)) : scrSize;
			options.inSampleSize = sample / thumbSize;
			// On OutOfMemoryError the sample size grows by one and the decode is retried; any
			// return, including null for an unreadable file, ends the loop.
			while (true) {
				try {
					bmpRet = BitmapFactory.decodeFile(image.path, options);
					break;
				} catch (OutOfMemoryError oom) {
					options.inSampleSize++;
				}
			}
			if (bmpRet != null && rotation % 360 != 0) {
				// Apply EXIF rotation manually
				Matrix m = new Matrix();
				m.setRotate(rotation);
				bmpRet = Bitmap.createBitmap(bmpRet, 0, 0, bmpRet.getWidth(), bmpRet.getHeight(), m, false);
			}
		}
		return bmpRet;
	}

	/**
	 * Returns the path of the first thumbnails-table row for the id, or null.
	 */
	private static String findThumbPathById(int id)
	{
		int size = thumbInfos.size();
		ThumbInfo thumbInfo;
		for(int i = 0; i < size; i++)
		{
			thumbInfo = thumbInfos.get(i);
			if(thumbInfo.imageId == id)
			{
				return thumbInfo.path;
			}
		}
		return null;
	}

	/**
	 * Stores a JPEG of bmp as image.thumbBytes and appends the image to the eviction list, only
	 * when it has no bytes yet so the total is not counted twice. Evicting from the head first
	 * means the earliest-added images are dropped first.
	 */
	private static void cacheBitmap(Bitmap bmp, ImageInfo image) {
		if (bmp != null && image.thumbBytes == null) {
			try {
				if(maxCacheBytes > 0)
				{
					while(cacheBytes > maxCacheBytes)
					{
						synchronized(cachedImages)
						{
							ImageInfo imgPtr = cachedImages.get(0);
							if(imgPtr != null && imgPtr.thumbBytes != null)
							{
								cacheBytes -= imgPtr.thumbBytes.length;
								imgPtr.thumbBytes = null;
							}
							cachedImages.remove(0);
						}
					}
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, jpegQuality, baos);
				byte[] bytes = baos.toByteArray();
				image.thumbBytes = bytes;
				cacheBytes += image.thumbBytes.length;
				baos.close();
				synchronized(cachedImages)
				{
					cachedImages.add(image);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Called from the writer thread; writes the current thumbBytes to the path derived from
	 * dateModified, overwriting any existing file and ignoring write errors.
	 */
	private static void writeThumbFile(ImageInfo image) {
		if (image.thumbBytes == null || image.path == null || image.isCloud) return;
		ensureThumbDir();
		if (thumbDir == null) return;
		String thumbFile = getThumbPath(image);
		if (thumbFile == null) return;
		try {
			FileOutputStream fos = new FileOutputStream(thumbFile);
			fos.write(image.thumbBytes);
			fos.close();
		} catch (Exception e) {}
	}

	/**
	 * Loads the disk thumbnail, subsampled by thumbSize when over 30 KB as in the memory path, and
	 * keeps the raw file bytes as thumbBytes so later calls are served from memory.
	 */
	private static Bitmap readThumbFile(ImageInfo image)
	{
		ensureThumbDir();
		if(thumbDir == null)
			return null;

		String thumbFile = getThumbPath(image);
		if(thumbFile == null)
			return null;

		try
		{
			File file = new File(thumbFile);
			if(file.exists())
			{
				int size = (int)file.length();
				if(size > 0)
				{
					byte[] bytes = new byte[size];
					FileInputStream fis = new FileInputStream(file);
					fis.read(bytes);
					fis.close();
					Bitmap bmp = null;
					if(bytes.length > 30720)
					{
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
						options.inJustDecodeBounds = false;
						if (options.outWidth > 0 && options.outHeight > 0 && thumbSize > 0)
							options.inSampleSize = (options.outWidth > options.outHeight ? options.outWidth : options.outHeight) / thumbSize;
						bmp = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
					}
					else
					{
						bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					}
					image.thumbBytes = bytes;
					cacheBytes += bytes.length;
					synchronized(cachedImages)
					{
						cachedImages.add(image);
					}
					return bmp;
				}
			}
		}
		catch(Exception e)
		{
		}

		return null;
	}

	/**
	 * Like readThumbFile, but subsamples by gridSize and sets thumbBytes without adding the image
	 * to the eviction list or to cacheBytes.
	 */
	private static Bitmap loadChatThumb(ImageInfo image)
	{
		ensureThumbDir();
		if(thumbDir == null)
			return null;
		String thumbFile = getThumbPath(image);
		if(thumbFile == null)
			return null;
		try
		{
			File file = new File(thumbFile);
			if(file.exists())
			{
				int size = (int)file.length();
				if(size > 0)
				{
					byte[] bytes = new byte[size];
					FileInputStream fis = new FileInputStream(file);
					fis.read(bytes);
					fis.close();
					Bitmap bmp = null;
					if(bytes.length > 30720)
					{
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
						options.inJustDecodeBounds = false;
						if (options.outWidth > 0 && options.outHeight > 0 && gridSize > 0)
							options.inSampleSize = (options.outWidth > options.outHeight ? options.outWidth : options.outHeight) / gridSize;
						bmp = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
					}
					else
					{
						bmp = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					}
					image.thumbBytes = bytes;
					if(bmp != null)
					   {
					    Log.v("thumb", "loadChatThumb Width--->" + bmp.getWidth());
					    Log.v("thumb", "loadChatThumb Height--->" + bmp.getHeight());
					   }
					return bmp;
				}
			}
		}
		catch(Exception e)
		{
		}
		return null;
	}

	/**
	 * Deletes thumbnail files that match no current image's thumbnail path, at most 30 per run,
	 * and only when the directory holds more files than there are images. Each file's absolute
	 * path is looked for as a substring of the comma-joined expected paths.
	 */
	private static void cleanOrphanThumbs() {
		ensureThumbDir();
		ArrayList<ImageInfo> images = ImageStore.allImages;
		if (thumbDir == null || images == null) return;
		File dir = new File(thumbDir);
		File[] files = dir.listFiles();
		if (files == null || images.size() >= files.length) return;

		StringBuffer buf = new StringBuffer();
		ImageInfo[] objs = images.toArray(new ImageInfo[images.size()]);
		String str;
		for (int i = 0; i < objs.length; i++) {
			str = getThumbPath(objs[i]);
			if (str != null) {
				buf.append(str);
				buf.append(",");
			}
		}
		int deleted = 0;
		for (int i = 0; i < files.length; i++) {
			str = files[i].getAbsolutePath();
			if (buf.indexOf(str) == -1 && deleted < 30) {
				files[i].delete();
				deleted++;
			}
		}
	}

	/**
	 * Returns the file name without directory or extension, e.g. /a/b/IMG_1.jpg gives IMG_1; when
	 * there is no slash or no dot, the path is returned unchanged.
	 */
	private static String getFileBaseName(String path)
	{
		int pos1 = -1;
		int pos2 = -1;

		pos1 = path.lastIndexOf('/');
		pos2 = path.lastIndexOf('.');
		if(pos1 != -1 && pos2 != -1)
			path = path.substring(pos1 + 1, pos2);

		return path;
	}

	/**
	 * Creates thumbDir under external storage on first use; if storage is unavailable or mkdirs
	 * fails, thumbDir stays null and the next call tries again.
	 */
	private static String ensureThumbDir()
	{
		if(thumbDir == null)
		{
			if(Utils.getExternalStoragePath() == null)
				return null;
			thumbDir = Utils.getExternalStoragePath() + thumbDirName;

			File dir = new File(thumbDir);
			if(!dir.exists())
			{
				if(!dir.mkdirs())
				{
					thumbDir = null;
				}
			}
		}
		return thumbDir;
	}

	/**
	 * Counts entries flagged isCloud; loadImages never sets that flag, so any count comes from
	 * callers setting it.
	 */
	public static int countCloudImages()
	{
		int count = 0;
		if(allImages != null)
		{
			for(ImageInfo imageInfo : allImages)
			{
				if(imageInfo.isCloud)
					count++;
			}
		}
		return count;
	}

	/**
	 * One MediaStore thumbnail row: the source image id and the thumbnail file path.
	 */
	private static class ThumbInfo
	{
		public int imageId;
		public String path;
	}
}
