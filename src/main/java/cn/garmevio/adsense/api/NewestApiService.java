/*
 * Provides the lower-level request layer behind NewestIReq. Both fetch paths require ApiConfig to
 * be initialized and the network to be available, sign the parameters through NewestReqParamHelper
 * with the app name and the getDeviceId value, and choose host and path by the debug flag. The
 * scalars converter delivers the body as a raw String. fetchRaw returns that text unchanged, while
 * fetchData extracts the ret data with BeautyInfoRespHelper and parses it with Gson into the
 * requested class. Every failure gives null.
 */
package cn.garmevio.adsense.api;

import cn.garmevio.api.jane.ApiConfig;
import cn.garmevio.api.jane.ReqParamHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jsonBean.RetDataUnificationI;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyretro.beautyinfo.httpprotocol.BeautyInfoRespHelper;
import com.cyretro.beautyinfo.httpprotocol.retrofit.ServiceGenerator;

import java.io.IOException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 接口请求
 */
class NewestApiService {

    private static final String TW_HOST = "http://tw.ads.example/";
    private static final String OPEN_HOST = "http://open.ads.example/";
    private static final String UNION_HOST = "http://union.ads.example/";

    private static String getOpenHost() {
        return Configure.isDebugMode() ? TW_HOST : OPEN_HOST;
    }

    private static String getUnionHost() {
        return Configure.isDebugMode() ? TW_HOST : UNION_HOST;
    }

    /**
     * Debug mode uses a fixed value here instead of the ApiConfig version.
     */
    private static String getDeviceId() {
        return Configure.isDebugMode() ? "88.8.8" : ApiConfig.getInstance().getVersion();
    }

    /**
     * Returns null when ApiConfig is not initialized. Both fetch methods check that first, so on
     * their paths this signs normally.
     */
    private static Map<String, String> signRedDotParams(Map<String, String> params) {
        return ApiConfig.isInitialized() ? NewestReqParamHelper.buildPlainParams(ReqParamHelper.HttpMethod.GET, ApiConfig.getInstance().getAppName(), getDeviceId(), 0, params) : null;
    }

    private static Map<String, String> signParams(Map<String, String> params) {
        return ApiConfig.isInitialized() ? NewestReqParamHelper.buildParams(ReqParamHelper.HttpMethod.GET, ApiConfig.getInstance().getAppName(), getDeviceId(), 0, params) : null;
    }

    // 同步请求
    private static synchronized <T extends RetDataUnificationI> T parseResponse(Call<String> service, Class<T> classType) {
        String respBean = null;
        try {
            Response<String> response = service.execute();
            // Retrofit gives a null body for non-2xx responses, which leads to a null result.
            respBean = response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String json = null;
        T result = null;
        if (respBean != null) {
            json = BeautyInfoRespHelper.getRetData(respBean);

            Gson gson = new Gson();
            try {
                // Malformed JSON is ignored and the result stays null.
                result = gson.fromJson(json, classType);
            } catch (JsonSyntaxException e) {
                //ignore
            }
        }
        return result;
    }

    /**
     * Returns the response body text unparsed. Unlike fetchData it is not synchronized, so raw
     * requests can run in parallel.
     */
    static String fetchRaw(String action, Map<String, String> params) {
        if (!ApiConfig.isInitialized() || !NetWorkUtils.isNetworkAvailable(ApiConfig.getInstance().getContext())) {
            return null;
        }
        RedDotService service = ServiceGenerator.createService(getOpenHost(), RedDotService.class, ScalarsConverterFactory.create());
        Call<String> call;
        if (Configure.isDebugMode()) {
            call = service.queryBeta(action, signRedDotParams(params));
        } else {
            call = service.queryProd(action, signRedDotParams(params));
        }
        try {
            // Any exception during execution, not only an IOException, is printed and turned into
            // null.
            return call.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取广告位数据
     *
     * @param action    接口地址
     * @param params    请求参数
     * @param classType 形参类型bean class
     */
    static synchronized <T extends RetDataUnificationI> T fetchData(String action, Map<String, String> params, Class<T> classType) {
        if (!ApiConfig.isInitialized() || !NetWorkUtils.isNetworkAvailable(ApiConfig.getInstance().getContext())) {
            return null;
        }
        AdSenceService service = ServiceGenerator.createService(getUnionHost(), AdSenceService.class, ScalarsConverterFactory.create());
        Call<String> respCall = null;
        if (Configure.isDebugMode()) {
            respCall = service.queryZt(action, signParams(params));
        } else {
            respCall = service.queryRoot(action, signParams(params));
        }
        return parseResponse(respCall, classType);
    }

    /**
     * Paths are relative to the open host; the action goes in the "r" query parameter, and the
     * signed parameters follow as further query parameters.
     */
    interface RedDotService {
        @GET("jane/biz/prod/api/public/index.php")
        Call<String> queryProd(@Query("r") String action, @QueryMap Map<String, String> params);

        @GET("beauty/app/api/jane/biz/beta/api/public/index.php")
        Call<String> queryBeta(@Query("r") String action, @QueryMap Map<String, String> params);
    }

    interface AdSenceService {
        /**
         * "." resolves to the base URL itself, so release requests hit the union host root.
         */
        @GET(".")
        Call<String> queryRoot(@Query("r") String action, @QueryMap Map<String, String> params);

        @GET("zt/web/index.php")
        Call<String> queryZt(@Query("r") String action, @QueryMap Map<String, String> params);
    }
}
