/*
 * A banner view that shows one advertisement image or GIF, loaded from cached ad data or
 * downloaded from a remote XML feed. setupAd builds the two child views, reads cached ad data and
 * shows the ad if its image file exists. fetchAdInfo makes a network request and parses the
 * response; when the ad's date has changed it calls downloadImage, then posts writeAdXml and
 * showAd to the handler. The fields imagePath, clickUrl, adBannerUrl, trackUrl and updateDate are
 * shared across these steps, and the click listener reads them to report the click and open the
 * target.
 */
package cn.garmevio.AppMarket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.adsense.utils.ProtocolJumpAssist;
import cn.garmevio.download.MainAdBusyResource;
import cn.garmevio.gif.GifView;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class BottomAdvBar extends RelativeLayout{

	/**
	 * Used as both the connect and read timeout, in milliseconds, for every HTTP request made
	 * here.
	 */
	private final int timeoutMillis = 60000;

	String imagePath = null;
	String clickUrl  = null;
	String adBannerUrl = null;
	private String trackUrl  = null;
	/**
	 * Date value of the ad now stored. fetchAdInfo compares the feed's date with it to decide
	 * whether a new image must be downloaded.
	 */
	long   updateDate = 0;
	private long lastUpdate = 0;
	private Context context;
	
	public static boolean isAdShown = false;
	
	/**
	 * Serves both as the key into the cached ad-data map and as the pos query parameter of the
	 * update request.
	 */
	private static String adPosition = "recommend";
	private GifView			gifView = null;
	private ShareScaleImgView imageView = null;
	/**
	 * Created when the view is constructed, so posted work runs on that thread's looper.
	 * fetchAdInfo uses it to leave its background thread before touching views.
	 */
	private Handler			handler = new Handler();
	
	public AppMarketLayout.AdViewCallBack callBack = null;
	
	public BottomAdvBar(Context ctx) {
		super(ctx);
		context = ctx;
	}
	
	/**
	 * Writes the current ad state as ad.xml in the recommend directory, each value wrapped in
	 * CDATA. Returns false if the directory cannot be created or the write throws, and true only
	 * after the file is written and closed.
	 */
	final boolean writeAdXml(final String imagePath, String clickUrl, String adBannerUrl, final long date){
		System.out.println("updateXml:"+imagePath+","+clickUrl+","+date);
		boolean result = false;
		
		File sdDir = Environment.getExternalStorageDirectory();
		if(sdDir != null){
			String thumbDir = sdDir.getAbsolutePath()+"/PocoJane/appdata/recommend";
			Log.i("aaa", thumbDir);
			File thumbFile = new File(thumbDir);
			if(!thumbFile.exists()){
				if(!thumbFile.mkdirs()) {
					return result;
				}
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
			// Today's date formatted as yyyyMMdd and parsed to a long, so it is an eight-digit
			// number stored as last_update.
			long laet_update = Long.parseLong(df.format(new Date()));
			if(clickUrl == null)
				clickUrl = "";
			
			StringBuilder sb = new StringBuilder();
			sb.append("<xml>\n");
			sb.append("\t<date><![CDATA[" + updateDate +"]]></date>\n");
			sb.append("\t<pic><![CDATA[" +imagePath +"]]></pic>\n");
			sb.append("\t<url><![CDATA[" + clickUrl + "]]></url>\n");
			sb.append("\t<last_update><![CDATA[" + laet_update +"]]></last_update>\n");
			// The ad_banner element is left out entirely when there is no banner URL, not written
			// as an empty element.
			if(adBannerUrl != null) sb.append("\t<ad_banner><![CDATA[" + adBannerUrl +"]]></ad_banner>\n");
			
			sb.append("</xml>");
			PLog.log(sb.toString());
			
			byte[] buffer = sb.toString().getBytes();
			final String fileName = thumbDir +"/ad.xml";
			FileOutputStream saveFile = null;
			
			try{
				saveFile = new FileOutputStream(fileName);
				saveFile.write(buffer);
				saveFile.flush();
				saveFile.close();
				saveFile = null;
				result = true;
			}catch(Exception e){
				return result;
			}		
		}
		
		return result;
	}
	
	/**
	 * Needs setupAd to have run first, because it uses gifView and imageView directly. A path
	 * ending in .gif or .GIF goes to the GIF view; any other path is decoded as a bitmap. The
	 * other view is hidden, and any exception, including one from a missing callback, is
	 * swallowed.
	 */
	final void showAd()
	{	
		try{
			if(imagePath == null)
				return;
			
			if(imagePath.endsWith(".gif")||imagePath.endsWith(".GIF")){
				gifView.setGifPath(imagePath);
				gifView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				// Clearing the bitmap releases the still image while the GIF view is the one in
				// use.
				imageView.setBitmap(null);
			}else{
				imageView.setBitmap(BitmapFactory.decodeFile(imagePath));
				imageView.setVisibility(View.VISIBLE);
				gifView.setVisibility(View.GONE);
			}
			
			callBack.onAdVisibilityChanged(true);
			
			if(NetWorkUtils.isNetworkConnected(getContext())&&trackUrl!=null){
				if(trackUrl.startsWith("http://")){
					TongJi.sendHttpEvent(trackUrl);
				}
			}
		}catch(Exception e){}
	}
	
	/**
	 * Blocking network call, so it must run off the UI thread. It parses the pic, url, ad_banner
	 * and date elements, returns true only when a new image was downloaded, and returns false on
	 * every other path, including errors.
	 */
	final boolean fetchAdInfo(String urlstr)
	{
		boolean result = false;
		String pic = null;
		String url = null;
		String adBanner = null;
	
		// Starts from the stored date, so a feed with no date element counts as unchanged.
		long adDate = updateDate;
		Log.i("aaa", updateDate+"-------------------广告图不存在");
		
		HttpURLConnection connection = null;
		InputStreamReader xmlreader = null;
		try {
			URL url2 = new URL(urlstr);
			connection = (HttpURLConnection) url2.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
	        connection.setReadTimeout(timeoutMillis);
	        connection.setConnectTimeout(timeoutMillis);
			connection.setUseCaches(false);
			
			if(connection.getResponseCode()==HttpURLConnection.HTTP_OK)
			{
				InputStream input = connection.getInputStream();
				xmlreader = new InputStreamReader(input);
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(xmlreader);
				int eventType = parser.getEventType();
				
				while(eventType != XmlPullParser.END_DOCUMENT)
				{
					switch(eventType)
					{
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:							
							
							String tag = parser.getName();
							if(tag.equals("pic")) {
								pic = parser.nextText();
								// The feed's values are URL-encoded, so each one is decoded before
								// use.
								pic = java.net.URLDecoder.decode(pic);
							}
							else if(tag.equals("url")) { 
								url = parser.nextText();		
								url = java.net.URLDecoder.decode(url);
							}
							else if(tag.equals("ad_banner")){
								adBanner = parser.nextText();
								adBanner = java.net.URLDecoder.decode(adBanner);
							}
							else if(tag.equals("date")) {
								String text = parser.nextText();
								if(text!=null&&text.length()>0)
									adDate = Long.parseLong(text);
							}
							break;
						case XmlPullParser.END_TAG:
							break;
					}						
					eventType = parser.next();
				}
				
				Log.i("aaa","url:"+url+"，pic:"+pic+"，oldDate:"+updateDate+"，newDate:"+adDate);
				
				// Work is done only when the dates differ. For example, stored 5 and feed 5 skips
				// the download and just rewrites ad.xml with the current state.
				if(adDate != updateDate)
				{	
					if(pic != null && pic.length() > 0)
					{
						// The fields are updated only after downloadImage succeeds, so a failed
						// download leaves the old ad and its date in place.
						if(true == downloadImage(pic)) {
							updateDate = adDate;
							clickUrl = url;
							adBannerUrl = adBanner;
							// Writing the XML and updating the views are posted to the handler
							// because this method runs on a background thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									writeAdXml(imagePath, clickUrl,adBannerUrl, updateDate);
									showAd();
								}
							});									
							return true;
						}
					}
					else {
						// An empty pic element means the ad was withdrawn, so the path and click
						// target are cleared before ad.xml is rewritten below.
						imagePath = 	"";
						clickUrl = "";
					}
				} 
				// Reached when the date is unchanged, the pic is empty or the download failed.
				// This write runs on the calling thread.
				writeAdXml(imagePath, clickUrl, adBannerUrl, updateDate);
			}
		} 
		catch (Exception e) {
			result = false;
		}
		finally {
			if(xmlreader != null) {
				try { xmlreader.close(); } catch (Exception e) {}
			}
			if(connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}
	
	/**
	 * Deletes every entry in the recommend directory except ad.xml, whatever its case. File.delete
	 * cannot remove a directory that still holds files, so the thumbs subdirectory is removed only
	 * if it is empty.
	 */
	private void deleteStaleFiles() {
		File sdDir = Environment.getExternalStorageDirectory();
		if(sdDir != null){
			String dirPath = sdDir.getAbsolutePath()+"/PocoJane/appdata/recommend";
			File staleDir = new File(dirPath);
			if(staleDir.exists()) {
				File[] subs = staleDir.listFiles();
				if(subs != null) {
					for(File f : subs) {
						if(!f.getName().equalsIgnoreCase("ad.xml"))
							f.delete();
					}
				}
			}
		}
	}
	
	/**
	 * Names the local file after the last path segment of the URL and sets imagePath to it on
	 * success. The whole response is buffered in memory before anything on disk changes.
	 */
	private boolean downloadImage(String urlString) {
		File sdDir = Environment.getExternalStorageDirectory();
		if(sdDir == null){
			return false;
		}
		
		String dirPath = sdDir.getAbsolutePath() + "/PocoJane/appdata/recommend";
		File dir = new File(dirPath);
		if(!dir.exists()) {
			if(!dir.mkdirs()){
				return false;
			}
		}
		
		int index = urlString.lastIndexOf("/");
		if(index == -1) return false;
		
		String fileName = urlString.substring(index+1);
		InputStream input = null;
		FileOutputStream out = null;
		// A name not ending in .gif gets an s appended, so banner.jpg is saved as banner.jpgs, and
		// showAd then still sends it to the bitmap path.
		if(!fileName.endsWith(".gif")&&!fileName.endsWith(".GIF")){
			fileName += "s";
		}
			
		HttpURLConnection connection = null;
		
		try {
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
	        connection.setReadTimeout(timeoutMillis);
	        connection.setConnectTimeout(timeoutMillis);
			connection.setUseCaches(false);
	        
			if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				input = connection.getInputStream();
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				
				int readCount = 0;
				while((readCount = input.read(buffer)) != -1) {
					output.write(buffer, 0, readCount);
				}
				final byte[] data = output.toByteArray();
				// Old images are deleted only after the full body has been read, so a failed
				// transfer keeps the previous image on disk.
				deleteStaleFiles();
				final String path = dirPath + "/" + fileName;
				out = new FileOutputStream(path);
				out.write(data);
				out.flush();
				out.close();
				out = null;
				
				input.close();
				output.close();
				
				imagePath = path;
				
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			if(out != null) {
				try { out.close(); } catch (Exception e) {}
			}
			if(input != null) {
				try { input.close(); } catch (Exception e) {}
			}
			if(connection != null) {
				connection.disconnect();
			}
		}
	}
	
	/**
	 * Fills the ad fields from the shared ad-data map entry for adPosition, but only when
	 * mainad.xml exists. Otherwise imagePath and clickUrl stay null.
	 */
	private void getCacheInfo(){
		imagePath = null;
		clickUrl = null;
		
		File sdDir = Environment.getExternalStorageDirectory();
		if(sdDir != null){
			String dirPath = sdDir.getAbsolutePath()+File.separator+"PocoJane/appdata/Adv/mainad.xml";
			File file = new File(dirPath);
			if(file != null && file.exists()) {
				HashMap<String, AdData> map = MainAdBusyResource.getInstance().getAdDataMap();
				if(map != null && map.size() > 0) {
					if(map.containsKey(adPosition)) {
						AdData data = map.get(adPosition);
						if(data != null) {
							imagePath = data.getPic();
							clickUrl  = data.getUrl();
							adBannerUrl = data.getAdBanner();
							// Only the first show-monitor URL is kept. An empty or missing list
							// leaves trackUrl null, which turns off show tracking.
							trackUrl = data.show_monitor != null && !data.show_monitor.isEmpty() ? data.show_monitor.get(0) : null;
						}
					}
				}
			}
		}
	}
	
	private void getCacheInfo1()
	{
		imagePath = null;
		clickUrl  = null;
		
		File sdDir = Environment.getExternalStorageDirectory();
		if(sdDir != null)
		{
			String dirPath = sdDir.getAbsolutePath()+"/PocoJane/appdata/recommend";
			File dir = new File(dirPath);
			if(dir.exists()) {
				File file = new File(dirPath+"/ad.xml");
				if(file != null) {
					try	{
						FileInputStream fin = 	new FileInputStream(file);
						InputStreamReader reader = new InputStreamReader(fin);
						
						XmlPullParser parser = Xml.newPullParser();
						parser.setInput(reader);
						int eventType = parser.getEventType();
						
						while(eventType != XmlPullParser.END_DOCUMENT)
						{
							switch(eventType)
							{
								case XmlPullParser.START_DOCUMENT:
									break;
								case XmlPullParser.START_TAG:										
									
									String tag = parser.getName();
									if(tag.equals("pic")) {
										imagePath = parser.nextText();										
									}
									else if(tag.equals("url")) { 
										clickUrl = parser.nextText();			
									}
									else if(tag.equals("ad_banner")){
										adBannerUrl = parser.nextText();
									}
									else if(tag.equals("date")) {
										String text = parser.nextText();
										if(text!=null&&text.length()>0)
											updateDate = Long.parseLong(text);
									}
									else if(tag.equals("last_update")) {
										String text = parser.nextText();
										if(text!=null&&text.length()>0)
											lastUpdate= Long.parseLong(text);
									}
									break;
								case XmlPullParser.END_TAG:
									break;
							}						
							eventType = parser.next();
						}
						
						reader.close();
						fin.close();
					}catch(Exception e){}
				}
			}		
		}
	}
	
	/**
	 * 初始化广告界面
	 */
	public void setupAd()
	{		
		// Both child views fill the width and start hidden. This method must run before showAd and
		// onSizeChanged, which use them.
		LayoutParams gifParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		gifView = new GifView(getContext());
		gifView.setVisibility(View.GONE);
		gifView.setScaleType(2);
		this.addView(gifView, gifParams);
		
		LayoutParams imgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		imageView = new ShareScaleImgView(getContext());
		imageView.setVisibility(View.GONE);
		this.addView(imageView, imgParams);
		
		setOnClickListener(clickListener);
		
		getCacheInfo();
		
		// A path that is null or empty, or that contains the text null, is treated as no ad, and
		// the callback is told the ad is hidden.
		if(imagePath == null || imagePath.length() <= 0 || imagePath.indexOf("null") != -1){
			isAdShown = false;
			if(callBack != null){
				callBack.onAdVisibilityChanged(false);
			}
		}else{
			File f = new File(imagePath);
			if(f != null && f.exists()){
				showAd();
			}else{
				isAdShown = false;
				if(callBack != null){
					callBack.onAdVisibilityChanged(false);
				}
			}
		}
	}
	
	/**
	 * Runs fetchAdInfo, a blocking call, so whoever schedules it should run it on a background
	 * thread.
	 */
	Runnable checkUpdateRun = new Runnable() {
		@Override
		public void run() {
			// The random rand parameter makes every request URL different, so cached responses are
			// not reused.
			String checkUrl = "http://img-m.example/mtmpfile/MobileAPI/Ad/beauty_camera_ads.php?ctype=android&pos="+adPosition+"&rand="+Math.random();
			fetchAdInfo(checkUrl);
		}
	};
	
	public void setCallBack(AppMarketLayout.AdViewCallBack callBack){
		this.callBack = callBack;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Zero sizes are skipped, so the GIF view is only given a real display size. This still
		// requires setupAd to have created gifView.
		if(w > 0 && h > 0){
			gifView.setShowDimension(w, h);
			gifView.requestLayout();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(adBannerUrl != null){
				if(adBannerUrl.startsWith("http://")){
					if(NetWorkUtils.isNetworkConnected(getContext())){
						TongJi.sendHttpEvent(adBannerUrl);
					}
				}else{
					TongJi.trackEvent(adBannerUrl);
				}
			}
			
			if(clickUrl != null && clickUrl.indexOf("http://") != -1)
			{
				if(Utils.hasBrowser(getContext()))
				{
					Uri uri = Uri.parse(clickUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					// The cast requires the view's context to be an Activity.
					Activity activity = (Activity)getContext();
					if(activity != null)
					{
						activity.startActivity(it);
					}
				}
				else
				{
					Toast.makeText(getContext(), "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				if(clickUrl != null)
				{
					dispatchUrl(java.net.URLDecoder.decode(clickUrl));
				}
			}
		}
	};
	
	private void dispatchUrl(String s)
	{
		if(s != null)
		{
			String name = "";
			ArrayList<String> pms = new ArrayList<String>();
			
			int index = s.indexOf("://");
			if(index != -1) name = s.substring(0, index);
			
			index = s.indexOf("?");
			if(index != -1)
			{
				String ps = s.substring(index+1);
				
				if(ps != null)
				{
					String[] temp = ps.split("&");
					for(int i = 0; i < temp.length; i++)
					{
						pms.add(temp[i]);
					}
				}
			}
			
			// The whole decoded string is passed to the protocol handler.
			ProtocolJumpAssist.handleProtocolUrl(s);
		}
	}
}
