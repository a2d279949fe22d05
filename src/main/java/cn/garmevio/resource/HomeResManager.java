/*
 * Keeps the ordered list of home-page template slots. The list starts with built-in asset covers,
 * and slots are then overwritten from a server-supplied sort order. loadCacheRes replays the JSON
 * last saved to disk, and loadNetRes fetches fresh JSON on a background thread. Both go through
 * applySortJson, which parses entries, downloads covers, checks ids against template previews and
 * swaps slots under a lock on resList. A network result that yields entries is written back to the
 * cache file, and each applied non-empty order posts a HomeResEvent.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplatePreviewUtils;
import cn.garmevio.event.HomeResEvent;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.jane.common.util.DownloadUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页模板管理
 */
public class HomeResManager extends ResManagerBase<HomeRes> {
	private static final String TAG = HomeResManager.class.getName();
	private static volatile HomeResManager instance;
	private String appDataDir;
	private String sortFilePath;

	private HomeResManager(Context context) {
		super(context);
		appDataDir = FileUtils.getSDPath() + "AppRes/appdata/HomePageRes/";
		sortFilePath = appDataDir + "sortData.json";
	}

	/**
	 * Double-checked locking on a volatile field creates one shared manager. Only the first
	 * caller's context is kept; later arguments are ignored.
	 */
	public static HomeResManager getInstance(Context context) {
		if (instance == null) {
			synchronized (HomeResManager.class) {
				if (instance == null) {
					instance = new HomeResManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Inserts eight built-in entries at indices 0 to 7 by position. applySortJson keeps these as
	 * fallbacks when a server slot is invalid.
	 */
	@Override
	public final void initDefaultRes() {
		//内置补缺
		resList.add(0, new HomeRes("20250", "template/simple/PuzzleWall20250/PuzzleWall20250_coverThumb.jpg"));
		resList.add(1, new HomeRes("38311", "template/video/VideoTemplate38311/VideoTemplate38311_coverThumb_1.jpg"));
		resList.add(2, new HomeRes("19747", "template/memo/PuzzleNote19747/PuzzleNote19747_coverThumb_1.jpg"));
		resList.add(3, new HomeRes("20280", "template/simple/PuzzleWall20280/PuzzleWall20280_coverThumb.jpg"));
		resList.add(4, new HomeRes("19308", "template/cover/CoverTemplate19308/CoverTemplate19308_coverThumb.jpg"));
		resList.add(5, new HomeRes("20056", "template/memo/PuzzleNote20056/PuzzleNote20056_coverThumb_1.jpg"));
		resList.add(6, new HomeRes("19790", "template/long_collage/PhoteSpliceTheme19790/PhoteSpliceTheme19790_coverThumb_1.png"));
		resList.add(7, new HomeRes("19997", "template/business_card/VisitingCard19997/VisitingCard19997_coverThumb.jpg"));
	}

	@Override
	public final void initLocalRes() {

	}

	/**
	 * Replays the cached order with isSaveData false, because the text came from that same file.
	 * Cover downloads inside applySortJson then run on the calling thread.
	 */
	@Override
	public final void loadCacheRes() {
		//读取缓存
		String sortJson = FileUtils.readFile(sortFilePath);
		applySortJson(sortJson, false);
	}

	@Override
	public final void loadNetRes() {
		//网络下载
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL url = null;
				try {
					// Debug builds report a fixed version string. The millisecond timestamp makes
					// every request URL distinct.
					String strUrl = "http://res.example/API/jianpin/home_order/android.php?version=" +
							(Configure.isDebugMode() ? "88.8.8" : Utils.getVersionName(context)) +
							"&random=" + new Date().getTime();
					url = new URL(strUrl);
					Log.i(TAG, "url:" + strUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				if (url != null) {
					InputStream is = null;
					try {
						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setRequestMethod("GET");
						urlConnection.setConnectTimeout(20 * 1000);
						urlConnection.setReadTimeout(20 * 1000);
						urlConnection.setDoInput(true);
						urlConnection.connect();
						// Only HTTP 200 is applied; any other status is dropped silently, so the
						// current slots stay in effect.
						if (urlConnection.getResponseCode() == 200) {
							is = urlConnection.getInputStream();
							String json = FileUtils.readStream(is);
							applySortJson(json, true);
						}
					} catch (ProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}).start();
	}

	public final void saveSortData(String json) {
		if (json != null) {
			FileUtils.writeStringToFile(json, sortFilePath);
		}
	}

	/**
	 * Does nothing for null or empty text, or when the JSON has no "sort" key. Entries without an
	 * id are skipped and later ones move up, so [{"id":""},{"id":"A"}] puts A at position 0. The
	 * list exists before the loop, so if a JSONException stops parsing midway, the entries already
	 * read are still applied.
	 */
	private void applySortJson(String sortJson, boolean isSaveData) {
		if (!TextUtils.isEmpty(sortJson)) {
			//解析
			List<HomeRes> sortList = null;
			try {
				//{"sort":[{"id","coverThumbURL"},{},...]}
				JSONObject jObj = new JSONObject(sortJson);
				if (jObj.has("sort")) {
					sortList = new ArrayList<>();
					//sort
					JSONArray sortArray = jObj.getJSONArray("sort");
					for (int i = 0; i < sortArray.length(); i++) {
						JSONObject item = sortArray.getJSONObject(i);
						String id = null;
						if (item.has("id")) {
							id = item.getString("id").trim();
						}
						String coverThumbURL = null;
						if (item.has("coverThumbURL")) {
							coverThumbURL = item.getString("coverThumbURL").trim();
						}
						if (!TextUtils.isEmpty(id)) {
							HomeRes homeRes = new HomeRes();
							homeRes.setResId(id);
							homeRes.setUrl(coverThumbURL);
							homeRes.setResType(1);
							sortList.add(homeRes);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//排序
			if (sortList != null && !sortList.isEmpty()) {
				//下载网络封面
				List<HomeRes> allList = downloadCovers(sortList);
				//无效位置保留内置模板
				synchronized (resList) {
					// Downloads finish before the resList lock is taken, so the lock covers only
					// slot validation and replacement.
					SparseArray<HomeRes> positionArray = buildPreviewArray(context, allList);
					if (positionArray != null) {
						// Server position i maps to slot i, and extra server entries are ignored.
						// With 8 slots and 10 entries, the last 2 are dropped; with 5 entries,
						// slots 5 to 7 keep built-ins. A slot keeps its built-in when its entry is
						// null or its cover is neither a non-empty file nor an existing asset.
						for (int i = 0; i < Math.min(resList.size(), positionArray.size()); i++) {
							HomeRes homeRes = positionArray.get(i);
							if (homeRes == null || (FileUtils.getFileSize(homeRes.getPath().toString()) <= 0l && !assetExists(homeRes.getPath().toString()))) {
								Log.i(TAG, "index:" + i + "is Null !  内置填补-> id:" + resList.get(i).getResId() + ",path:" + resList.get(i).getPath().toString());
								continue;
							}
							// Removing and then inserting at the same index keeps the list length,
							// so later indices still line up with server positions.
							resList.remove(i);
							resList.add(i, homeRes);
						}
						positionArray.clear();
					}
				}
				//重新缓存
				if (isSaveData) {
					// The cache is saved only after parsing produced entries, so a response with
					// no valid ids never overwrites it.
					saveSortData(sortJson);
				}
				//通知刷新
				EventBus.getDefault().post(new HomeResEvent("模板"));
			}
		}
	}

	/**
	 * Maps each entry to key i in order, storing null when the id has no matching TemplatePreview
	 * or no usable cover. j advances once per entry, so keys stay dense and equal the list
	 * indices. Returns null for a null or empty list.
	 */
	private SparseArray<HomeRes> buildPreviewArray(Context context, List<HomeRes> homeResList) {
		SparseArray<HomeRes> previewArray = null;
		if (homeResList != null && !homeResList.isEmpty()) {
			previewArray = new SparseArray<>();
			PLog.d(TAG, "size:" + homeResList.size());
			int j = 0;
			TemplatePreview template;
			for (int i = 0; i < homeResList.size(); i++) {
				HomeRes homeRes = homeResList.get(i);
				String id = homeRes.getResId();
				String thumb = null;
				if (homeRes.getPath() != null) {
					thumb = homeRes.getPath().toString();
				}
				//判断id有效性
				boolean flag = false;
				template = TemplatePreviewUtils.getPreview(false, id);
				// A preview counts only when its trimmed file_tracking_id equals the id exactly.
				if (template != null) {
					//配置含有该ID
					if (template.getFile_tracking_id().trim().equals(id)) {
						//尝试获取封面
						if (TextUtils.isEmpty(thumb)) {
							// With no downloaded cover, the code falls back to the style JSON's
							// coverThumb, skipping empty values and "none". For an asset template
							// with style path "a/b/" and coverThumb "c.jpg" the result is
							// "a/b/c.jpg"; for any other template the SD root is prefixed.
							StyleBean styleBean = ParseJsonUtils.parseStyleJson(context, template);
							if (styleBean != null && !TextUtils.isEmpty(styleBean.coverThumb) && !styleBean.coverThumb.trim().equals("none")) {
								thumb = (template.getIsAssert() ? template.getStyleJsonPath() : (FileUtils.getSDPath() + template.getStyleJsonPath())) + styleBean.coverThumb;
								flag = true;
							}
						} else {
							flag = true;
						}
					}
					if (flag) {
						Log.i(TAG, id + "--" + thumb);
						homeRes.setPath(thumb);
						previewArray.put(j++, homeRes);
					}
				}
				//无效id补空
				if (!flag) {
					previewArray.put(j++, null);
				}
			}
		}
		return previewArray;
	}

	/**
	 * Synchronously downloads each http or https cover into appDataDir as <id>.img. A failed
	 * download, or a name that resolves outside the directory, clears path so that
	 * buildPreviewArray falls back to the style cover. Other URLs leave path untouched. Returns
	 * the same list, changed in place.
	 */
	private List<HomeRes> downloadCovers(List<HomeRes> sortList) {
		//补充下载路径
		for (int i = 0; i < sortList.size(); i++) {
			HomeRes homeRes = sortList.get(i);
			if (homeRes != null) {
				String url = homeRes.getUrl();
				if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
					String fileName = homeRes.getResId() + ".img";
					String savePath = appDataDir + fileName;
					if (isInsideDir(appDataDir, fileName) && DownloadUtils.downloadFile(url, appDataDir, fileName)) {
						homeRes.setPath(savePath);
					} else {
						homeRes.setPath(null);
					}
				}
			}
		}
		return sortList;
	}

	/**
	 * Tests whether an asset exists by opening it; any IOException counts as absent.
	 */
	private boolean assetExists(String path) {
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and links, and the target must sit strictly below base plus a
	 * separator. With base "/sd/H", "7.img" passes, while "../7.img" resolves to "/sd/7.img" and
	 * fails. An IOException also returns false.
	 */
	private static boolean isInsideDir(String baseDir, String fileName) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(baseDir, fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
