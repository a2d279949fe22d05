/*
 * Holds one home-page template slot: the id, cover path and download URL from ResBase, plus tags,
 * styles, ad settings and the show/click monitor lists. HomeResManager builds these objects from
 * built-in entries and from server sort data, then reads their id and path.
 */
package cn.garmevio.resource;

import java.util.List;

public class HomeRes extends ResBase {
	private static final String TAG = HomeRes.class.getName();
	private List<String> tags;
	private List<String> styles;
	private String thumb;
	private boolean isAdv;
	private String adBanner;
	private String adShow;
	private boolean hidePreItem;
	//是否需要下载
	private boolean needDownload;
	//标记新模板
	private boolean isNew;
	//广告位与监测地址
	private String adLevel;
	private List<String> showMonitor;
	private List<String> clickMonitor;

	public HomeRes() {
	}

	/**
	 * Sets the inherited id and cover path directly. Built-in slots pass an image path relative to
	 * the assets folder here.
	 */
	public HomeRes(String resId, Object path) {
		this.resId = resId;
		this.path = path;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public List<String> getStyles() {
		return styles;
	}

	public void setStyles(List<String> styles) {
		this.styles = styles;
	}

	public boolean isAdv() {
		return isAdv;
	}

	public void setAdv(boolean adv) {
		isAdv = adv;
	}

	public void setAdBanner(String adBanner) {
		this.adBanner = adBanner;
	}

	public void setAdShow(String adShow) {
		this.adShow = adShow;
	}

	public void setHidePreItem(boolean hidePreItem) {
		this.hidePreItem = hidePreItem;
	}

	public void setAdLevel(String adLevel) {
		this.adLevel = adLevel;
	}

	public List<String> getShowMonitor() {
		return showMonitor;
	}

	public void setShowMonitor(List<String> showMonitor) {
		this.showMonitor = showMonitor;
	}

	public List<String> getClickMonitor() {
		return clickMonitor;
	}

	public void setClickMonitor(List<String> clickMonitor) {
		this.clickMonitor = clickMonitor;
	}

	@Override
	public String toString() {
		// Appends this class's scalar fields to the ResBase text; tags, styles, adLevel and the
		// monitor lists are left out.
		return super.toString() + " thumb='" + thumb + "', isAdv=" + isAdv + ", adBanner='" + adBanner + "', adShow='" + adShow + "', hidePreItem=" + hidePreItem + ", needDownload=" + needDownload + ", isNew=" + isNew;
	}
}
