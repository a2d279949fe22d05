/*
 * Fetches boot ads and lottery ads from the ad platform's list action using blocking Retrofit
 * calls. Each method checks connectivity, builds a service against a host chosen by the debug
 * flag, picks the debug or release endpoint method, executes on the calling thread, and unwraps
 * the data from BeautyHttpResponse. No network, an IOException, an unsuccessful status or an empty
 * body all yield null. Both methods share buildParams, which adds the position code to device
 * parameters from AdSenseParam.
 */
package cn.garmevio.adsense.api;

import cn.garmevio.adsense.service.AdSenceService;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jsonBean.BootAdSenseBean;
import cn.garmevio.jsonBean.HsapLotteryAdSenseBean;

import com.cyretro.beautyinfo.httpprotocol.BeautyHttpResponse;
import com.cyretro.beautyinfo.httpprotocol.BeautyInfoReqParamsBuilder;
import com.cyretro.beautyinfo.httpprotocol.retrofit.ServiceGenerator;
import com.cyretro.beautyinfo.httpprotocol.retrofit.converter.BeautyInfoConverterFactory;

import java.io.IOException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 广告位管理平台api
 */
public class AdSenceApi {
    public static BootAdSenseBean getBootAds(String posCode) {
        BootAdSenseBean data = null;
        if (NetWorkUtils.isNetworkAvailable(MainActivity.instance)) {
            // A new service instance is created on every call.
            AdSenceService service = ServiceGenerator.createService(getBaseUrl(), AdSenceService.class, BeautyInfoConverterFactory.createDefault());
            Call<BeautyHttpResponse<BootAdSenseBean>> call = null;
            if (Configure.isDebugMode()) {
                call = service.fetchBootAdZt("api/tpad/data/list", buildParams(posCode));
            } else {
                call = service.fetchBootAd("api/tpad/data/list", buildParams(posCode));
            }
            Response<BeautyHttpResponse<BootAdSenseBean>> response = null;
            try {
                // An IOException is printed and swallowed, which leaves response null and the
                // result null.
                response = call.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response != null && response.isSuccessful()) {
                BeautyHttpResponse<BootAdSenseBean> beautyHttpResponse = response.body();
                data = beautyHttpResponse != null ? beautyHttpResponse.getData() : null;
            }
        }
        return data;
    }

    /**
     * Synchronized on the class, so lottery requests run one at a time; getBootAds has no lock and
     * can run alongside them.
     */
    public static synchronized HsapLotteryAdSenseBean getHsapLotteryAds(String posCode) {
        HsapLotteryAdSenseBean data = null;
        if (NetWorkUtils.isNetworkAvailable(MainActivity.instance)) {
            AdSenceService service = ServiceGenerator.createService(getBaseUrl(), AdSenceService.class, BeautyInfoConverterFactory.createDefault());
            Call<BeautyHttpResponse<HsapLotteryAdSenseBean>> call = null;
            if (Configure.isDebugMode()) {
                call = service.fetchLotteryAdZt("api/tpad/data/list", buildParams(posCode));
            } else {
                call = service.fetchLotteryAd("api/tpad/data/list", buildParams(posCode));
            }
            Response<BeautyHttpResponse<HsapLotteryAdSenseBean>> response = null;
            try {
                response = call.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response != null && response.isSuccessful()) {
                BeautyHttpResponse<HsapLotteryAdSenseBean> beautyHttpResponse = response.body();
                data = beautyHttpResponse != null ? beautyHttpResponse.getData() : null;
            }
        }
        return data;
    }

    private static String getBaseUrl() {
        return Configure.isDebugMode() ? "http://tw.ads.example/" : "http://union.ads.example/";
    }

    /**
     * Collects device parameters from AdSenseParam, adds the position code, and wraps them with
     * the app name and version. It returns null if AdSenseParam.getParams throws, and that null is
     * then passed to the service call.
     */
    private static Map<String, String> buildParams(String pos) {
        Map<String, String> params;
        Map<String, String> reqParams = null;
        try {
            AdSenseParam adSenseParam = new AdSenseParam();
            params = adSenseParam.getParams(MainActivity.instance);
        } catch (Exception e) {
            return null;
        }
        params.put("pos", pos);

        reqParams = new BeautyInfoReqParamsBuilder()
                .setAppName(AdSenceService.appName)
                .setVersion(AdSenceService.osVersion)
                .setParams(params)
                .build();
        return reqParams;
    }

}
