/*
 * Static entry points that send GET or POST requests to the configured endpoint and route results
 * to a ReqListener. Each call checks ApiConfig and connectivity, then builds the parameters
 * through ReqParamHelper. It enqueues a Retrofit call with an ApiCallback and returns the Call, so
 * the caller can cancel it. The overloads without extraParams pass null, and the build helpers
 * expose the same parameter and URL construction without sending anything.
 */
package cn.garmevio.api.jane;

import cn.garmevio.api.jane.listener.ReqCallbackHost;
import cn.garmevio.api.jane.listener.ReqListener;
import cn.garmevio.jane.common.util.NetWorkUtils;

import com.cyretro.beautyinfo.httpprotocol.retrofit.ServiceGenerator;

import java.util.Map;

import retrofit2.Call;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 网络请求构建者
 */
public class ApiReq {
    /**
     * Post 异步请求
     *
     * @param reqRoute    请求路由
     * @param rawParams   请求参数
     * @param reqListener 请求结果监听器
     * @param respClass   返回数据业务对象类型
     */
    public static Call<String> post(String reqRoute,
                                    Map<String, String> rawParams,
                                    ReqListener<? extends BaseRespInfo> reqListener,
                                    Class<? extends BaseRespInfo> respClass) {
        return post(reqRoute, rawParams, null, reqListener, respClass);
    }

    /**
     * Post 异步请求
     *
     * @param reqRoute    请求路由
     * @param rawParams   请求参数
     * @param extraParams 非请求参数
     * @param reqListener 请求结果监听器
     * @param respClass   返回数据业务对象类型
     */
    public static Call<String> post(String reqRoute,
                                    Map<String, String> rawParams,
                                    Map<String, Object> extraParams,
                                    ReqListener<? extends BaseRespInfo> reqListener,
                                    Class<? extends BaseRespInfo> respClass) {
        // Before ApiConfig.init the method returns null without notifying the listener, so callers
        // must handle a null Call.
        if (!ApiConfig.isInitialized()) {
            return null;
        }

        // The host wraps the listener and is handed to ApiCallback, which reports the outcome
        // through it.
        final ReqCallbackHost callbackHost = new ReqCallbackHost<>(reqListener);
        final ApiConfig apiConfig = ApiConfig.getInstance();
        // When offline, the listener gets onNoConnection and no request is created. The returned
        // null looks the same as the uninitialised case.
        if (!NetWorkUtils.isNetworkConnected(apiConfig.getContext())) {
            callbackHost.onNoConnection();
            return null;
        }

        // A service is created on every call with the scalars converter, so the body arrives as a
        // plain String for ApiCallback to parse.
        ApiService service = ServiceGenerator.createService(apiConfig.getBaseUrl(), ApiService.class, ScalarsConverterFactory.create());
        Call<String> call = service.postData(
                apiConfig.getAppUrlName(),
                apiConfig.getInd(),
                reqRoute,
                buildPostParams(rawParams, extraParams)
        );
        // onFinish is invoked here, before enqueue, so the listener receives it ahead of any
        // response or failure callback.
        callbackHost.onFinish();
        call.enqueue(new ApiCallback(callbackHost, respClass));
        return call;
    }

    /**
     * Get 异步请求
     *
     * @param reqRoute    请求路由
     * @param rawParams   请求参数
     * @param reqListener 请求结果监听器
     * @param respClass   返回数据业务对象类型
     */
    public static Call get(String reqRoute,
                           Map<String, String> rawParams,
                           ReqListener<? extends BaseRespInfo> reqListener,
                           Class<? extends BaseRespInfo> respClass) {
        return get(reqRoute, rawParams, null, reqListener, respClass);
    }

    /**
     * Get 异步请求
     *
     * @param reqRoute    请求路由
     * @param rawParams   请求参数
     * @param extraParams 非请求参数
     * @param reqListener 请求结果监听器
     * @param respClass   返回数据业务对象类型
     */
    public static Call get(String reqRoute,
                           Map<String, String> rawParams,
                           Map<String, Object> extraParams,
                           ReqListener<? extends BaseRespInfo> reqListener,
                           Class<? extends BaseRespInfo> respClass) {
        if (!ApiConfig.isInitialized()) {
            return null;
        }

        final ReqCallbackHost callbackHost = new ReqCallbackHost(reqListener);
        final ApiConfig apiConfig = ApiConfig.getInstance();
        if (!NetWorkUtils.isNetworkConnected(apiConfig.getContext())) {
            callbackHost.onNoConnection();
            return null;
        }

        ApiService service = ServiceGenerator.createService(apiConfig.getBaseUrl(), ApiService.class, ScalarsConverterFactory.create());
        Call<String> call = service.getData(
                apiConfig.getAppUrlName(),
                apiConfig.getInd(),
                reqRoute,
                buildGetParams(rawParams, extraParams)
        );
        callbackHost.onFinish();
        call.enqueue(new ApiCallback(callbackHost, respClass));
        return call;
    }

    /**
     * 返回 Post 请求最终组合好的请求参数
     *
     * @param rawParams 请求参数
     */
    public static Map<String, String> buildPostParams(Map<String, String> rawParams, Map<String, Object> extraParams) {
        // isEnc is fixed at 0 and extraParams are merged into the request JSON. Returns null
        // before init.
        return ApiConfig.isInitialized() ? ReqParamHelper.buildParams(ReqParamHelper.HttpMethod.POST, ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getVersion(), 0, rawParams, extraParams) : null;
    }

    /**
     * 返回 Get 请求最终组合好的请求参数
     *
     * @param rawParams 请求参数
     */
    public static Map<String, String> buildGetParams(Map<String, String> rawParams, Map<String, Object> extraParams) {
        // Unlike the POST builder, this does not forward extraParams, so GET requests carry only
        // the header and rawParams, Base64-encoded by ReqParamHelper.
        return ApiConfig.isInitialized() ? ReqParamHelper.buildParams(ReqParamHelper.HttpMethod.GET, ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getVersion(), 0, rawParams) : null;
    }

    /**
     * 返回 Get 请求最终组合好的请求地址
     *
     * @param baseUrl   请求地址
     * @param rawParams 请求参数
     */
    public static String buildGetUrl(String baseUrl, Map<String, String> rawParams) {
        // Before init this returns an empty string rather than null. Otherwise it returns baseUrl
        // plus a URL-encoded req parameter.
        return ApiConfig.isInitialized() ? ReqParamHelper.buildGetUrl(baseUrl, ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getVersion(), 0, rawParams) : "";
    }
}
