/*
 * A background queue that saves thumbnail bitmaps as PNG files in the recommend/thumbs directory.
 * start2 creates a fresh queue and a worker thread that takes items with dequeue, saves each one
 * with saveThumb, and sleeps 500 ms whenever the queue is empty. enqueue and dequeue lock on the
 * class, and stop ends the worker loop. Calling enqueue before start2 fails, because the queue is
 * still null.
 */
package cn.garmevio.AppMarket;

import android.graphics.Bitmap;

import cn.garmevio.PickImages.ImgAndPath;
import cn.garmevio.jane.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageSaveUtils {
	
	public static boolean running = false;
	public static ArrayList<ImgAndPath> queue = null;
	public static ImgAndPath current = null;
	
	public static synchronized ImgAndPath dequeue() {
		ImgAndPath ret = null;
		if(queue.size() > 0) {
			ret = queue.get(0);
			queue.remove(0);
		}
		return ret;
	}
	
	public static void saveThumb(Bitmap bitmap, String path){
		String thumbsDir = getThumbDir();
		
		ByteArrayOutputStream saveStream = new ByteArrayOutputStream();
		// PNG ignores the quality value, so the 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, saveStream);
		byte[] buffer = saveStream.toByteArray();
		try {
			saveStream.close();
			saveStream = null;
		} catch (IOException e1) {
		}
		if(buffer != null) {
			// Each thumbnail is stored as <path>.img, so callers must pass a name that is valid as
			// a file name.
			final String filename = thumbsDir+"/"+path+".img";
			FileOutputStream saveFile = null;
			try {
				saveFile = new FileOutputStream(new File(filename));
				DataOutputStream out = new DataOutputStream(saveFile);
				out.write(buffer);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				if(saveFile != null) {
					try {
						saveFile.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
	
	public static synchronized void enqueue(ImgAndPath img) {
		queue.add(img);
	}
	
	/**
	 * Only clears the flag. The worker finishes the item it is saving and may sleep up to 500 ms
	 * before it sees the flag and exits.
	 */
	public static void stop() {
		running = false;
	}
	
	public static void start2() {
		final ArrayList<ImgAndPath> myQueue = new ArrayList<ImgAndPath>();
		synchronized (ImageSaveUtils.class) {
			queue = myQueue;
		}
		running = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(running) {
					current = dequeue();
					if(current != null) {
						saveImage(current);
					}
					else {
						try {
							Thread.sleep(500);
						} catch (Exception e) {
						}
					}
				}
				if(!running) {
					// The queue is cleared and nulled only if it is still this worker's queue, so
					// a newer start2 call keeps its own queue. Items still waiting when the worker
					// stops are discarded.
					synchronized (ImageSaveUtils.class) {
						if(queue == myQueue) {
							if(queue != null) {
								queue.clear();
							}
							queue = null;
							current = null;
						}
					}
				}
			}
			
			private void saveImage(ImgAndPath ip) {
				String path = ip.getPath();
				Bitmap bitmap = ip.getBitmap();
				ImageSaveUtils.saveThumb(bitmap, path);
			}
		}).start();
	}
	
	public static String getThumbDir() {
		String thumbsDir = Utils.getSdcardPath()+"/PocoJane/appdata/recommend/thumbs";
		File file = new File(thumbsDir);
		if(!file.exists()) {
			file.mkdirs();
		}
		
		return thumbsDir;
	}
	
}
