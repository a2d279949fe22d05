/*
 * Performs one-shot location lookups with the AMap client. Each request creates a fresh client,
 * installs a MyLocationListener whose 20-second timeout starts counting at construction, stores
 * the caller's callback and starts locating. The first location callback reports coordinates, city
 * and status to whichever callbacks are set, then stops and destroys the client and cancels the
 * timeout. If no callback arrives within 20 seconds, the timeout reports zero coordinates with
 * STATUS_TIMEOUT.
 */
package com.garnefen.circle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationReader {

    /**
     * A non-zero AMap error code is also passed through as the status, so callers can see values
     * other than these three.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_NO_LOCATION = 1;
    public static final int STATUS_TIMEOUT = 2;
    /**
     * 定位客户端
     */
    private AMapLocationClient locationClient = null;

    /**
     * Both callback fields persist across requests; once both are set, every result is sent to
     * both.
     */
    OnLocationListener locationListener;

    OnLocationListenerVerCity locationListenerVerCity;

    public interface OnLocationListener {
        void onLocated(double longitude, double latitude, int status);
    }


    public interface OnLocationListenerVerCity {
        void onLocated(double longitude, double latitude, String cityName, int status);
    }


    private void initClient(Context context) {
        // 获取定位客户端
        locationClient = new AMapLocationClient(context);
        AMapLocationClientOption locationOption = buildOption();
        locationClient.setLocationOption(locationOption);
        // The 20000 ms timeout is posted when this listener is constructed, so it runs from before
        // startLocation is called.
        locationClient.setLocationListener(new MyLocationListener(20000) {
            @Override
            public void onLocationResult(double longitude, double latitude, String addrStr, int status) {
                if (locationListener != null) {
                    locationListener.onLocated(longitude, latitude, status);
                }
                if (locationListenerVerCity != null) {
                    locationListenerVerCity.onLocated(longitude, latitude, addrStr, status);
                }
            }
        });
    }

    /**
     * 构建定位参数
     */
    private AMapLocationClientOption buildOption() {
        // Asks for a single, most recent high-accuracy fix with address data, which is what
        // supplies the city name in each result.
        AMapLocationClientOption option = new AMapLocationClientOption();
        // 高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 不优先使用GPS
        option.setGpsFirst(false);
        // 网络连接超时时间
        option.setHttpTimeOut(30000);
        // 定位间隔
        option.setInterval(2000);
        // 返回地址信息
        option.setNeedAddress(true);
        // 单次定位
        option.setOnceLocation(true);
        // 获取最近精度最高的一次定位结果
        option.setOnceLocationLatest(true);
        // This setter is static, so the HTTP protocol choice applies to every
        // AMapLocationClientOption, not only this one.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        // 不使用传感器辅助
        option.setSensorEnable(false);
        // 不主动扫描WiFi
        option.setWifiScan(false);
        // 使用定位缓存
        option.setLocationCacheEnable(true);
        return option;
    }

    /**
     * Requires initClient to have created the client; the option is built and applied again before
     * starting.
     */
    private void startLocation() {
        locationClient.setLocationOption(buildOption());
        locationClient.startLocation();
    }

    private void stopLocation() {
        locationClient.stopLocation();
    }

    /**
     * The null check makes a repeated call do nothing once the client is gone.
     */
    private void destroyClient() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * The callback is stored before startLocation so the first result finds it.
     */
    public void requestLocation(Context context, OnLocationListener listener) {
        initClient(context);
        this.locationListener = listener;
        startLocation();
    }

    public void requestLocationVerCity(Context context, OnLocationListenerVerCity listener) {
        initClient(context);
        this.locationListenerVerCity = listener;
        startLocation();
    }

    abstract class MyLocationListener implements AMapLocationListener {
        /**
         * Uses the main looper, so the timeout runs on the main thread whichever thread built the
         * listener.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        public MyLocationListener(int timeout) {
            handler.postDelayed(timeoutTask, timeout);
        }

        /**
         * Reports zero coordinates and an empty city; it does not stop or destroy the client.
         */
        private Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                onLocationResult(0.0d, 0.0d, "", STATUS_TIMEOUT);
            }
        };

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                String addrStr;
                double longitude = 0.0d;
                double latitude = 0.0d;
                int status = STATUS_OK;
                // The city is read even when the error code is non-zero, so an error result may
                // still carry a city name.
                addrStr = location.getCity();

                // 定位成功时取经纬度，否则返回错误码
                if (location.getErrorCode() == 0) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    status = location.getErrorCode();
                }
                onLocationResult(longitude, latitude, addrStr, status);
            } else {
                onLocationResult(0.0d, 0.0d, "", STATUS_NO_LOCATION);
            }
            // Cleanup follows every callback; because the client is destroyed, another lookup
            // needs a new request call.
            stopLocation();
            destroyClient();
            handler.removeCallbacks(timeoutTask);
        }

        public abstract void onLocationResult(double longitude, double latitude, String cityName, int status);
    }
}
