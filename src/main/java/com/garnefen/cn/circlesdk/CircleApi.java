/*
 * Launches a share of text plus either an image or a video into another installed app. A caller
 * gets the singleton, sets an app name and a CircleMultiInfo, and then calls share. share checks
 * that the target is installed and recent enough, after which launchShare validates the media and
 * starts the target activity for a result. Codes 10000 to 10009 report launch checks, and
 * handleResult later maps the returned backtype to RESULT_SUCCESS or RESULT_CANCEL after an 800 ms
 * delay. The context, the share data and the per-launch media flags are instance state reused
 * across calls.
 */
package com.garnefen.cn.circlesdk;

import BaseDataType.CircleMultiInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;

import cn.garmevio.jane.util.Utils;

/**
 * Singleton that starts sharing into com.garnefen.circle and reports every outcome through one
 * static listener.
 */
public class CircleApi implements ICIRCLEAPI {
	//分享成功
	public static final int RESULT_SUCCESS = 0;
	//取消
	public static final int RESULT_CANCEL = 1;
	
	
	
	//要求分享的最小版本号
	private static final int MIN_VERSION_FOR_SHARE = 17;
	//支持视频的最小版本号
	private static final int MIN_VERSION_FOR_VIDEO = 30;
	
	/**
	 * Static, so each setOnCallBackListener call replaces the previous listener rather than adding
	 * another.
	 */
	private static OnCallBackListener callBackListener;
	
    private static CircleApi instance = null;
    Context context;
    /**
     * -1 marks it unset; launchShare accepts only values above zero, so 0 and negative values fail
     * with CODE_INVALID_APP_KEY.
     */
    int appName = -1;

    final String targetPackage = "com.garnefen.circle";
    final String targetActivity = "com.garnefen.circle.XAlien";
    
    /**
     * Must be set before share, or share reports CODE_MISSING_DATA; launchShare also rewrites
     * content URIs inside this object.
     */
    CircleMultiInfo shareInfo = null;
    
    /**
     * 已启动分享
     */
    final int CODE_SHARE_STARTED = 10000;
    /**
     * 未安装目标应用
     */
    final int CODE_NOT_INSTALLED = 10001;
    /**
     * 缺少分享信息
     */
	final int CODE_MISSING_DATA = 10002;
	/**
	 * 分享的appkey 不合法
	 */
	final int CODE_INVALID_APP_KEY = 10003;
	/**
	 * 当前版本不支持分享
	 */
	final int CODE_VERSION_UNSUPPORTED = 10004;
	/**
	 * 没有选中图片或者视频内容
	 */
	final int CODE_NO_MEDIA_SELECTED = 10005;
	/**
	 * URI不合法
	 */
	final int CODE_INVALID_URI = 10006;
	/**
	 * 目标应用当前版本不支持视频分享
	 */
	final int CODE_VIDEO_VERSION_UNSUPPORTED = 10007;
	/**
	 * 不能同时分享视频和图片
	 */
	final int CODE_MIXED_MEDIA = 10008;
	/**
	 * 视频内容不合法
	 */
	final int CODE_INVALID_VIDEO = 10009;
	
	
	/**
	 * Created with no explicit looper, so it binds to the looper of the thread that builds the
	 * singleton, and the delayed callbacks run there.
	 */
	Handler handler = new Handler();
    /**
     * All three are reset at the start of each launchShare and cleared as parts pass validation;
     * they decide which final check applies.
     */
    boolean noImage = true;
    boolean appNameMissing = true;
    boolean noVideo = true;

    //单例
	private CircleApi(Context context, int appName) {
        this.context = context;
        this.appName = appName;
    }

    /**
     * Context comes from the latest call; appName comes from the first call only and later
     * values are ignored, so use setAppName to change the name.
     */
    public static synchronized CircleApi getInstance(Context context, int appName) {
        if (instance == null) {
            instance = new CircleApi(context, appName);
        } else {
            instance.context = context;
        }
        return instance;
    }

    @Override
    public void setAppName(int appName) {
        this.appName = appName;
    }

    @Override
    public void handleResult(Intent data, Context context) {
        ((Activity) context).finish();
        // The calling activity is finished before the result is read; a null data intent sends no
        // callback at all.
        if(data != null) {
            // A bundle without backtype reads 0 here and so counts as success; values other than 0
            // and 1 send nothing.
            int type = data.getExtras().getInt("backtype");
            if(type == 1) { // 取消分享
            	if(callBackListener != null){
            		// removeCallbacksAndMessages(null) drops every other pending post on this
            		// shared handler once the callback has run.
            		handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							callBackListener.onCallBack(RESULT_CANCEL, "取消分享");
							handler.removeCallbacksAndMessages(null);
						}
					}, 800);
            		
            		
            	}
            }
            if(type == 0){// 分享成功
            	if(callBackListener != null){
            		handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							callBackListener.onCallBack(RESULT_SUCCESS, "分享成功");
							handler.removeCallbacksAndMessages(null);
						}
					}, 800);
            		
            	}
            }
            
        }
    }

    @Override
    public boolean share() {
    	// Becomes true as soon as launchShare is reached, even if launchShare then rejects the
    	// media or app name, so the listener code is the real outcome.
    	boolean result = false;
    	//判断是否安装
        if (isTargetInstalled()) {
        	//判断当前版本是否支持分享
        	if(isShareSupported()){
        		if(shareInfo != null){
        			// 启动分享
        			launchShare();
        			result = true;
        		}else if(callBackListener != null){
    				// Each failed check reports exactly one code and leaves result false; with no
    				// listener set, the false return is the only sign of failure.
    				callBackListener.onCallBack(CODE_MISSING_DATA,"缺少分享数据");
        		}
        		
        	}else if(callBackListener != null){
				callBackListener.onCallBack(CODE_VERSION_UNSUPPORTED,"当前版本在一起不支持分享");
    		}
        	
        }else if(callBackListener != null){
        	callBackListener.onCallBack(CODE_NOT_INSTALLED,"没有安装在一起");
        }
        return result;
    }

    public static void setOnCallBackListener(OnCallBackListener listener){
    	callBackListener = listener;
    }
    
    public static interface OnCallBackListener{
    	/**
    	 * 分享回调
    	 * @param resultCode
    	 * RESULT_SUCCESS / RESULT_CANCEL：分享返回结果
    	 * 10000 ~ 10009：启动分享时的状态码
    	 * @param message 说明文字
    	 */
    	void onCallBack(int resultCode, String message);
    }
    
    /**
     * 增加分享数据
     * @param shareInfo
     */
    @Override
	public void setShareInfo(CircleMultiInfo shareInfo){
    	this.shareInfo = shareInfo;
    }

    
   private void openMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + targetPackage);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "您没有安装应用市场", Toast.LENGTH_SHORT).show();
        }
    }
    
    private void launchShare() {
        try {
            // Resetting here stops a previous call's media from counting for this one.
            noImage = true;
        	noVideo = true;
        	appNameMissing = true;
            final Intent intent = new Intent();
            intent.setClassName(targetPackage, targetActivity);
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(shareInfo.getTextObject() != null)
                intent.putExtra("circle.share.text", shareInfo.getTextObject().text);
            if(shareInfo.getImageObject() != null && shareInfo.getImageObject().imageUri != null){
            	
            	
            	if ("content".equals(shareInfo.getImageObject().imageUri.getScheme())) {
                	shareInfo.getImageObject().imageUri = Uri.parse("file://" + Utils.getPathFromUri(context, shareInfo.getImageObject().imageUri));
        		}
            	// A failed image check returns early, so the video and app-name checks never run
            	// and only CODE_INVALID_URI is reported.
            	if(!isFileUri(shareInfo.getImageObject().imageUri)){
            		if(callBackListener != null){
            			callBackListener.onCallBack(CODE_INVALID_URI , "Uri不合法");
            		}
            		return;
            	}
            	noImage = false;
                intent.putExtra("circle.share.imgpath", shareInfo.getImageObject().imageUri);
                intent.putExtra("circle.share.imgui", shareInfo.getImageObject().ui);
                intent.setType("image/*");
            }
            
            
            if(shareInfo.getVideoObject() != null && shareInfo.getVideoObject().videoUri != null){
            	
                if ("content".equals(shareInfo.getVideoObject().videoUri.getScheme())) {
                	shareInfo.getVideoObject().videoUri = Uri.parse("file://" + Utils.getPathFromUri(context, shareInfo.getVideoObject().videoUri));
        		}
                
            	if(!isFileUri(shareInfo.getVideoObject().videoUri)){
            		if(callBackListener != null){
            			callBackListener.onCallBack(CODE_INVALID_URI , "Uri不合法");
            		}
            		return;
            	}
            	
            	
            	// Runs only after the URI check, so the metadata probe sees a file that exists.
            	if(!isValidVideo(shareInfo.getVideoObject().videoUri)){
            		if(callBackListener != null){
            			callBackListener.onCallBack(CODE_INVALID_VIDEO , "视频不合规格");
            		}
            		return;
            	}
            	
            	
            	noVideo = false;
                intent.putExtra("circle.share.videopath", shareInfo.getVideoObject().videoUri);
                intent.putExtra("circle.share.videoui", shareInfo.getVideoObject().ui);
                intent.setType("video/*");
            }
            
            
            if(this.appName > 0){
            	appNameMissing = false;
                intent.putExtra("circle.share.appname", this.appName);
            }
            // A missing app name is reported before any media-count or version check.
            if(appNameMissing){
            	if(callBackListener != null){
            		callBackListener.onCallBack(CODE_INVALID_APP_KEY,"APPKEY不合法");
            	}
            }else{

	            intent.putExtra("circle.share.time", System.currentTimeMillis());
	            intent.putExtra("circle.share.packagename", getPackageName());
	            
	            // Checks run in this order: no media, then a video on a target below version 30,
	            // then both media. For example, a video plus an image with target versionCode 25
	            // gets CODE_VIDEO_VERSION_UNSUPPORTED, not CODE_MIXED_MEDIA.
	            if(noImage&&noVideo){
	            	if(callBackListener != null){
	            		callBackListener.onCallBack(CODE_NO_MEDIA_SELECTED,"请选择一张图片或者一个视频");
	        		}
	            }else if(!noVideo&&(getTargetVersionCode()<MIN_VERSION_FOR_VIDEO)){
	            	if(callBackListener != null){
	            		callBackListener.onCallBack(CODE_VIDEO_VERSION_UNSUPPORTED,"当前版本在一起不支持分享视频");
	        		}
	            }else if(!noVideo&&!noImage){
	            	if(callBackListener != null){
	            		callBackListener.onCallBack(CODE_MIXED_MEDIA,"不能同时分享视频跟图片");
	        		}
	            }else {
	            	((Activity)context).startActivityForResult(intent, 0x123);
                    // CODE_SHARE_STARTED only means the activity was started; the share result
                    // comes back to the calling activity's onActivityResult under request code
                    // 0x123.
                    if(callBackListener != null){
                    	callBackListener.onCallBack(CODE_SHARE_STARTED, "启动分享");
                    }
				}
            }
            
        } catch (Exception e) {
            // Any exception, including a context that is not an Activity at the cast above, ends
            // here with a toast and no listener callback.
            Toast.makeText(context, "启动分享失败", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 判断视频是否合规格：时长2~300秒，宽高不超过2000，且为mp4文件
     */
    private boolean isValidVideo(Uri uri) {
    	boolean result = false;

    	String path = uri.getPath();
    	
    	MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    	
    	try {
    		retriever.setDataSource(path);
    		String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    		// Duration is in milliseconds, so the bounds 2000 to 300000 mean 2 to 300 seconds; a
    		// 1500 ms clip fails. A missing metadata value makes Integer.valueOf throw, which
    		// leaves result false.
    		int duration = Integer.valueOf(time);

    		String widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    		int width = Integer.valueOf(widthString);
    		
    		String heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    		int height = Integer.valueOf(heightString);
    		
    		if(duration>=2000&&duration<=300000&&width<=2000&&height<=2000){
    			// Only the exact endings .mp4 and .MP4 pass; .Mp4 does not.
    			if(path.endsWith(".mp4") || path.endsWith(".MP4")){
    				result = true;
    			}
    		}
    		
    	}catch (Exception ex) {
    	   ex.printStackTrace();
    	} finally {
    		try {
    			// release() is wrapped so that an error while freeing the retriever cannot replace
    			// the computed result.
    			retriever.release();
		    } catch (Exception e) {
		    }
        }
    	return result ;
    }
    
    /**
     * 判断uri带有scheme且其路径指向的文件存在
     * @param uri
     * @return
     */
    private boolean isFileUri(Uri uri) {
    	// A URI with no scheme fails even if its path exists; the scheme is not compared with
    	// file, so any scheme whose path names an existing local file passes.
    	if(uri.getScheme() != null){
    		try {
        		File file = new File(uri.getPath());
        		if(file.exists()){
        			return true;
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
		return false;
	}

	@Override
	public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * 当前版本是否支持分享（目标应用版本号不低于17）
     * @return
     */
    private boolean isShareSupported() {
        // A target that is not installed reads as version 0 and is therefore never supported.
        return getTargetVersionCode() >= MIN_VERSION_FOR_SHARE;
    }

    /**
     * 获取要分享到在一起的版本号
     * @return
     */
    private int getTargetVersionCode() {
        // Stays 0 when the package is not found, which makes both version checks fail.
        int version = 0;
        PackageManager manager = context.getPackageManager();
        try {
            version = manager.getPackageInfo("com.garnefen.circle", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**判断目标应用是否安装
     * @return
     */
    private boolean isTargetInstalled() {
    	boolean res = true;
        try {
            synchronized (CircleApi.class) {
                context.getPackageManager().getPackageInfo(targetPackage, PackageManager.GET_ACTIVITIES);
            }
        } catch (PackageManager.NameNotFoundException e) {
        	// Only NameNotFoundException marks the target as not installed.
        	res = false;
        }
        return res;
    }



}
