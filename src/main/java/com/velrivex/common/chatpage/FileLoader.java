/*
 * Downloads chat message images and voice files, or reads them from disk, off the main thread and
 * reports the results through listeners. Each load method picks a queue: a two-thread pool for
 * network images and for sounds needed now, a single-thread pool for files already on disk, and
 * another single-thread pool for prefetching later sounds. loadingIds and loadingSounds, keyed by
 * message groupId, stop duplicate work, and image URLs that failed are kept in the static
 * retryUrls. Image results are posted to the main thread, while sound results are reported on the
 * worker thread. shutdownExecutors ends all three queues, after which new submits are rejected.
 */
package com.velrivex.common.chatpage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velrivex.utils.Utils;
import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.MQTTChatMsgDb;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.yueus.audio.SpeexPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ConcurrentHashMap;

public class FileLoader {

	/**
	 * Maps a remote source URL to the local file it was saved as. It is a ConcurrentHashMap
	 * because worker threads write it while callers read it through getLocalPath.
	 */
	private Map<String,String> localPaths = new ConcurrentHashMap<String, String>();
	/**
	 * Image URLs whose last download failed. The list is static, so every instance shares it, and
	 * each access locks on the list itself. loadPhoto skips these URLs unless isCleanLoad is true.
	 */
	public static ArrayList<String> retryUrls = new ArrayList<String>();
	/**
	 * groupIds whose sound download is running; guarded by locking on the list.
	 */
	private ArrayList<String> loadingSounds = new ArrayList<String>();
	/**
	 * groupIds with a load queued or running. Within this class, entries are added only through
	 * addLoadingId, which checks and adds under the list lock.
	 */
	public ArrayList<String> loadingIds = new ArrayList<String>();
	private static int poolSize = 2;
	private ExecutorService photoExecutor, localExecutor, delaySoundExecutor;//下载图片用，操作本地用，下载SOUND用
	private String httpPrefix = "http";
	private Handler mainHandler;
	private LoadSoundFinishListener soundListener;

	public FileLoader() {
		mainHandler = new Handler(Looper.getMainLooper());
		photoExecutor = Executors.newFixedThreadPool(poolSize);
		localExecutor = Executors.newFixedThreadPool(1);
		delaySoundExecutor = Executors.newFixedThreadPool(1);
	}
	
	public void setSoundListener(LoadSoundFinishListener l) {
		soundListener = l;
	}
	
	/**
	 * Clears the listener only if it is still the one passed in, so a caller holding an old
	 * listener cannot remove one that was set later.
	 */
	public void removeSoundListener(LoadSoundFinishListener l) {
		if (soundListener == l) {
			soundListener = null;
		}
	}
	
	/**
	 * 加载图片，本地文件存在时直接读取
	 */
	public void loadPhoto(boolean isCleanLoad, MQTTChatMsg msg, final ImageLoadListener l) {
		// A URL listed in retryUrls is skipped unless isCleanLoad is true. If msg.cardName names
		// an existing file, it is read on the local queue with no duplicate check. Otherwise the
		// network queue is used only when addLoadingId succeeds, so a second request for a pending
		// groupId is dropped and its listener is never called. Exceptions, including a rejected
		// submit after shutdownExecutors, are caught and printed.
		try {
			boolean failedBefore;
			synchronized (retryUrls) {
				failedBefore = retryUrls.contains(msg.videoCover);
			}
			if (!failedBefore || isCleanLoad) {
				File cardNameFile = null;
				if (!TextUtils.isEmpty(msg.cardName)) {
					cardNameFile = new File(msg.cardName);
				}
				if (cardNameFile != null && cardNameFile.exists()) {
					PhotoToLoad photoToLoad = new PhotoToLoad(msg, l);
					localExecutor.submit(new PhotosLoader(photoToLoad));
				} else {
					if (addLoadingId(msg.groupId)) {
						PhotoToLoad photoToLoad = new PhotoToLoad(msg, l);
						photoExecutor.submit(new PhotosLoader(photoToLoad));
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载网络图片
	 */
	public void loadPhotoByUrl(MQTTChatMsg msg, final ImageLoadListener l) {
		// Routes by scheme. A videoCover that does not start with "http" goes to the local queue;
		// anything else is deduplicated by groupId and downloaded.
		if (!msg.videoCover.startsWith(httpPrefix)) {
			PhotoToLoad photoToLoad = new PhotoToLoad(msg, l);
			localExecutor.submit(new PhotosLoader(photoToLoad));
		} else {
			if (addLoadingId(msg.groupId)) {
				PhotoToLoad photoToLoad = new PhotoToLoad(msg, l);
				photoExecutor.submit(new PhotosLoader(photoToLoad));
			}
		}
	}
	
	/**
	 * 下载当时需要播放的声音
	 */
	public void loadCurrentSound(MQTTChatMsg msg, String thumb, boolean isPlayingSound, String adminId) {
		SoundToLoad item = new SoundToLoad(thumb);
		// A sound that is playing now skips both duplicate checks and is always queued. Otherwise
		// it is skipped when loadingSounds shows it downloading or loadingIds already holds its
		// groupId.
		if (isPlayingSound) {
			photoExecutor.submit(new CurrentSoundLoader(item, msg, adminId));
		} else {
			if (!containsLoadingSound(msg.groupId)) {
				if (addLoadingId(msg.groupId)) {
					try {
						photoExecutor.submit(new CurrentSoundLoader(item, msg, adminId));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 预先下载后续会被用到的声音
	 */
	public void loadDelaySound(MQTTChatMsg msg, String thumb) {
		// A null or http cardAvatar means the sound is not on disk yet, so it is prefetched on its
		// own queue unless it is already downloading. Any other value is taken as a local path and
		// handled on the local queue.
		if (msg.cardAvatar == null || msg.cardAvatar.startsWith(httpPrefix)) {
			if (!containsLoadingSound(msg.groupId)) {
				delaySoundExecutor.submit(new DelaySoundLoader(msg, MQTTChat.getInstance().getDbPath()));
			}
		} else {
			localExecutor.submit(new DelaySoundLoader(msg, MQTTChat.getInstance().getDbPath()));
		}
	}
	
	/**
	 * shutdownNow also interrupts running tasks, and downloadPhoto stops retrying when its sleep
	 * is interrupted.
	 */
	public void shutdownExecutors() {
		if (photoExecutor != null) {
			photoExecutor.shutdownNow();
		}
		if (localExecutor != null) {
			localExecutor.shutdownNow();
		}
		if (delaySoundExecutor != null) {
			delaySoundExecutor.shutdownNow();
		}
	}
	
	/**
	 * Removes every value of the map from loadingSounds, so the values are expected to be
	 * groupIds.
	 */
	public void removeLoadingSound(Map<String, String> info) {
		synchronized (loadingSounds) {
			loadingSounds.removeAll(info.values());
		}
	}
	
	/**
	 * Under 60 seconds the result is the count plus a quote mark, e.g. 45 gives 45". From 60 up
	 * the fields are joined by dots: 125 gives 2.5" and 3725 gives 1.2.5" (1 h, 2 min, 5 s).
	 * Minutes and seconds are not zero-padded.
	 */
	private String formatDuration(int totalSeconds) {
		String duration=null;
		if(totalSeconds >= 60){
			int hour = totalSeconds/3600;
			int min = totalSeconds%3600/60;
			int sec = totalSeconds%60;
			String minStr = String.valueOf(min) + ".";
			String secStr = String.valueOf(sec) + "\"";
			if( hour > 0){
				duration = String.valueOf(hour) + "." + minStr + secStr;
			}else{
				duration = minStr + secStr;
			}
		}else{
			duration = String.valueOf(totalSeconds) + "\"";
		}
		return duration;
	}
	
    /**
     * The first mapping for a source wins, and later calls with the same source do not overwrite
     * it. Null keys and values are ignored because ConcurrentHashMap rejects them.
     */
    private void putLocalPath(String source, String target) {
   	 if (source != null && target != null) {
   		 if (!localPaths.containsKey(source)) {
   			 localPaths.put(source, target);
   		 }
   	 }
    }
    
    /**
     * Returns null both when no mapping exists and when the mapped file has since been deleted, so
     * a non-null result was an existing file when checked.
     */
    public String getLocalPath(String source) {
   	 if (source != null) {
   		 if (!localPaths.containsKey(source) || !new File(localPaths.get(source)).exists()) {
   			 return null;
   		 } else {
   			 return localPaths.get(source);
   		 }
   	 } else {
   		 return null;
   	 }
    }
    
    public boolean isLoading(String groupId) {
    	synchronized (loadingIds) {
    		return loadingIds.contains(groupId);
    	}
    }

    /**
     * Returns false when groupId is already present, and callers use that to drop duplicate
     * requests. Each successful add is undone by removeLoadingId once the loader's download ends.
     */
    private boolean addLoadingId(String groupId) {
    	synchronized (loadingIds) {
    		if (loadingIds.contains(groupId)) {
    			return false;
    		}
    		loadingIds.add(groupId);
    		return true;
    	}
    }

    private void removeLoadingId(String groupId) {
    	synchronized (loadingIds) {
    		loadingIds.remove(groupId);
    	}
    }

    private boolean containsLoadingSound(String groupId) {
    	synchronized (loadingSounds) {
    		return loadingSounds.contains(groupId);
    	}
    }
    
	/**
	 * Callbacks for image loads, always posted to the main thread through mainHandler.
	 */
	public interface ImageLoadListener {
		public void onPhotoStart(MQTTChatMsg msg);
		public void onPhotoProgress(MQTTChatMsg msg,int current,int total);
		public void onPhotoLoaded(MQTTChatMsg msg,Bitmap b);
	}
	
	/**
	 * Always resizes to width maxScale with the height in proportion. It keeps the source config,
	 * or uses ARGB_8888 when the source reports none.
	 */
	public static Bitmap scaleBitmap(Bitmap src, final int maxScale) {
		final Bitmap.Config dstBpCfg;
        Bitmap.Config srcConfig = src.getConfig();
        if(srcConfig != null) {
            dstBpCfg = srcConfig;
        } else {
            dstBpCfg = Bitmap.Config.ARGB_8888;
        }
        return scaleBitmapWithConfig(src, maxScale, dstBpCfg, false);
	}

    /**
     * Resizes only when keepAspectRatio is true and either side is at least maxScale. When
     * keepAspectRatio is false it resizes every time, like scaleBitmap.
     */
    public static Bitmap scaleBitmapIfLarger(Bitmap src, final int maxScale, final boolean keepAspectRatio) {
        final Bitmap.Config dstBpCfg;
        Bitmap.Config srcConfig = src.getConfig();
        if(srcConfig != null) {
            dstBpCfg = srcConfig;
        } else {
            dstBpCfg = Bitmap.Config.ARGB_8888;
        }
        return scaleBitmapWithConfig(src, maxScale, dstBpCfg, keepAspectRatio);
    }

    public static Bitmap scaleBitmapWithConfig(Bitmap src, final int maxScale, final Bitmap.Config dstBpCfg, final boolean keepAspectRatio) {
        Bitmap bmp;
        final int srcWidth = src.getWidth();
        final int srcHeight = src.getHeight();
        // The height keeps the source ratio: an 800x600 source with maxScale 260 gives 260 x
        // (int)(260 / 1.333) = 195. When src is returned unchanged the caller holds the same
        // object, so recycling src would also recycle the result.
        boolean needScale = !keepAspectRatio || (srcWidth >= maxScale || srcHeight >= maxScale);
        if(needScale) {
            // 宽度定为maxScale，高度按原图比例计算
            bmp = resizeBitmap(src, maxScale, (int) (maxScale / ((float) srcWidth / srcHeight)), dstBpCfg);
        } else {
            bmp = src;
        }
        return bmp;
    }

    /**
     * Both sides are raised to at least 1, because createBitmap rejects zero or negative sizes.
     * For example, a 3000x10 source with maxScale 260 gives a height of (int)0.86 = 0. The source
     * is drawn filtered into the whole new bitmap and is not recycled here.
     */
    public static Bitmap resizeBitmap(Bitmap src, final int dstWidth, final int dstHeight, final Bitmap.Config dstBpCfg) {
        int dstW = dstWidth;
        int dstH = dstHeight;
        if(dstW < 1) {
            dstW = 1;
        }
        if(dstH < 1) {
            dstH = 1;
        }
        Bitmap bp = Bitmap.createBitmap(dstW, dstH, dstBpCfg);

        Canvas can = new Canvas(bp);
        can.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Rect dstRc = new Rect(0, 0, dstW, dstH);
        can.drawBitmap(src, null, dstRc, null);
        return bp;
    }
    
    /**
     * Both callbacks run on the loader's worker thread, not the main thread.
     */
    public static interface LoadSoundFinishListener {
    	/**
    	 * 下载后续音频结束
    	 * @param success 是否下载成功
    	 */
    	public void onDelaySoundLoaded(MQTTChatMsg msg, boolean success);
    	/**
    	 * 下载当前需播放的音频结束
    	 * @param success 是否下载成功
    	 */
    	public void onCurrentSoundLoaded(MQTTChatMsg msg, boolean success);
    }
    
    /**
     * 下载当前需要播放的Sound
     */
    private class CurrentSoundLoader implements Runnable{
   	 
   	 private MQTTChatMsg msg;
   	 private String ownerId;
   	 SoundToLoad sound;
   	 
   	 CurrentSoundLoader(SoundToLoad thumb, MQTTChatMsg msg, String adminId) {
   		 this.sound = thumb;
   		 this.msg = msg;
   		 this.ownerId = adminId;
   	 }

		@Override
		public void run() {
			// Marks the sound as downloading first, so loadCurrentSound and loadDelaySound skip it
			// in the meantime.
			synchronized (loadingSounds) {
				loadingSounds.add(msg.groupId);
			}
			String url = sound.path;
			String result = MessageManager.getManager(msg.nickname).downloadFile(msg, url, null);
			String time = null;
			// A missing or empty file counts as a failure, and an empty file is deleted so it is
			// not reused later.
			if (result != null) {
	             File file = new File(result);
	             if (!file.exists() || file.length() < 1) {
	             	 if (file.exists()) {
	             		 file.delete();
						}
	      			 result = null;
				}
			}
			 
			
             if (result != null) {
            	 SpeexPlayer speexPlayer = new SpeexPlayer();
            	 speexPlayer.setFilePath(result);
            	 // The duration is read from the file in whole seconds, raised to at least 1, and
            	 // stored in msg.customType; e.g. 2500 ms gives 2 and 400 ms gives 1.
            	 int totalSeconds = speexPlayer.getDuration() / 1000;
            	 if (totalSeconds <= 0) {
					totalSeconds = 1;
				}
                 time = formatDuration(totalSeconds);
                 msg.customType = totalSeconds;
            	 putLocalPath(sound.path, result);
             }
             
             // Both loading flags are cleared before the database write and the callback, so a
             // retry started from the callback is not dropped as a duplicate.
             removeLoadingId(msg.groupId);
			 synchronized (loadingSounds) {
				 loadingSounds.remove(msg.groupId);
			 }
			 
			// On success the message now points at the local file and is saved, so a later
			// loadDelaySound sees a non-http path and uses the local queue.
			if (result != null) {
				msg.cardAvatar = result;
				MQTTChatMsgDb.updateMsgs(new MQTTChatMsg[] { msg }, ownerId, msg.nickname, msg.latitude);
			}
			// Called on the worker thread whether or not the download worked.
			if (soundListener != null) {
				soundListener.onCurrentSoundLoaded(msg, result != null);
			}
		}
		     
    }
    
    /**
     * 预先下载后续要播放的Sound
     */
    private class DelaySoundLoader implements Runnable{
   	 
   	 private MQTTChatMsg msg;
   	 private String ownerId;
   	 
   	 DelaySoundLoader(MQTTChatMsg msg, String adminId) {
   		 this.msg = msg;
   		 this.ownerId = adminId;
   	 }

		@Override
		public void run() {
			// Unlike CurrentSoundLoader, this never touches loadingIds; canRun simply mirrors
			// whether result is non-null.
			boolean canRun = true;
			synchronized (loadingSounds) {
				loadingSounds.add(String.valueOf(msg.groupId));
			}
			String url = msg.cardAvatar;
			String result = MessageManager.getManager(msg.nickname).downloadFile(msg, url, null);
			if (result != null) {
				File file = new File(result);
	            if (!file.exists() || file.length() < 1) {
	            	if (file.exists()) {
	            		file.delete();
					}
	     			result = null;
				}
			}
 			
            if (result != null) {
            	SpeexPlayer speexPlayer = new SpeexPlayer();
            	speexPlayer.setFilePath(result);
            	int totalSeconds = speexPlayer.getDuration() / 1000;
            	if (totalSeconds <= 0) {
					totalSeconds = 1;
				}
                msg.customType = totalSeconds;
            	putLocalPath(url, result);
            } else {
            	canRun = false;
            }
			
			synchronized (loadingSounds) {
				loadingSounds.remove(msg.groupId);
			}
			if (result != null) {
				msg.cardAvatar = result;
				MQTTChatMsgDb.updateMsgs(new MQTTChatMsg[] { msg }, ownerId, msg.nickname, msg.latitude);
			}
			if (soundListener != null) {
				soundListener.onDelaySoundLoaded(msg, canRun);
			}
		}
		       	 
    }
    
    /**
     * 下载图片
     */
    private class PhotosLoader implements Runnable{

   	 PhotoToLoad photo;
   	 Bitmap bmp = null;
   	 
   	 PhotosLoader(PhotoToLoad photoToLoad){
   		 photo = photoToLoad;
   	 }
   	 
   	 @Override
   	 public void run() {
   		 // Uses msg.cardName when that file exists. Otherwise an http videoCover is downloaded
   		 // with 3 tries, or 4 for a .gif, and any other videoCover leaves result null. The groupId
   		 // is released before decoding so a new request can start.
   		 String result = null;
   		 File cardNameFile = null;
   		 if (!TextUtils.isEmpty(photo.msg.cardName)) {
   			 cardNameFile = new File(photo.msg.cardName);
   		 }
   		 if (cardNameFile != null && cardNameFile.exists()) {
   			 result = photo.msg.cardName;
   		 } else if (photo.msg.videoCover.startsWith(httpPrefix)) {
       		 int tries = 3;
       		 if (photo.msg.videoCover.endsWith(".gif")) {
					tries = 4;
			 }
   			 result = downloadPhoto(photo, photo.msg.videoCover, tries);
   		 }
   		 removeLoadingId(photo.msg.groupId);
   		 if (result != null) {
   			 Bitmap b = BitmapFactory.decodeFile(result, null);
   			 if (b != null) {
   				 // Location images are scaled to width Utils.getRealPixel(400) and all others to
   				 // Utils.getRealPixel(260). The decoded original is then recycled, which is
   				 // possible because scaleBitmap always returns a new bitmap.
   				 if (photo.msg.address.equals("location")) {
    				 bmp = scaleBitmap(b, Utils.getRealPixel(400));
				} else {
					bmp = scaleBitmap(b, Utils.getRealPixel(260));
				}
    			 b.recycle();
    			 b = null;
   			 }
   		 }
         //就算获取不到bitmap也要让外面接口知道
         mainHandler.post(new Runnable() {
   	         public void run() {
   	        	photo.listener.onPhotoLoaded(photo.msg, bmp);
   	         }
         });
   	 }	
        
   	 /**
   	  * 下载图片，失败时每隔500毫秒重试，最多tries次
   	  */
   	 private String downloadPhoto(final PhotoToLoad photoToLoad, String url, int tries){
         // Each failed attempt adds url to retryUrls and sleeps 500 ms, including after the last
         // try, so three failures take about 1.5 s before null is returned. Success removes url
         // from retryUrls and stores the local path in msg.cardName, so the next loadPhoto reads
         // the file from disk.
         String result = null;
         while (result == null && tries > 0){
     		result = MessageManager.getManager(photoToLoad.msg.nickname).downloadFile(photoToLoad.msg, url, new MQTTChat.OnDownloadListener() {
     			
     			// Progress is posted to the main thread, and the download's onComplete is reported
     			// as onPhotoStart.
     			@Override
     			public void onDownloadProgress(String content, final int current, final int total) {
     				mainHandler.post(new Runnable() {
     	                public void run() {
     	                	photoToLoad.listener.onPhotoProgress(photoToLoad.msg, current, total);
     	                }
     	            });
     			}
     			
     			@Override
     			public void onComplete(String content) {
     				mainHandler.post(new Runnable() {
     	                public void run() {
     	                	photoToLoad.listener.onPhotoStart(photoToLoad.msg);
     	                }
     	            });
     			}
     		});
     		if (result != null) {
            	File file = new File(result);
                // Here only an existing empty file counts as a failure; a returned path that does
                // not exist is still accepted.
                if (file.exists() && file.length() < 1) {
                	if (file.exists()) {
                		file.delete();
					}
         			result = null;
    			}
			}
     		if (result != null) {
     			synchronized (retryUrls) {
     				retryUrls.remove(url);
     			}
     			photoToLoad.msg.cardName = result;
     			break;
     		}
     		
     		synchronized (retryUrls) {
     			if (!retryUrls.contains(url)) {
     				retryUrls.add(url);
     			}
     		}
     		tries--;
     		// An interrupt, such as one sent by shutdownNow, restores the thread's interrupt flag
     		// and ends the loop, returning the current null result.
     		try {
     			Thread.sleep(500);
 			} catch (InterruptedException e) {
 				e.printStackTrace();
 				Thread.currentThread().interrupt();
 				break;
 			}
         }
         return result;
   	 }
   	 
    }
    
	//图片和声音类型
    private class PhotoToLoad{
   	 public MQTTChatMsg msg;
   	 public ImageLoadListener listener;
   	 public PhotoToLoad(MQTTChatMsg msg,ImageLoadListener listener){
   		 this.msg = msg;
   		 this.listener = listener;
   	 }
    }
    /**
     * Holds the sound URL passed in as thumb; CurrentSoundLoader downloads sound.path and maps
     * that URL to the local file.
     */
    private class SoundToLoad {
   	 public String path;
   	 public SoundToLoad(String url){
   		 this.path = url;
   	 }
    }
}
