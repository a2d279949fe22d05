/*
 * Retrofit declarations for fetching boot-screen and lottery ad data, each wrapped in
 * BeautyHttpResponse. Each ad type has one call on the base URL itself and one on
 * zt/web/index.php. The route always travels in the r query parameter and the remaining fields in
 * a map.
 */
package cn.garmevio.adsense.service;

import cn.garmevio.api.jane.ApiConfig;
import cn.garmevio.config.Configure;
import cn.garmevio.jsonBean.BootAdSenseBean;
import cn.garmevio.jsonBean.HsapLotteryAdSenseBean;

import com.cyretro.beautyinfo.httpprotocol.BeautyHttpResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface AdSenceService {
    String twBaseUrl = "http://tw.service.example/";
    String unionBaseUrl = "http://union.service.example/";
    String dataListPath = "api/tpad/data/list";// 广告Path,路由请放在参数中
    /**
     * These are read once, when the interface is initialized, so ApiConfig must be ready by then.
     * In debug mode osVersion is a fixed string instead of the real version.
     */
    String appName = ApiConfig.getInstance().getAppName();
    String osVersion = Configure.isDebugMode() ? "88.8.8" : ApiConfig.getInstance().getVersion();

    @GET(".")
    Call<BeautyHttpResponse<BootAdSenseBean>> fetchBootAd(@Query("r") String r, @QueryMap Map<String, String> queryParamMap);

    @GET("zt/web/index.php")
    Call<BeautyHttpResponse<BootAdSenseBean>> fetchBootAdZt(@Query("r") String r, @QueryMap Map<String, String> queryParamMap);

    @GET(".")
    Call<BeautyHttpResponse<HsapLotteryAdSenseBean>> fetchLotteryAd(@Query("r") String r, @QueryMap Map<String, String> queryParamMap);

    @GET("zt/web/index.php")
    Call<BeautyHttpResponse<HsapLotteryAdSenseBean>> fetchLotteryAdZt(@Query("r") String r, @QueryMap Map<String, String> queryParamMap);

}
