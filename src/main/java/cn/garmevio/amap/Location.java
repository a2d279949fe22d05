/*
 * Wraps an AMap location client and a geofence client behind one object that caches the latest
 * successful fix and reports fence events. The constructor connects the location client to the
 * listener below, and startLocation and stopLocation drive it. Each successful update overwrites
 * the cached coordinate and address fields before LocateCompleteCallback fires. addGeoFence
 * registers geoFenceReceiver and creates the fence client the first time it succeeds, and the
 * receiver forwards matching fence broadcasts to GeoFenceCallback. destroy releases both clients
 * and the receiver and must be the last call, because it clears the context.
 */
package cn.garmevio.amap;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;

/**
 * 地图定位、地理围栏
 */
public class Location {
    /**
     * The fence client's PendingIntent and the receiver's filter both use this action string. If
     * they differed, fence broadcasts would never reach geoFenceReceiver.
     */
    private static final String GEOFENCE_ACTION = "com.location.apis.geofencedemo.broadcast";

    private Context context;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private LocateCompleteCallback locateCallback;

    private String fenceId;
    private GeoFenceCallback geoFenceCallback;
    private PendingIntent geoFencePendingIntent = null;
    private GeoFenceClient geoFenceClient = null;
    private String country = null;
    private String province = null;
    private String city = null;
    private String district = null;
    private String address = null;
    /**
     * Coordinates stay 0 until the first successful fix. Failed fixes leave the last good values
     * in place.
     */
    private double latitude = 0d;
    private double longitude = 0d;


    /**
     * With a null context nothing is created, so locationClient stays null and startLocation,
     * stopLocation and the client block in destroy do nothing. The client gets the application
     * context, while addGeoFence registers the receiver on the context as passed.
     */
    public Location(Context context) {
        if (context != null) {
            this.context = context;
            locationClient = new AMapLocationClient(this.context.getApplicationContext());
            locationOption = createLocationOption();
            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(locationListener);
        }
    }

    /**
     * 创建定位配置参数
     */
    private AMapLocationClientOption createLocationOption() {
        AMapLocationClientOption clientOption = new AMapLocationClientOption();
        // 60000 ms between location requests, that is, one minute.
        clientOption.setInterval(60000);
        return clientOption;
    }

    /**
     * 设置定位回调
     */
    public void setLocateCompleteCallback(LocateCompleteCallback locateCallback) {
        this.locateCallback = locateCallback;
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * 添加地理围栏，围栏通过 geoFenceCallback 接口回调
     *
     * @param fenceId            围栏标识
     * @param centerLatitude     围栏中心点坐标的纬度
     * @param centerLongitude    围栏中心点坐标的经度
     * @param radius             围栏半径，取值范围[100,10000]，超出范围无法添加围栏
     * @param expirationDuration 有效期
     * @param geoFenceCallback   围栏事件回调
     */
    public void addGeoFence(String fenceId, double centerLatitude, double centerLongitude,
                            int radius, int expirationDuration, GeoFenceCallback geoFenceCallback) {
        // Invalid input is dropped silently, with no callback. This covers a null id, a negative
        // latitude or longitude, or a radius outside 100 to 10000, so a radius of 50 or 20000 adds
        // nothing.
        if (fenceId == null || centerLatitude < 0.0 || centerLongitude < 0.0 || radius < 100 || radius > 10000) {
            return;
        }

        // geoFencePendingIntent doubles as the set-up flag. The receiver and fence client are
        // created only on the first accepted call, and destroy reads the same flag to decide
        // whether to unregister.
        if (geoFencePendingIntent == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(GEOFENCE_ACTION);
            // The filter also accepts connectivity broadcasts, which onReceive ignores because it
            // only acts on GEOFENCE_ACTION.
            context.registerReceiver(geoFenceReceiver, filter);
            geoFenceClient = new GeoFenceClient(context.getApplicationContext());
            // Only entry and exit events are requested from the fence client.
            geoFenceClient.setActivateAction(GeoFenceClient.GEOFENCE_IN | GeoFenceClient.GEOFENCE_OUT);
            geoFencePendingIntent = geoFenceClient.createPendingIntent(GEOFENCE_ACTION);
        }

        // Only one fence id and callback are kept, and a later call replaces them. Broadcasts for
        // an earlier fence then fail the id check in onReceive and are dropped.
        this.fenceId = fenceId;
        this.geoFenceCallback = geoFenceCallback;
        // The served SDK's fence client keeps a fence until it is removed, so expirationDuration
        // has no effect; the fence goes in destroy().
        geoFenceClient.addGeoFence(new DPoint(centerLatitude, centerLongitude), radius, this.fenceId);
    }

    /**
     * 获取经度
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * 获取经度，String类型
     */
    public String getLongitudeString() {
        // Concatenation uses Double's default text, so the initial 0 gives "0.0" and 116.4 gives
        // "116.4".
        return longitude + "";
    }

    /**
     * 获取纬度
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * 获取纬度，String类型
     */
    public String getLatitudeString() {
        return latitude + "";
    }

    /**
     * 获取国家
     */
    public String getCountry() {
        return country;
    }

    /**
     * 获取省份
     */
    public String getProvince() {
        return province;
    }

    /**
     * 获取城市
     */
    public String getCity() {
        return city;
    }

    /**
     * 获取城区
     */
    public String getDistrict() {
        return district;
    }

    /**
     * 获取地址描述
     */
    public String getAddress() {
        return address;
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // 广播接收器只在添加围栏时注册
        boolean receiverRegistered = geoFencePendingIntent != null;
        // receiverRegistered is captured before this block because the block clears
        // geoFencePendingIntent. Reading the field afterwards would skip the unregister.
        if (locationClient != null) {
            if (geoFencePendingIntent != null) {
                // The fence is removed before the location client is destroyed below.
                geoFenceClient.removeGeoFence();
                geoFencePendingIntent = null;
            }
            locationClient.stopLocation();
            locationClient.onDestroy();

            locationClient = null;
            locationOption = null;
        }
        if (receiverRegistered) {
            context.unregisterReceiver(geoFenceReceiver);
        }
        locateCallback = null;
        geoFenceCallback = null;
        // After this the instance is finished; create a new Location rather than calling
        // addGeoFence on this one again.
        context = null;
        System.gc();
    }

    /**
     * 定位监听
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // An error code of 0 is the only success case. Any other code, or a null location,
            // reports false and keeps the previous cached fields.
            if (location != null && location.getErrorCode() == 0 /** 返回错误码，定位成功时的错误码为0 */) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                country = location.getCountry();
                province = location.getProvince();
                city = location.getCity();
                district = location.getDistrict();
                address = location.getAddress();

                // All fields are updated before the callback, so getters called inside
                // onLocateComplete see the new fix.
                if (locateCallback != null) {
                    locateCallback.onLocateComplete(true);
                }
            } else {
                if (locateCallback != null) {
                    locateCallback.onLocateComplete(false);
                }
            }
        }
    };

    private BroadcastReceiver geoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null fenceId means no fence has been accepted yet, so such broadcasts are ignored.
            if (fenceId == null || intent == null) {
                return;
            }
            if (intent.getAction().equals(GEOFENCE_ACTION)) {
                Bundle bundle = intent.getExtras();
                // The raw event code is passed on only as a boolean: status 2 becomes true and
                // every other value becomes false.
                int status = bundle.getInt("event");
                String customId = bundle.getString(GeoFence.BUNDLE_KEY_CUSTOMID);
                // Events for any fence id other than the current fenceId are dropped.
                if (customId == null || !customId.equals(fenceId)) {
                    return;
                }
                if (geoFenceCallback != null) {
                    geoFenceCallback.onGeoFenceResult(status == 2);
                }
            }
        }
    };

    /**
     * 地理围栏事件回调
     */
    public interface GeoFenceCallback {
        /**
         * 回调方法
         * @param inFence 围栏事件值是否为 2
         */
        void onGeoFenceResult(boolean inFence);
    }

    /**
     * 位置更新回调
     */
    public interface LocateCompleteCallback {
        /**
         * 回调方法
         * @param succeed true：获取到最新位置信息 false：定位失败
         */
        void onLocateComplete(boolean succeed);
    }



}
