/*
 * Builds and sends GET requests to a template-preview backend through a Retrofit service that
 * returns raw strings. The static useTestServer switch picks both the host and whether the beta or
 * prod endpoint path is used, so the two always change together. request enqueues the call and
 * reports through a ReqCallbackHost, while requestString only builds the call for the caller to
 * run. Both wrap the caller's parameters with buildParams and return null until ApiConfig is
 * initialized.
 */
package cn.garmevio.api.templatepriview;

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
import cn.garmevio.jane.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 模板预览
 */

public class TemplatePreviewApiService {
    /**
     * This field is public and mutable. Changing it affects every later request, because
     * getBaseUrl and the endpoint choice both read it at call time.
     */
    public static boolean useTestServer = false;
    /**
     * Set once, when the class is initialized, from the debug setting. Callers send it as a query
     * flag.
     */
    public static boolean isBeta = Configure.isDebugMode();


    private static String getBaseUrl() {
        String baseUrl = "";
        if (useTestServer) {
            baseUrl = "http://test.api.example/";
        } else {
            baseUrl = "http://open.api.example/";
        }
        return baseUrl;
    }

    private static ApiService getApiService() {
        // getApiService is called for each request, so the current base URL is read again every
        // time.
        return ServiceGenerator.createService(getBaseUrl(), ApiService.class, ScalarsConverterFactory.create());
    }

    public interface ApiService {
        // 请求数据正式接口
        @GET("app_source/biz/prod/api/public/index.php")
        Call<String> queryProd(@Query("r") String method, @QueryMap Map<String, String> queryMap);

        // 请求数据测试接口
        @GET("beauty/app/api/app_source/biz/beta/api/public/index.php")
        Call<String> queryBeta(@Query("r") String method, @QueryMap Map<String, String> queryMap);
    }

    /**
     * The call is created before the network check. With no network, the listener gets
     * onNetworkUnavailable and a call that was never enqueued is still returned. onStart fires
     * only when the call is actually enqueued.
     */
    public static Call request(String methodName, Map<String, String> params, final ReqListener<? extends BaseRespInfo> callback, final Class<? extends BaseRespInfo> clazz) {
        Call call = null;
        if (ApiConfig.isInitialized()) {
            ReqCallbackHost callbackHost = new ReqCallbackHost<>(callback);

            ApiService apiService = getApiService();

            if (useTestServer) {
                call = apiService.queryBeta(methodName, buildParams(params));
            } else {
                call = apiService.queryProd(methodName, buildParams(params));
            }

            if (!NetWorkHelper.isNetworkAvailable(MainActivity.instance)) {
                callbackHost.onNetworkUnavailable();
            } else {
                callbackHost.onStart();
                call.enqueue(new ApiCallback(callbackHost, clazz));
            }
        }
        return call;
    }

    /**
     * Returns the call without running it. The caller must execute or enqueue it, and must handle
     * null when ApiConfig is not initialized.
     */
    public static Call<String> requestString(String methodName, Map<String, String> params) {
        Call<String> call = null;
        if (ApiConfig.isInitialized()) {
            ApiService apiService = getApiService();

            if (useTestServer) {
                call = apiService.queryBeta(methodName, buildParams(params));
            } else {
                call = apiService.queryProd(methodName, buildParams(params));
            }
        }
        return call;
    }

    /**
     * Attaches a come_from JSON object holding a fixed app name, version and project name.
     * ReqParamHelper then builds the final map under app name material_platform_android, version
     * 2.0.0 and channel 0. Returns null before ApiConfig is initialized.
     */
    public static Map<String, String> buildParams(Map<String, String> params) {
        Map<String, String> newParams = null;
        if (ApiConfig.isInitialized()) {
            Map<String, String> comeFromMap = new HashMap<>();
            comeFromMap.put("app_name", "jianpin_app_android");
            comeFromMap.put("version", "2.6.0");
            comeFromMap.put("project_name", "jianpin");

            Map<String, Object> attachMap = new HashMap<>();
            attachMap.put("come_from", new JSONObject(comeFromMap));

            newParams = ReqParamHelper.buildParams(ReqParamHelper.HttpMethod.GET, "material_platform_android", "2.0.0", 0, params, attachMap);
        }
        return newParams;
    }
}
