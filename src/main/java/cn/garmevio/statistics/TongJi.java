/*
 * Central statistics entry point. init loads device info, creates the HTTP counter and fills the
 * page-code table. trackEvent turns an event name into a page code and stores it as the current
 * page, and addHttpCount rewrites a URL through PhoneTools before counting it. Many alias methods
 * lead into these. The nested godpolicy class builds JSON property objects for Sensors Data events
 * and user profiles, adding fixed prefixes to ids, and most of its methods catch and print
 * exceptions around the SDK call. init must run before addHttpCount, which calls httpCounter
 * directly.
 */
package cn.garmevio.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.api.jane.ApiConfig;
import cn.garmevio.api.jane.v1.util.ServerJsonUtil;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.DebugUtils;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzle.PuzzleConstant;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TongJi
{
	/**
	 * Event name passed to trackInstallation by trackInstallSource.
	 */
	public static final String APP_INSTALL = "AppInstall";//安装事件名

	private static final String LOG_TAG = TongJi.class.getSimpleName();

	/**
	 * Last page code accepted by setCurrentPage; a null argument never replaces it.
	 */
	private static String currentPage;

	public static boolean enabled = false;

	/**
	 * Stays null until init runs, so addHttpCount called earlier throws NullPointerException.
	 */
	private static TongJiHttp httpCounter = null;

	/**
	 * 统计初始化
	 *
	 * @param context 上下文
	 */
	public static void init(final Context context)
	{
		// Without a context the device info is skipped, but the counter and the page codes are
		// still set up.
		if(context != null)
		{
			PhoneTools.initDeviceInfo(context);
		}

		// 创建http统计类
		httpCounter = new TongJiHttp();

		// 初始化统计编码类
		TJCode.initPageCodes();
	}

	/**
	 * 按事件名查找页面编码，并记为当前页面
	 *
	 * @param eventKey 事件名
	 */
	public static void trackEvent(String eventKey)
	{
		// A null name is ignored and the current page is left unchanged.
		if(eventKey == null)
		{
			return;
		}

		// A name missing from TJCode.pageCodes, or mapped to an empty code, leaves the current
		// page as it was.
		String pageCode = TJCode.pageCodes.get(eventKey);
		if(pageCode == null || pageCode.equals(""))
		{
			//没找到不做任何处理
			return;
		}
		// Prints each mapped event to standard output.
		System.out.println("tongji:" + eventKey + "," + pageCode);
		// These five names never reach the general setCurrentPage at the end. The three login
		// events change nothing, and the save and upload events change the page only under the
		// defaultTextPath check.
		if(eventKey.equals("上传至Timeline") || eventKey.equals("保存至本地")
				|| eventKey.equals("首页/登录/手机号登录")
				|| eventKey.equals("首页/登录/微信登录")
				|| eventKey.equals("首页/登录/微博登录"))
		{
			if(eventKey.equals("保存至本地"))
			{
				// Concatenating with "" turns the value into its string form, so the page changes
				// only when defaultTextPath is non-null and that form is non-empty.
				if(PuzzleConstant.defaultTextPath != null && !TextUtils.isEmpty("" + PuzzleConstant.defaultTextPath))
				{
					setCurrentPage(pageCode);
				}
			}
			if(eventKey.equals("上传至Timeline"))
			{
				if(PuzzleConstant.defaultTextPath != null && !TextUtils.isEmpty("" + PuzzleConstant.defaultTextPath))
				{
					setCurrentPage(pageCode);
				}
			}

			// Stops the special names from falling through to the unconditional update below.
			return;
		}
		setCurrentPage(pageCode);
	}

	/**
	 * 设置当前页面
	 *
	 * @param pageName
	 */
	public static void setCurrentPage(String pageName)
	{
		if(pageName != null)
		{
			currentPage = pageName;
		}
	}

	/**
	 * 添加http流量计数
	 *
	 * @param urlName : 传入的url值
	 */
	public static void addHttpCount(String urlName)
	{
		if(urlName != null)
		{
			Log.i(LOG_TAG, "add_http_count: urlName = " + urlName);
			// The count is kept under the PhoneTools-rewritten URL, not the raw one, so URLs that
			// rewrite to the same text share one counter.
			String formatedUrl = PhoneTools.replaceTrackingFields(urlName);
			httpCounter.addCount(formatedUrl);
		}
	}

	/**
	 * 格式化url地址
	 *
	 * @param urlName : 需要格式化的url
	 */
	public static String formatUrlName(String urlName)
	{
		// Applies the same rewriting as addHttpCount without counting; null in gives null out.
		if(urlName != null)
		{
			return PhoneTools.replaceTrackingFields(urlName);
		}
		return null;
	}

	// The pages call trackEvent under these names too.
	public static void addEvent(String eventKey) { trackEvent(eventKey); }
	public static void onEvent(String eventKey) { trackEvent(eventKey); }
	public static void recordEvent(String eventKey) { trackEvent(eventKey); }
	public static void add(String eventKey) { trackEvent(eventKey); }
	public static void track(String eventKey) { trackEvent(eventKey); }
	public static void trackPage(String eventKey) { trackEvent(eventKey); }
	public static void record(String eventKey) { trackEvent(eventKey); }
	public static void trackPageKey(String eventKey) { trackEvent(eventKey); }

	// A tracking code is already a page code.
	public static void onTrackingCode(String code) { setCurrentPage(code); }
	/**
	 * These skip the TJCode lookup, so the argument is stored as given, even an empty string,
	 * which trackEvent would reject.
	 */
	public static void sendTrackingCode(String code) { setCurrentPage(code); }
	public static void reportEvent(String code) { setCurrentPage(code); }

	// They call addHttpCount and formatUrlName under these names.
	public static void reportUrl(String url) { addHttpCount(url); }
	public static void sendUrl(String url) { addHttpCount(url); }
	public static void sendMonitorUrl(String url) { addHttpCount(url); }
	public static void sendTrackingUrl(String url) { addHttpCount(url); }
	public static void sendHttpEvent(String url) { addHttpCount(url); }
	/**
	 * Returns formatUrlName's result: null for null, otherwise the
	 * PhoneTools.replaceTrackingFields output.
	 */
	public static String decodeUrl(String url) { return formatUrlName(url); }

	public static void trackActivity(Activity activity)
	{
		// Activity tracking is delegated entirely to TongJi2.
		TongJi2.trackActivity(activity);
	}


	/**
	 * 神策统计事件
	 */
	public static class godpolicy {

		/**
		 * @param resId   页面名称的字符串资源id
		 * @param context 上下文
		 */
		public static void trackScreenView(int resId, Context context) {
            if(context!=null){
                // getString runs outside the try block, so an invalid resource id throws to the
                // caller.
                String title = context.getString(resId);
                DebugUtils.sendStatsMessage(context, true, title);
                try {
                    // A null title becomes "", so $screen_name is always sent; the SDK's preset
                    // $AppViewScreen event takes the screen name in this property.
                    if(title==null){
                        title="";
                    }
                    JSONObject properties = new JSONObject();
                    properties.put("$screen_name",title);
                    SensorsDataAPI.sharedInstance(context).track("$AppViewScreen", properties);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

		}

		/**
		 * @param resId   点击控件名称的字符串资源id(不是布局文件中定义的id)
		 * @param context 上下文
		 */
		public static void trackClickById(int resId, Context context) {
			if(context==null){
				return;
			}
			String eventId = context.getString(resId);
			// Unlike trackScreenView, a null or empty resolved name sends no event at all.
			if((eventId==null)||"".equals(eventId)){
			    return;
            }
			DebugUtils.sendStatsMessage(context, true, eventId);
			try {
				JSONObject properties = new JSONObject();
				properties.put("$element_id", eventId);
				SensorsDataAPI.sharedInstance(context).track("$AppClick", properties);
			} catch (Exception e){
				e.printStackTrace();
			}
		}



		/**
		 * @param type         模板种类
		 * @param id           模板id
		 * @param channel      分享渠道
		 * @param templateEnum 分享入口
		 * @param context      上下文
		 */
		public static void trackShare(String type, String id, String channel, String templateEnum, Context context) {
			if(context!=null){
				DebugUtils.sendStatsMessage(context, true,type);
				DebugUtils.sendStatsMessage(context, true,id);
				DebugUtils.sendStatsMessage(context, true,channel);
				DebugUtils.sendStatsMessage(context, true,templateEnum);
				try {
					// Null arguments become "", so every key is always present. For example, id
					// "123" is sent as template_id "P210_B01_M03_P05_L1_123".
					if(id==null){
						id="";
					}
					if(channel==null){
						channel="";
					}
					if(templateEnum==null){
						templateEnum="";
					}
					if(type==null){
						type="";
					}
					JSONObject properties = new JSONObject();
					properties.put("template_type",type);
					properties.put("template_id",  "P210_B01_M03_P05_L1_" + id);
					properties.put("share_channel", channel);
					properties.put("share_entry", templateEnum);
					SensorsDataAPI.sharedInstance(context).track("Share", properties);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * @param modelType    模板种类
		 * @param modelID      模板id
		 * @param saveTemplate 保存入口
		 * @param context      上下文
		 */
		public static void trackSave(String modelType, String modelID, String saveTemplate, Context context) {
			// Same pattern as trackShare, for the Save event. A null modelID is sent as
			// template_id "P210_B01_M03_P05_L1_" with nothing after the prefix.
			if(context!=null){
				DebugUtils.sendStatsMessage(context, true,saveTemplate);
				DebugUtils.sendStatsMessage(context, true,modelType);
				DebugUtils.sendStatsMessage(context, true,modelID);
				try {
					if(saveTemplate==null){
						saveTemplate="";
					}
					if(modelID==null){
						modelID="";
					}
					if(modelType==null){
						modelType="";
					}
					JSONObject properties = new JSONObject();
					properties.put("save_entry", saveTemplate);
					properties.put("template_type",modelType);
					properties.put("template_id",  "P210_B01_M03_P05_L1_" + modelID);

					SensorsDataAPI.sharedInstance(context).track("Save", properties);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * Filters used in a saved video: each filter's id with its strength in percent.
		 */
		public static void sendFilterData(String[] alphas, String[] filterIds, String saveEntry, Context context) {
			// Nothing is checked for null here. A null array makes TextUtils.join throw, and the
			// catch drops the event. The two arrays are joined in index order, for example
			// {"a","b"} becomes "a,b", so position i of filter_id matches position i of
			// filter_alpha.
			try {
				JSONObject properties = new JSONObject();
				properties.put("save_entry", saveEntry);
				properties.put("filter_id", android.text.TextUtils.join(",", filterIds));
				properties.put("filter_alpha", android.text.TextUtils.join(",", alphas));
				SensorsDataAPI.sharedInstance(context).track("FilterUse", properties);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * @param pick_id
		 * @param template_id 模板id
		 * @param context
		 */
		public static void trackDisplayPosition(String pick_id, String template_id, Context context)
		{
			JSONObject properties = new JSONObject();
			try {
				// A null id leaves its key out instead of sending "", and the context is not
				// checked before sharedInstance.
				if(pick_id!=null){
					properties.put("pick_id", "P210_B01_M01_P22_L1_" + pick_id);
				}
				if(template_id!=null){
					properties.put("template_id",  "P210_B01_M03_P05_L1_" + template_id);
				}
				SensorsDataAPI.sharedInstance(context).track("Display_position", properties);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		/**
		 * @param type     模板种类
		 * @param id       模板id
		 * @param tempType 模板行为
		 * @param context  上下文
		 */
		public static void trackTemplateBehavior(String type, String id, String tempType, Context context )
		{
			if(context==null){
				return;
			}
			DebugUtils.sendStatsMessage(context, true, type);
			DebugUtils.sendStatsMessage(context, true, id);
			DebugUtils.sendStatsMessage(context, true, tempType);
			try {
				// Null arguments become "" so the Template event always carries all three keys; id
				// gets the same template prefix as the other template events.
				if(type==null){
					type="";
				}
				if(id==null){
					id="";
				}
				if(tempType==null){
					tempType="";
				}
				JSONObject properties = new JSONObject();
				properties.put("template_type", type);
				properties.put("template_id", "P210_B01_M03_P05_L1_" +id);
				properties.put("template_behavior", tempType);
				SensorsDataAPI.sharedInstance(context).track("Template", properties);
			} catch (Exception e) {
				e.printStackTrace();
			}



		}



		/**
		 * @param type       模板种类
		 * @param templateId 模板id
		 * @param context    上下文
		 */
		public static void trackCommunity(String type, String templateId, Context context) {

			if(context==null){
				return;
			}
			DebugUtils.sendStatsMessage(context, true,type);
			DebugUtils.sendStatsMessage(context, true,templateId);
			// templateId is defaulted before the try block and type inside it; both end up
			// non-null before the JSON is built.
			if(templateId==null){
				templateId="";
			}
			try {
				if(type==null){
					type="";
				}
				JSONObject properties = new JSONObject();
				properties.put("template_type", type);
				properties.put("template_id", "P210_B01_M03_P05_L1_" + templateId);
				SensorsDataAPI.sharedInstance(context).track("Community", properties);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * 草稿箱页面
		 *
		 * @param type       模板种类
		 * @param templateId 模板id
		 * @param context    上下文
		 */
		public static void trackDraftBox(String type, String templateId, Context context) {

			if(context==null){
				return;
			}
			DebugUtils.sendStatsMessage(context, true,type);
			DebugUtils.sendStatsMessage(context, true,templateId);
			try {
				// Same shape as trackCommunity but sent as Draft_box.
				if(type==null){
					type="";
				}
				if(templateId==null){
					templateId="";
				}
				JSONObject properties = new JSONObject();
				properties.put("template_type", type);
				properties.put("template_id", "P210_B01_M03_P05_L1_" + templateId);
				SensorsDataAPI.sharedInstance(context).track("Draft_box", properties);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * filter
		 *
		 * @param count        滤镜取值
		 * @param export_names 滤镜名称
		 * @param saveTemplate 保存入口
		 * @param context      上下文
		 */
		public static void trackFilter(String[] count, String[] export_names, String saveTemplate, Context context) {

			// Only export_names and context are checked. If count is shorter, count[i] throws
			// ArrayIndexOutOfBoundsException, which is caught, so events already sent remain and
			// the rest are skipped.
			if(context==null||export_names==null){
				return;
			}
			DebugUtils.sendStatsMessage(context, true,saveTemplate);
			// Read once before the loop so all Filter events from this call share one tag time.
			long curTagTime = System.currentTimeMillis();
			try {
				// One object is reused and its keys overwritten on each pass. With export_names
				// {"x","y"} and count {"50","80"}, the first event carries filter_value "50" and
				// filter_id "P210_B01_M02_P04_L113_x", and the second carries "80" and the id
				// ending in "y".
				JSONObject object = new JSONObject();
				for (int i = 0; i < export_names.length; i++) {

					DebugUtils.sendStatsMessage(context, true,export_names[i]);
					object.put("filter_value",count[i]);
					object.put("filter_id", "P210_B01_M02_P04_L113_" +  export_names[i]);
					object.put("save_template", saveTemplate);
					// Every event from one call shares this tag, built from the call's start time
					// and PhoneTools.deviceId, so the events can be grouped.
					object.put("tag", curTagTime + PhoneTools.deviceId);
					SensorsDataAPI.sharedInstance(context).track("Filter", object);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}


		/**
		 * @param musicId 音乐id
		 * @param context
		 */
		public static void trackMusic(String musicId, Context context) {
			// A null id sends nothing; otherwise one Music event carries the prefixed id.
			if(context==null||musicId==null){
				return;
			}
			DebugUtils.sendStatsMessage(context, true,musicId);
			try {
				JSONObject object = new JSONObject();
				object.put("music_id", "P210_B01_M08_P10_L1_F03_" + musicId);
				SensorsDataAPI.sharedInstance(context).track("Music", object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 文字
		 *
		 * @param count        文案id
		 * @param saveTemplate 保存入口
		 * @param context      上下文
		 */
		public static void trackText(List<String> count, String saveTemplate, Context context) {
			// One Text event is sent per list entry, so an empty list sends none.
			if(context==null||count==null||saveTemplate==null){
				return;
			}
			DebugUtils.sendStatsMessage(context, true,saveTemplate);
			try {
				JSONObject object = new JSONObject();
				long curTagTime = System.currentTimeMillis();

				// As in trackFilter, one reused object and one tag time are shared by all events
				// from this call.
				for (int i = 0; i < count.size(); i++) {
					DebugUtils.sendStatsMessage(context, true,count.get(i));
					object.put("text_id","P210_B01_M13_P15_L1_" + count.get(i));
					object.put("save_template", saveTemplate);
					object.put("tag", curTagTime + PhoneTools.deviceId);
					SensorsDataAPI.sharedInstance(context).track("Text", object);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 社区主页
		 *
		 * @param pickId
		 * @param context
		 */
		public static void trackPick(String pickId, Context context)
		{
			// An empty or null pickId, or a null context, sends nothing.
			if((pickId==null)||pickId.equals("")||context==null)
			{
				return;
			}
			DebugUtils.sendStatsMessage(context, true, pickId);
			try {
				JSONObject properties = new JSONObject();
				properties.put("pick_id", "P210_B01_M01_P22_L1_"+pickId);
				SensorsDataAPI.sharedInstance(context).track("Pick", properties);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public static void trackLock(String pickId,String template_id, Context context)
		{
			// Only pickId is checked. A null template_id is concatenated as the text "null",
			// giving "P210_B01_M03_P05_L1_null".
			if(TextUtils.isEmpty(pickId))
			{
				return;
			}
			DebugUtils.sendStatsMessage(context, true, pickId);
			try {
				JSONObject properties = new JSONObject();
				properties.put("pick_id", "P210_B01_M01_P22_L1_"+pickId);
				properties.put("template_id","P210_B01_M03_P05_L1_"+template_id);
				SensorsDataAPI.sharedInstance(context).track("Lock", properties);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 用户信息
		 */

		public static void trackUserProfile(String userCode, String userSex, String userBirth,
				String provinceCity, String phone, String registerTime, String activeTime,String user_device){
			// Only non-empty values are added, so blank fields never overwrite stored profile
			// values.
			try {
				JSONObject obj = new JSONObject();
				if (userCode != null && userCode.length() >0) {
					obj.put("userid", userCode);
				}
				if (userSex != null && userSex.length() >0) {
					obj.put("sex", userSex);
				}
				if (userBirth != null && userBirth.length() >0) {
					obj.put("birth", userBirth);
				}
				if (provinceCity != null && provinceCity.length() >0) {
					// This inner catch drops only provincecity and lets the rest of the profile go
					// through.
					try {
						obj.put("provincecity", provinceCity);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				if (phone != null && phone.length()>0) {
					obj.put("phone", phone);
				}
				if (registerTime != null && registerTime.length()>0) {
					try {
						// registerTime is read as seconds and turned into milliseconds, for
						// example "1500000000" becomes 1500000000000. The value is formatted in
						// the default time zone, and a non-numeric value drops only this property.
						Long reg = Long.parseLong(registerTime);
						long timeStamp=reg*1000;
						Date date = new Date(timeStamp);
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
						obj.put("registertime", format.format(date));
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				if (activeTime != null && activeTime.length() >0) {
					try {
						// activeTime is used as milliseconds directly, with no scaling, unlike
						// registerTime.
						Long active = Long.parseLong(activeTime);
						long timeStamp=active;
						Date date = new Date(timeStamp);
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
						obj.put("lastactive", format.format(date));
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				if (!TextUtils.isEmpty(user_device))
				{
					obj.put("device", user_device);
				}

				// Uses the no-argument sharedInstance, so it takes no context and depends on the
				// SDK having been set up earlier.
				SensorsDataAPI.sharedInstance().profileSet(obj);

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		/** Ties the sensors events that follow to the logged-in user's id. */
		public static void loginUser(String loginId, Context context) {
			if (loginId == null || context == null) {
				return;
			}
			// Ignored when either argument is null.
			SensorsDataAPI.sharedInstance(context).login(loginId);
		}

		/**
		 * 用于实现自定义事件的灵活接口。
		 *
		 * @param key 事件名
		 * @param jsonObject 事件属性
		 * @param context
		 */
		public static void trackCustomEvent(String key,JSONObject jsonObject,Context context){
			// The caller's object is passed to track as given, with no prefix or defaults added.
			if(key==null||jsonObject==null){
			    return;
            }
            if(context==null){
                return;
            }
			DebugUtils.sendStatsMessage(context, true, key);
			try {
				SensorsDataAPI.sharedInstance(context).track(key, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 删除单个用户属性
		 *
		 * @param key key值
		 * @param context
		 */
		public static void unsetUserProperty(String key,Context context){
			if(key==null){
				return;
			}
			if(context==null){
				return;
			}
			DebugUtils.sendStatsMessage(context, true, key);
			try {
				// Removes one profile property by name; a null key or context does nothing.
				SensorsDataAPI.sharedInstance(context).profileUnset(key);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}


		/**
		 * 排版的layoutId和proportionId
		 *
		 * @param layoutId
		 * @param proportionId
		 * @param context
		 */

		public static void trackLayout(String layoutId,String proportionId,Context context){
			// Any null argument sends nothing. Only layoutId is prefixed; proportionId is sent
			// raw.
			if (context==null||layoutId==null||proportionId==null){
				return;
			}
			DebugUtils.sendStatsMessage(context, true, layoutId);
			try {
				JSONObject obj = new JSONObject();
				obj.put("layout_id","P210_B01_M03_P05_L1_F14_"+layoutId);
				obj.put("proportion_id",proportionId);
				SensorsDataAPI.sharedInstance(context).track("Layout", obj);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

        /**
         * A null channel sends nothing. Otherwise the AppInstall event goes through
         * trackInstallation with the channel as $utm_source, using the no-argument sharedInstance.
         */
        public static void trackInstallSource(String channel) {
            if(channel!=null){
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("$utm_source", channel);
                    SensorsDataAPI.sharedInstance().trackInstallation(APP_INSTALL, obj);
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }
            }
	    }

		public static void uploadCollectInfo(final Context context) throws IOException {
			// Each call starts a new thread, and the caller never waits for it. The method does no
			// I/O itself despite declaring IOException.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Without a network nothing is sent and there is no retry.
					if(NetWorkUtils.isNetworkAvailable(context)){
						String url="https://open.analytics.example/collect/index.php";
						// Debug mode switches to the test collection endpoint.
						if (Configure.isDebugMode()) {
							url="https://tw.analytics.example/beauty/app/api/collect/index.php";
						}
						JSONObject obj=null;
						// obj is created before any put, so if a put fails, the fields filled so
						// far are still posted.
						try {
							obj=new JSONObject();
							obj.put("os_type","android");
							obj.put("device", Build.MODEL);
							// Width and height are joined with "*", for example 1080 and 1920 give
							// "1080*1920".
							obj.put("mobile_screen", Utils.getScreenWidth()+"*"+Utils.getScreenHeight());
							obj.put("app_name", ApiConfig.getInstance().getAppName());
							obj.put("version", ApiConfig.getInstance().getVersion());
							obj.put("user_id", Configure.getPocoUid());
							obj.put("mobile_no", Configure.getPocoPhone());
							obj.put("imei", Utils.getDeviceId(context));
							obj.put("$utm_source", Utils.getFlavorVersion(context));
						}catch (JSONException e){
							e.printStackTrace();
						}
						ServerJsonUtil.requestPost(url,null,null,obj);
						}
					}
			});
			thread.start();
		}
	}
}
