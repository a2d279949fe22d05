/*
 * Builds the app market screen in code: a title bar with a back button, a row of three tabs, a
 * hidden ad area and an app list, each placed by RelativeLayout rules keyed on fixed view ids.
 * Construction starts a worker thread that sends an HTTP GET for the app list, hands the reply to
 * XmlParser, and calls JsonUtils.loadAppList when all three AppMarketCache lists are still empty.
 * It then posts refreshTabs to the main thread. refreshTabs hides empty tabs, picks a mode and
 * binds that mode's list. Tab clicks change AppMarketCache's mode and rebind, and loaded icons
 * arrive through setItemImage.
 */
package cn.garmevio.AppMarket;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.PickImages.ImageAndText;
import com.garnefen.circle.ConfigIni;
import cn.garmevio.apiManage.utils.log.PLog;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AppMarketLayout extends RelativeLayout {
	Context context;
	public RelativeLayout adContainer;
	public BottomAdvBar bottomAdv;
	Handler mainHandler;
	private final String logTag = getClass().getName();
	private ListView appListView;
	private AppMarketAdapter adapter;
	private LinearLayout tabLayout;
	public ImageAndText recommendTab;
	public ImageAndText platformTab;
	public ImageAndText featuredTab;
	private ImageButton backButton = null;
	private TextView titleView;
	/**
	 * Created by showLoadingAndFetch and set back to null on the main thread once it has been
	 * dismissed.
	 */
	ProgressDialog loadingDialog = null;

	public AppMarketLayout(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then decodes the bytes with the
	 * platform default charset. Any error while reading leaves the result as "". The stream is
	 * closed in the finally block whether or not reading succeeded.
	 */
	private String readStream(InputStream inStream) {
		String s = "";
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			byte[] results = outStream.toByteArray();
			s = new String(results);
		} catch (Exception e) {
		} finally {
			try {
				inStream.close();
			} catch (Exception e) {
			}
		}
		return s;
	}

	/**
	 * The fixed ids are 10 for the title bar, 11 for back, 15 for the tabs container, 17 for the
	 * tab row and 16 for the ad container. Later BELOW, RIGHT_OF and ALIGN rules refer to these
	 * numbers, so changing an id means changing every rule that names it. The click listener
	 * switches on 11 to 14.
	 */
	private void initViews(Context context) {
		this.context = context;
		LayoutParams p = null;
		// 标题栏
		p = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout titleLayout = new RelativeLayout(context);
		titleLayout.setBackgroundResource(2130838073);
		this.addView(titleLayout, p);
		titleLayout.setId(10);
		p = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton = new ImageButton(context,
				2130838141,
				2130838142);
		backButton.setId(11);
		backButton.setOnClickListener(clickListener);
		titleLayout.addView(backButton, p);
		p = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Fills the rest of the title bar to the right of the back button, with a 1px gap, using
		// the same resource as the bar's background.
		p.addRule(RelativeLayout.RIGHT_OF, 11);
		p.leftMargin = Utils.toPixel(1);
		ImageView bgView = new ImageView(context);
		bgView.setScaleType(ScaleType.FIT_XY);
		BitmapDrawable bd = new BitmapDrawable(this.getResources(),
				BitmapFactory.decodeResource(getResources(),
						2130838073));
		// Repeats the bitmap across its width, so the strip covers any screen width.
		bd.setTileModeX(Shader.TileMode.REPEAT);
		bgView.setBackgroundDrawable(bd);
		titleLayout.addView(bgView, p);

		p = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView = new TextView(context);
		titleView.setTextColor(0xffffffff);
		titleView.setTextSize(19);
		titleView.setText("精彩推荐");
		titleLayout.addView(titleView, p);

		// tab标签页
		p = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.BELOW, 10);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout tabsLayout = new RelativeLayout(context);
		tabsLayout.setId(15);
		this.addView(tabsLayout, p);

		p = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Matches the tab row's top and bottom edges. It is added before the row, so it is drawn
		// behind the tabs. RelativeLayout resolves sibling ids at layout time, so id 17 can be
		// named before that view is added.
		p.addRule(RelativeLayout.ALIGN_TOP, 17);
		p.addRule(RelativeLayout.ALIGN_BOTTOM, 17);
		ImageView bottomLine = new ImageView(context);
		bottomLine.setScaleType(ScaleType.FIT_XY);
		bottomLine.setBackgroundResource(2130838378);
		tabsLayout.addView(bottomLine, p);

		p = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		tabLayout.setId(17);
		tabsLayout.setGravity(Gravity.BOTTOM);
		tabsLayout.addView(tabLayout, p);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every tab has weight 1, so the tabs and any placeholders added later by refreshTabs
		// share the row width equally.
		lp.weight = 1;
		recommendTab = new ImageAndText(context,
				2130838367, "推荐", true);
		recommendTab.setId(12);
		recommendTab.setOnClickListener(clickListener);
		tabLayout.addView(recommendTab, lp);

		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		lp.leftMargin = Utils.toPixel(1);
		platformTab = new ImageAndText(context,
				2130838370, "推荐平台", true);
		platformTab.setId(13);
		// Starts with the resource that updateTabIcons uses for an unselected platform tab. The
		// constructor's resource is the one it shows when mode is 2.
		platformTab.setImageResource(2130838369);
		platformTab.setOnClickListener(clickListener);
		tabLayout.addView(platformTab, lp);

		featuredTab = new ImageAndText(context,
				2130838372, "精品", true);
		featuredTab.setId(14);
		// featuredTab reuses the platform tab's params object, including its 1px left margin.
		featuredTab.setImageResource(2130838371);
		featuredTab.setOnClickListener(clickListener);
		tabLayout.addView(featuredTab, lp);
		// 广告栏
		p = new LayoutParams(LayoutParams.FILL_PARENT, (Utils.getScreenWidth()) * 300 / 720); // 设置广告高度
		p.addRule(RelativeLayout.BELOW, 15);
		adContainer = new RelativeLayout(context);
		adContainer.setId(16);
		adContainer.setVisibility(View.GONE);
		this.addView(adContainer, p);

		// ListView
		p = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		p.addRule(RelativeLayout.BELOW, 16);
		appListView = new ListView(context);
		appListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		appListView.setCacheColorHint(Color.TRANSPARENT);
		appListView.setDivider(null);
		appListView.setDividerHeight(1);
		appListView.setFadingEdgeLength(0); // 设置阴影长度为0
		appListView.setFastScrollEnabled(true);
		appListView.setVerticalScrollBarEnabled(false);
		appListView.setSelector(android.R.color.transparent);
		this.addView(appListView, p);

		// 加载进度条
		showLoadingAndFetch();
	}

	/**
	 * Ids 12, 13 and 14 set modes 1, 2 and 3 and then rebind the list from the cache without
	 * fetching again. The back button does nothing once AppMarketPage2.instance has been cleared
	 * by onClose.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case 12:
				AppMarketCache.setMode(1);
				reloadTabs();
				break;
			case 13:
				AppMarketCache.setMode(2);
				reloadTabs();
				break;
			case 14:
				AppMarketCache.setMode(3);
				reloadTabs();
				break;
			case 11:
				if (AppMarketPage2.instance != null)
					AppMarketPage2.instance.goBack();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 拉取应用列表
	 */
	private void showLoadingAndFetch() {
		loadingDialog = new ProgressDialog(getContext());
		loadingDialog.setMessage("正在载入数据...");
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.show();

		// Posting through the main looper makes refreshTabs and the dialog dismissal run on the UI
		// thread rather than on the worker thread.
		mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<Parameter> paraList = new ArrayList<Parameter>();
				paraList.add(new Parameter("ctype", "jianpin_android"));
				paraList.add(new Parameter("version", Utils.getAppVersion(context)));
				paraList.add(new Parameter("os", "android"));
				// Gives each request a different query string.
				paraList.add(new Parameter("random", String.valueOf(Math
						.random())));

				requestAppList(paraList);
				// Runs only when parsing left all three lists empty. One example is a failed
				// request, where httpGet returns "".
				if (AppMarketCache.getList1().size() == 0
						&& AppMarketCache.getList2().size() == 0
						&& AppMarketCache.getList3().size() == 0) {
					JsonUtils.loadAppList();
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshTabs();
						// Any exception from dismiss is ignored. The field is set to null only
						// when the dialog was still showing.
						try {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog = null;
							}
						} catch (Exception e) {
						}

					}
				});

			}
		}).start();
	}

	/**
	 * get请求获取数据
	 */
	public String httpGet(String url) {
		// Returns "" for any status other than 200 and for any exception. Connect and read each
		// wait up to 30 seconds, so this call blocks and is made from the worker thread.
		String result = "";
		HttpURLConnection httpConn = null;
		try {
			URL httpurl = new URL(url);
			httpConn = (HttpURLConnection) httpurl.openConnection();
			httpConn.setDoOutput(false);
			httpConn.setRequestMethod("GET");
			httpConn.setConnectTimeout(30000);
			httpConn.setReadTimeout(30000);
			int code = httpConn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {// 接口请求成功
				InputStream inStream = httpConn.getInputStream();
				result = readStream(inStream);
			}
		} catch (Exception e) {
		} finally {
			if (httpConn != null)
				httpConn.disconnect();
		}
		return result;
	};

	/**
	 * 创建get请求的接口
	 */
	public String buildUrl(String stringUrl, List<Parameter> paraList) {
		// Names are appended as they are, and values are URL-encoded as UTF-8. For example, a=1
		// and b="x y" give "base?a=1&b=x+y". The last deleteCharAt drops the trailing '&', or the
		// '?' itself when the list is empty. Any exception, such as a null value, makes the method
		// return "".
		String url = "";
		try {
			StringBuilder usl = new StringBuilder();
			usl.append(stringUrl);
			usl.append("?");
			for (Parameter p : paraList) {
				String key = p.getName();
				String value = URLEncoder.encode(p.getValue(), "UTF-8");
				usl.append(key);
				usl.append("=");
				usl.append(value);
				usl.append("&");
			}
			usl.deleteCharAt(usl.length() - 1);
			url = usl.toString();
		} catch (Exception e) {
		}
		return url;
	};

	/**
	 * When ConfigIni.showAllTabs is set, each empty list removes its tab and counts one. Otherwise
	 * the recommend and platform tabs always count as two, but they are taken out of the row only
	 * when list 3 has items. For every counted tab, a non-clickable placeholder image of equal
	 * weight is added, so the row keeps three slots. The last placeholder gets the
	 * featured-unselected resource and the others get the platform-unselected one. For example, if
	 * only list 2 is empty, one placeholder is added and mode becomes 1.
	 */
	public void refreshTabs() {
		int removeViewNum = 0;
		boolean flag1 = false;
		boolean flag2 = false;
		boolean flag3 = false;

		if (ConfigIni.showAllTabs) {
			if (AppMarketCache.getList1().size() <= 0) {
				tabLayout.removeView(recommendTab);
				removeViewNum++;
			} else {
				flag1 = true;
			}
			if (AppMarketCache.getList2().size() <= 0) {
				tabLayout.removeView(platformTab);
				// Once set, this is never cleared in this class. It makes updateTabIcons give
				// featuredTab the platform tab's resources.
				platformRemoved = true;
				removeViewNum++;
			} else {
				flag2 = true;
			}
			if (AppMarketCache.getList3().size() <= 0) {
				tabLayout.removeView(featuredTab);
				removeViewNum++;
			} else {
				flag3 = true;
			}
		} else {
			removeViewNum += 2;
			if (AppMarketCache.getList3().size() <= 0) {
				removeViewNum++;
			} else {
				flag3 = true;
				tabLayout.removeView(platformTab);
				tabLayout.removeView(recommendTab);
			}
		}

		// A count of 3 means no list has items. The toast is shown, no list is bound and the tabs
		// are left as they are.
		if (removeViewNum == 3) {
			Toast.makeText(getContext(), "无法更新数据,请检查手机网络.", Toast.LENGTH_SHORT)
					.show();
		} else {
			LinearLayout.LayoutParams lp = null;
			Log.e("debug", "removeViewNum:" + removeViewNum);
			for (int i = 0; i < removeViewNum; i++) {
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 1;
				lp.leftMargin = Utils.toPixel(1);
				ImageView imgView = new ImageView(getContext());
				imgView.setScaleType(ScaleType.FIT_XY);
				if (i == removeViewNum - 1)
					imgView.setImageResource(2130838371);
				else
					imgView.setImageResource(2130838369);
				imgView.setClickable(false);
				tabLayout.addView(imgView, lp);
			}
			tabLayout.setVisibility(VISIBLE);
			// The first non-empty list wins, in order 1, 2, 3.
			if (flag1)
				AppMarketCache.setMode(1);
			else if (flag2)
				AppMarketCache.setMode(2);
			else if (flag3)
				AppMarketCache.setMode(3);
			updateTabIcons();
			ArrayList<AppItemInfo> list = AppMarketCache.getCurrentList();
			setAppList(list);
		}

		// Runs on both branches. Each call creates and sets up a new BottomAdvBar.
		initBottomAdv();
	}

	/***
	 * 动态设置软件图片
	 * 
	 * @param iconUrl
	 *            图片URL
	 * @param bitmap
	 *            图片
	 */
	public void setItemImage(String iconUrl, Bitmap bitmap) {
		// Only rows currently on screen are children of the ListView, so an icon for an off-screen
		// row is not applied here. The URL match ignores case, and only the first matching row is
		// updated. The cast expects every child to be an AppItemLayout.
		if (iconUrl != null) {
			int chileCount = appListView.getChildCount();
			for (int i = 0; i < chileCount; i++) {
				AppItemLayout lay = (AppItemLayout) appListView.getChildAt(i);
				String s = lay.info.getIconUrl();
				if (s != null && s.equalsIgnoreCase(iconUrl)) {
					lay.icon.setImageBitmap(bitmap);
					break;
				}
			}
		}
	}

	/**
	 * Builds a new adapter on each call instead of updating the existing one.
	 */
	public void setAppList(ArrayList<AppItemInfo> data) {
		adapter = new AppMarketAdapter(getContext());
		adapter.setData(data);
		adapter.notifyDataSetChanged();
		appListView.setAdapter(adapter);
	}

	/**
	 * 请求应用列表
	 */
	public void requestAppList(List<Parameter> paraList) {
		// Blocks on the network and is called from the worker thread. The reply is passed to
		// XmlParser even when it is "".
		String url = "http://market.example/mtmpfile/MobileAPI/Recommend/app_list.php";
		url = buildUrl(url, paraList);
		PLog.debug(logTag, url);
		String result = httpGet(url);
		XmlParser xmlParser = new XmlParser();
		xmlParser.parse(result);
	}

	private boolean platformRemoved = false;

	public void initBottomAdv() {
		bottomAdv = new BottomAdvBar(getContext());
		bottomAdv.setCallBack(adCallback);
		bottomAdv.setupAd();

	}

	/**
	 * When visible, the current bottomAdv is added to the ad container and the container is shown.
	 * When hidden, the container is hidden and both fields are set to null. After that, the
	 * bottomAdv null check makes every later callback do nothing, until initBottomAdv creates a
	 * new bar.
	 */
	public AppMarketLayout.AdViewCallBack adCallback = new AppMarketLayout.AdViewCallBack() {
		@Override
		public void onAdVisibilityChanged(boolean visibility) {
			if (bottomAdv != null) {
				if (visibility) {
					if (adContainer != null) {
						adContainer.addView(bottomAdv);
						adContainer.setVisibility(View.VISIBLE);
					}
				} else {
					adContainer.setVisibility(View.GONE);
					adContainer = null;
					bottomAdv = null;
				}
			}
		}
	};

	public interface AdViewCallBack {
		public void onAdVisibilityChanged(boolean visibility);
	}

	/**
	 * Rebinds the cached list for the current mode and fetches nothing.
	 */
	public void reloadTabs() {
		updateTabIcons();
		ArrayList<AppItemInfo> list = AppMarketCache.getCurrentList();
		setAppList(list);
	}

	/**
	 * Resets all three tabs to their unselected resources, then marks the tab for
	 * AppMarketCache.mode as selected. Modes outside 1 to 3 leave all tabs unselected. When the
	 * platform tab was removed, the featured tab uses the platform tab's pair of resources instead
	 * of its own.
	 */
	public void updateTabIcons() {
		int index = AppMarketCache.mode;
		if (recommendTab != null) {
			recommendTab
					.setImageResource(2130838367);
		}
		if (platformTab != null) {
			platformTab
					.setImageResource(2130838369);
		}
		if (featuredTab != null) {
			if (platformRemoved) {
				featuredTab
						.setImageResource(2130838369);
			} else {
				featuredTab
						.setImageResource(2130838371);
			}
		}

		switch (index) {
		case 1:
			if (recommendTab != null) {
				recommendTab
						.setImageResource(2130838368);
			}
			break;
		case 2:
			if (platformTab != null) {
				platformTab
						.setImageResource(2130838370);
			}
			break;
		case 3:
			if (featuredTab != null) {
				if (platformRemoved) {
					featuredTab
							.setImageResource(2130838370);
				} else {
					featuredTab
							.setImageResource(2130838372);
				}
			}
			break;
		default:
			break;
		}
	}
}
