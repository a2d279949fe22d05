/*
 * Sends GET requests to several backends through Retrofit services, created for each call, that
 * return raw strings. Test hosts and paths are chosen whenever Configure.isDebugMode() is true.
 * request is asynchronous and reports through a ReqCallbackHost. requestAds, requestCommon and
 * requestRedDot instead run the call synchronously on the calling thread and return the response
 * body. The build*Params methods decide which extra fields, such as the device IMEI,
 * NewestReqParamHelper attaches. Every entry point does nothing and returns null until ApiConfig
 * is initialized.
 */
package cn.garmevio.appSets;

import cn.garmevio.api.ApiCallback;
import cn.garmevio.api.jane.ApiConfig;
import cn.garmevio.api.jane.BaseRespInfo;
import cn.garmevio.api.ReqParamHelper;
import cn.garmevio.api.listener.ReqCallbackHost;
import cn.garmevio.api.listener.ReqListener;
import com.velrivex.common.webview.NetWorkHelper;
import com.cyretro.beautyinfo.httpprotocol.retrofit.ServiceGenerator;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import cn.garmevio.config.Configure;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class NewestApiService {

    /**
     * The test host is the same one getOpenBaseUrl returns. In debug mode both families of calls
     * go to one server and differ only by path.
     */
    private static String getZtBaseUrl() {
        String baseUrl = "";
        if (Configure.isDebugMode()) {
            baseUrl = "http://test.api.example/";
        } else {
            baseUrl = "http://zt.api.example/";
        }
        return baseUrl;
    }

    private static String getOpenBaseUrl() {
        String baseUrl = "";
        if (Configure.isDebugMode()) {
            baseUrl = "http://test.api.example/";
        } else {
            baseUrl = "http://open.api.example/";
        }
        return baseUrl;
    }

    /**
     * In debug mode a fixed version string is sent instead of the configured one.
     * buildRedDotParams does not use this method and always sends the configured version.
     */
    private static String getAppVersion() {
        String version = "";
        if (Configure.isDebugMode()) {
            version = "88.8.8";
        } else {
            version = ApiConfig.getInstance().getVersion();
        }
        return version;
    }

    /**
     * The network is checked before any call is created. With no network, onNetworkUnavailable
     * fires and null is returned. Both paths use the zt host: queryZt in debug mode, queryIndex
     * otherwise.
     */
    public static Call request(String methodName, Map<String, String> params, final ReqListener<? extends BaseRespInfo> callback, final Class<? extends BaseRespInfo> clazz) {
        Call call = null;

        if (ApiConfig.isInitialized()) {
            ReqCallbackHost callbackHost = new ReqCallbackHost<>(callback);
            if (NetWorkHelper.isNetworkAvailable(ApiConfig.getInstance().getContext())) {
                CommonService commonApiService = ServiceGenerator.createService(getZtBaseUrl(), CommonService.class, ScalarsConverterFactory.create());

                if (Configure.isDebugMode()) {
                    call = commonApiService.queryZt(methodName, buildBeautyParams(params));
                } else {
                    call = commonApiService.queryIndex(methodName, buildBeautyParams(params));
                }
                callbackHost.onStart();
                call.enqueue(new ApiCallback(callbackHost, clazz));
            } else {
                callbackHost.onNetworkUnavailable();
            }
        }

        return call;

    }

    /**
     * 广告
     */
    public static synchronized String requestAds(Map<String, String> params) {
        // The method is synchronized on the class, so concurrent ad requests run one at a time
        // while the blocking execute completes.
        String data = null;
        if (ApiConfig.isInitialized()) {
            if (NetWorkHelper.isNetworkAvailable(ApiConfig.getInstance().getContext())) {
                // The ads host is fixed and does not follow the debug switch. The version inside
                // the common parameters still does follow it.
                HpAdvService apiService = ServiceGenerator.createService("http://ads.api.example/", HpAdvService.class, ScalarsConverterFactory.create());
                Call<String> call = apiService.getAds(NewestApiService.buildCommonParams(params));
                Response<String> response = null;
                try {
                    // Blocks the calling thread, which on Android must not be the main thread.
                    // Only IOException is caught. A non-2xx response leaves body() null, so
                    // callers get null in that case too.
                    response = call.execute();

                    data = response.body();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * 开机引导页面
     */
    public static String requestCommon(String methodName, Map<String, String> params) {
        // Uses the zt host with queryZt or queryIndex, chosen as in request. The parameters come
        // from buildJaneParams, which attaches the IMEI under the configured app name instead of
        // beauty_business.
        String data = null;
        if (ApiConfig.isInitialized()) {
            if (NetWorkHelper.isNetworkAvailable(ApiConfig.getInstance().getContext())) {
                CommonService commonApiService = ServiceGenerator.createService(getZtBaseUrl(), CommonService.class, ScalarsConverterFactory.create());
                Call<String> call = null;
                if (Configure.isDebugMode()) {
                    call = commonApiService.queryZt(methodName, NewestApiService.buildJaneParams(params));
                } else {
                    call = commonApiService.queryIndex(methodName, NewestApiService.buildJaneParams(params));
                }
                Response<String> response = null;
                try {
                    response = call.execute();

                    data = response.body();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * 简拼红点
     */
    public static String requestRedDot(String methodName) {
        // Takes no caller parameters. The query carries only the method name and the plain fields
        // from buildRedDotParams, and is sent to the open host's prod or beta red-dot path.
        String data = null;
        if (ApiConfig.isInitialized()) {
            if (NetWorkHelper.isNetworkAvailable(ApiConfig.getInstance().getContext())) {
                RedDotService commonApiService = ServiceGenerator.createService(getOpenBaseUrl(), RedDotService.class, ScalarsConverterFactory.create());
                Call<String> call = null;
                if (Configure.isDebugMode()) {
                    call = commonApiService.queryBeta(methodName, NewestApiService.buildRedDotParams());
                } else {
                    call = commonApiService.queryProd(methodName, NewestApiService.buildRedDotParams());
                }

                Response<String> response = null;
                try {
                    response = call.execute();
                    data = response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return data;
    }

    /**
     * Used by request. The app name is beauty_business, and buildParamsWithImei attaches come_from
     * and the IMEI.
     */
    public static Map<String, String> buildBeautyParams(Map<String, String> params) {
        Map<String, String> newParams = null;
        if (ApiConfig.isInitialized()) {
            newParams = NewestReqParamHelper.buildParamsWithImei(ReqParamHelper.HttpMethod.GET, "beauty_business", getAppVersion(), 0, params);
        }
        return newParams;
    }

    /**
     * Used by requestAds. It sends the configured app name with no extra attached fields.
     */
    public static Map<String, String> buildCommonParams(Map<String, String> params) {
        Map<String, String> newParams = null;
        if (ApiConfig.isInitialized()) {
            newParams = NewestReqParamHelper.buildParams(ReqParamHelper.HttpMethod.GET, ApiConfig.getInstance().getAppName(), getAppVersion(), 0, params);
        }
        return newParams;
    }

    public static Map<String, String> buildJaneParams(Map<String, String> params) {
        Map<String, String> newParams = null;
        if (ApiConfig.isInitialized()) {
            newParams = NewestReqParamHelper.buildImeiParams(ReqParamHelper.HttpMethod.GET, ApiConfig.getInstance().getAppName(), getAppVersion(), 0, params);
        }
        return newParams;
    }

    /**
     * Passes an empty map, so only the fields that ReqParamHelper adds itself are sent. The
     * version is the configured one, even in debug mode.
     */
    public static Map<String, String> buildRedDotParams() {
        Map<String, String> newParams = null;
        if (ApiConfig.isInitialized()) {
            newParams = NewestReqParamHelper.buildPlainParams(ReqParamHelper.HttpMethod.GET, ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getVersion(), 0, new HashMap<String, String>());
        }
        return newParams;
    }

    /**
     * The ads endpoint path, resolved against the fixed ads host.
     */
    interface HpAdvService {
        // 请求广告
        @GET("jianpin/get_ads.php")
        Call<String> getAds(@QueryMap Map<String, String> queryMap);
    }

    /**
     * queryZt is chosen in debug mode and queryIndex otherwise. Both take the API method as the r
     * query parameter.
     */
    interface CommonService {
        // 请求app外层用的通用数据接口（测试环境）
        @GET("zt/web/index.php")
        Call<String> queryZt(@Query("r") String method, @QueryMap Map<String, String> queryMap);

        // 请求app外层用的通用数据接口（正式环境）
        @GET("index.php")
        Call<String> queryIndex(@Query("r") String method, @QueryMap Map<String, String> queryMap);
    }

    /**
     * Used with the open host. queryBeta serves debug mode and queryProd serves everything else.
     */
    interface RedDotService {
        // 请求红点数据正式接口
        @GET("jane/biz/prod/api/public/index.php")
        Call<String> queryProd(@Query("r") String method, @QueryMap Map<String, String> queryMap);

        // 请求红点数据测试接口
        @GET("beauty/app/api/jane/biz/beta/api/public/index.php")
        Call<String> queryBeta(@Query("r") String method, @QueryMap Map<String, String> queryMap);
    }
}
