/*
 * Keeps an in-memory cache of template preview lists, keyed by page, theme and orientation through
 * getCacheKey and filled from the database by TemplatePreviewUtils. reloadAllCache rebuilds all 24
 * keys and parses a StyleBean for each preview. updatePreview, removePreview and setDraftState
 * then edit the cached lists in place, while getPreviews and getStyleBeans read them.
 * updatePreview also raises per-theme flags for vertical page-0 previews, which the reset methods
 * clear.
 */
package cn.garmevio.dblib;

import android.content.Context;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.ResArr;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.apiManage.utils.log.PLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于缓存一维排版和分类。
 */
public class TemplatePreviewDatas {

	/**
	 * Indexed by theme. In this class only updatePreview sets an entry, and only for a vertical
	 * page-0 preview whose theme is below 6.
	 */
	public static boolean[] verticalNeedUpdate = {false, false, false, false, false, false, false,false};//纵版模板是否需要更新
	/**
	 * Not set to true anywhere in this class; resetHorizontalNeedUpdate clears it.
	 */
	public static boolean[] horizontalNeedUpdate = {false, false, false, false, false, false, false,false};//横版模板是否需要更新
	/**
	 * Maps getCacheKey values to live lists; getPreviews hands out these same list objects.
	 */
	private static HashMap<Integer, List<TemplatePreview>> previewCache = new HashMap<>();

	public static int getPageId(TemplatePreview preview) {
		// Page 1 holds previews that still need downloading, except types -1 and -2. Those stay on
		// page 0 together with all downloaded previews.
		int pageId = 0;
		boolean isNeedDown = preview.getNeedDown();
		if (isNeedDown && preview.getType() != -1 && preview.getType() != -2) {
			pageId = 1;
		}
		return pageId;
	}

	public static TemplatePreview findMatchingPreview(TemplatePreview preview, List<TemplatePreview> props) {
		TemplatePreview tp = null;
		if (preview == null || props == null) {
			return tp;
		}
		// contains uses equals and then returns the argument itself. Otherwise the first list
		// entry with the same file tracking id is returned.
		if (props.contains(preview)) {
			tp = preview;
		}
 else {
			for (int i = 0; i < props.size(); i++) {

				if (props.get(i).getFile_tracking_id().equals(preview.getFile_tracking_id())) {
					tp = props.get(i);
					break;
				}
			}
		}
		return tp;
	}

	public static List<StyleBean> getStyleBeans( int theadType , int templateType, boolean vertical ,final int defaultPic) {
		// Keeps only previews whose first res_arr entry admits defaultPic in its inclusive range.
		// For example, defaultPic 3 passes min 1 max 4 but not min 4 max 9. Previews without
		// res_arr are skipped, and the result is an empty list when the key is not cached.
		int key = getCacheKey(theadType , templateType , vertical);

		List<StyleBean> styleBeanList = new ArrayList<StyleBean>();
		List<TemplatePreview> templatePreviews = previewCache.get(key);
		if(templatePreviews!=null && templatePreviews.size() >0) {
			List<TemplatePreview> previewers = new ArrayList<TemplatePreview>();

			for (TemplatePreview templatePreview : templatePreviews) {
				List<ResArr> res_arr = templatePreview.getRes_arr();
				if (res_arr != null && res_arr.size() > 0) {
					ResArr templatePreItem = res_arr.get(0);
					if (templatePreItem != null && defaultPic >= templatePreItem.getMinPicNum() && defaultPic <= templatePreItem.getMaxPicNum()) {
						StyleBean bean = null;
						// A preview still to be downloaded gets an empty StyleBean. Otherwise the
						// bean parsed by fillStyleBeans is reused, or one is parsed now with
						// MainActivity.context without being stored back on the preview.
						if (templatePreview.getNeedDown()) {
							bean = new StyleBean();
						} else if (templatePreview.styleBean != null) {
							bean = templatePreview.styleBean;
						} else {
							bean = ParseJsonUtils.parseStyleJson(MainActivity.context, templatePreview);
						}
						if (bean != null) {
							bean.templatePreview = templatePreview;
							styleBeanList.add(bean);
						}
					}
				}

			}
		}
		return styleBeanList;
	}

	public static void resetHorizontalNeedUpdate(){
		for(int i = 0; i < horizontalNeedUpdate.length;i++){
			horizontalNeedUpdate[i] = false;
		}
	}
	public static void resetVerticalNeedUpdate(){
		for(int i = 0; i < verticalNeedUpdate.length;i++){
			verticalNeedUpdate[i] = false;
		}
	}
	/**
	 * 从数据库中获得信息，并加入到缓存中，HashMap
	 *
	 */
	public static void loadPreviewsIntoCache(int pageId , int theme , boolean vetical) {
		// A null query result leaves any existing entry for this key untouched, while an empty
		// list replaces it.
		List<TemplatePreview> tmps = TemplatePreviewUtils.getVisiblePreviewsByOrientation(pageId , theme , vetical);//从数据库中获得信息

		if (tmps != null) {  //判断是否为空，为空则不加入缓存

			int key = getCacheKey(pageId, theme , vetical);
			if (previewCache == null) {
				previewCache = new HashMap<>();
			}
			previewCache.put(key, tmps);
		}
	}

	/**
	 * 添加到缓存
	 *
	 * @param context
	 */
	public static synchronized void reloadAllCache(Context context) {
		// Walks pages 0 to 1, themes 0 to 5 and both orientations, 24 keys in all, then parses
		// style beans for everything cached. This method and fillAllStyleBeans share the class
		// lock.
		previewCache.clear(); //清空原有的缓存
		for (int i = 0; i < 2; i++) {//循环加入
			for (int j = 0; j < 6; j++) {

				for (int k = 0; k < 2; k++) {
					boolean vertical = k == 0;
					loadPreviewsIntoCache(i, j , vertical);//从数据库中获得信息并加入到缓存中
				}
			}

		}
		fillAllStyleBeans(context);
	}

	public static int getCacheKey(int pageId, int theme , boolean vertical) {
		// Example: page 1, theme 3, horizontal gives 10000 + 300 + 1 = 10301. Keys stay distinct
		// while theme is below 100.
		return pageId * 10000 + theme * 100 + (vertical ? 0 : 1);
	}

	/**
	 * 更新
	 *
	 * @param context
	 * @param preview
	 */
	public static void updatePreview(Context context, TemplatePreview preview) {

		// Hidden previews are neither moved nor added.
		if (preview == null || preview.getIsHide()) {
			return;
		}

		// The preview may already sit under a different key, since its key depends on download
		// state, theme and orientation. So the first matching entry in any list is removed before
		// the preview is filed under its current key.
		for (Map.Entry<Integer, List<TemplatePreview>> entry : previewCache.entrySet()) {
			List<TemplatePreview> value = (ArrayList)entry.getValue();
			TemplatePreview tp =  findMatchingPreview(preview, value);
			if(tp!=null){
				logPreviewList(value,"移除之前 ");
				value.remove(tp);
				logPreviewList(value,"移除之后 ");
				PLog.log("time"," 先移除掉 updateUI() id = "+tp.getFile_tracking_id() );
				break;
			}
		}

		int pageId = getPageId(preview);
		int templateType = preview.getTheme();
		boolean isVetical = preview.isVertical();
		int key = getCacheKey(pageId, templateType , isVetical);
		PLog.log("time"," updateUI() id = "+preview.getFile_tracking_id() + " pageId = "+pageId+" theme = "+templateType+" isVertical = "+isVetical+" key= "+ key );

		List<TemplatePreview> list = previewCache.get(key);
		// A missing or empty list is reloaded from the database rather than appended to, and its
		// style beans are parsed. Otherwise the preview is appended and the list is re-sorted by
		// descending order.
		if (list == null  || list.size() <=0 ){
			loadPreviewsIntoCache(pageId , templateType , isVetical);
			list = previewCache.get(key);
			fillStyleBeans(context,list);
			logPreviewList(list , "从数据库中查询 ");
		}
		else if(list !=null && list.size() >0){
			logPreviewList(list,"添加之前 ");
			list.add(preview);
			logPreviewList(list,"添加之后 ");
			Collections.sort(list,new SortTemplatePreviewByOrder());
		}

		// The flag index is the theme, and only vertical page-0 themes below 6 are flagged.
		if (pageId ==  0 && templateType < 6 && isVetical ){
			TemplatePreviewDatas.verticalNeedUpdate[templateType] = true;
			PLog.log("time"," theme= "+templateType + " isVertical ="+isVetical+ "表位需要更新");
		}
		else{
			PLog.log("time"," theme= "+templateType + " isVertical ="+isVetical+ "不需需要");
		}
	}

	static class SortTemplatePreviewByOrder implements Comparator<TemplatePreview>{
		@Override
		public int compare(TemplatePreview lhs, TemplatePreview rhs) {
			return compareByOrder(lhs, rhs);
		}

		public int compareByOrder(TemplatePreview lhs, TemplatePreview rhs) {
			// The arguments are swapped so that larger order values come first; for example,
			// orders 5 and 9 sort as 9, 5.
			return Long.compare(rhs.getOrder().longValue(), lhs.getOrder().longValue());
		}

	}

	/**
	 * Parses style beans for the same 24 keys that reloadAllCache fills. A key absent from the
	 * cache is passed as null and skipped by fillStyleBeans.
	 */
	synchronized public static void fillAllStyleBeans(Context context) {
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 6; j++) {
				for (int k = 0; k < 2; k++) {
					boolean vertical = k == 0;
					int key = getCacheKey(i, j, vertical);

					fillStyleBeans(context,previewCache.get(key));
				}
			}

		}

	}

	public static void fillStyleBeans(Context context,List<TemplatePreview> previewList){
		// A null list is a no-op; each non-null preview's styleBean is overwritten with a fresh
		// parse.
		for (int index = 0; previewList != null && index < previewList.size(); index++) {//遍历添加进Style
			final TemplatePreview tp = previewList.get(index);

			if(tp != null) {
				tp.styleBean = ParseJsonUtils.parseStyleJson(context, tp);
			}

		}
	}

	public static void removePreview(TemplatePreview preview){
		if (preview == null ){
			return;
		}
		int pageId = getPageId(preview);
		int templateType = preview.getTheme();
		boolean isVetical = preview.isVertical();
		int key = getCacheKey(pageId, templateType , isVetical);

		// Tries the preview's current key first, then falls back to scanning every list, removing
		// only the first match found.
		List<TemplatePreview> list = previewCache.get(key);

		TemplatePreview tp =  findMatchingPreview(preview, list);
		if(tp == null){
			for (Map.Entry<Integer, List<TemplatePreview>> entry : previewCache.entrySet()) {
				List<TemplatePreview> value = (ArrayList)entry.getValue();
				tp =  findMatchingPreview(preview, value);
				if(tp !=null) {
					logPreviewList(value,"移除之前 ");
					value.remove(tp);
					logPreviewList(value,"移除之后 ");
					PLog.log("time"," 先移除掉 updateUI() id = "+tp.getFile_tracking_id() );
					break;
				}
			}
		}else{
			list.remove(tp);
		}
	}

	/**
	 * 从缓存中获得对应的模板列表
	 *
	 * @param vertical 是否是竖版
	 * @return List<TemplatePreview>对象
	 */
	public static List<TemplatePreview> getPreviews( int theadType , int templateType , boolean vertical) {
		int key = getCacheKey(theadType , templateType, vertical);
		// Returns null when this key was never loaded.
		return previewCache.get(key);
	}

	public static void setDraftState(TemplatePreview preview , boolean isDraft){
		if(preview == null || preview.getIsHide()){
			return;
		}
		int pageId = getPageId(preview);
		int templateType = preview.getTheme();
		boolean vetical = preview.isVertical();
		int cacheKey = getCacheKey(pageId, templateType , vetical);
		List<TemplatePreview> previewList = previewCache.get(cacheKey);
		// Only the list under the preview's current key is searched, so a preview cached under
		// another key keeps its draft state.
		TemplatePreview p = findMatchingPreview(preview, previewList);
		if (p != null) {
			p.setIsDraft(isDraft);
		}
	}

	public static void logPreviewList(List<TemplatePreview> list , String str){
		// Builds one log line holding the list size and every file tracking id, or a null marker
		// when the list is null.
		String printStr = str +" templatePreviews==null ";

		if(list!=null) {

			printStr = str + "size = " + list.size();
			for (int i =0 ;i<list.size();i++) printStr += " ,"+list.get(i).getFile_tracking_id();
		}
		PLog.log("time","print str = "+printStr);
	}
}
