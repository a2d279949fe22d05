package com.velrivex.common.gaode;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.garnefen.circle.CommunityLayout;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;

/**
 * Adding a location to a post: "no location", the place already chosen, and the place the
 * device's location (AMap) finds; a search bar opens the keyword search.
 */
public class SearchNearPage extends PlaceListPage {

	private AMapLocationClient locationClient;
	private double curLongitude, curLatitude;
	private String curName, curAddress;
	private boolean hasCurrent;

	public SearchNearPage(Context context) {
		super(context, "所在位置");
		TextView search = new TextView(context);
		search.setText("搜索附近位置");
		search.setTextColor(0xff999999);
		search.setBackgroundColor(0xffffffff);
		search.setPadding(Utils.scaleDp(28), Utils.scaleDp(20), Utils.scaleDp(28), Utils.scaleDp(20));
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchKeyWordPage page = (SearchKeyWordPage) PageLoader.createPage(PageLoader.SEARCH_KEYWORD_PAGE_ID, getContext());
				page.setCallBackListener(new GetAddressInfoListener() {
					@Override
					public void onGetAddressInfo(double longitude, double latitude, String name, String address, int type) {
						if (listener != null) listener.onGetAddressInfo(longitude, latitude, name, address, type);
						close();
					}
				});
				CommunityLayout.instance.popupPage(page, 3);
			}
		});
		header.addView(search);
		showPlaces(null);
		locate();
	}

	/** The place chosen before, shown checked. */
	public void setCurPositionInfo(double longitude, double latitude, String name, String address, boolean checked) {
		curLongitude = longitude;
		curLatitude = latitude;
		curName = name;
		curAddress = address;
		hasCurrent = checked;
		showPlaces(null);
	}

	private void showPlaces(AMapLocation found) {
		clearPlaces();
		addRow("不显示位置", null, 0, 0, 0, !hasCurrent);
		if (hasCurrent) {
			addRow(curName, curAddress == null ? "" : curAddress, curLongitude, curLatitude, 0, true);
		}
		if (found != null) {
			String name = notEmpty(found.getPoiName(), notEmpty(found.getAoiName(), found.getStreet()));
			addRow(notEmpty(name, found.getAddress()), found.getAddress(), found.getLongitude(), found.getLatitude(), 0, false);
		} else if (locationClient != null) {
			addNote("正在定位...");
		}
	}

	private static String notEmpty(String s, String other) {
		return s != null && s.length() > 0 ? s : other;
	}

	/** One location fix; without one (no permission, service or network) the note says so. */
	private void locate() {
		try {
			locationClient = new AMapLocationClient(getContext().getApplicationContext());
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setOnceLocation(true);
			locationClient.setLocationOption(option);
			locationClient.setLocationListener(new AMapLocationListener() {
				@Override
				public void onLocationChanged(AMapLocation location) {
					stopLocating();
					if (location != null && location.getErrorCode() == 0) {
						showPlaces(location);
					} else {
						showPlaces(null);
						addNote("无法获取当前位置");
					}
				}
			});
			locationClient.startLocation();
			showPlaces(null);
		} catch (Throwable e) {
			locationClient = null;
			showPlaces(null);
			addNote("无法获取当前位置");
		}
	}

	private void stopLocating() {
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	@Override
	public void onClose() {
		stopLocating();
		super.onClose();
	}
}
