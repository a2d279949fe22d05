/*
 * Retrofit calls that fetch a SwitchBean from a beta or a production PHP entry point under the
 * supplied base URL. The route goes in the r query parameter and the other fields in a map.
 */
package cn.garmevio.adsense.service;

import cn.garmevio.jane.api.wonderful.info.SwitchBean;
import cn.garmevio.api.jane.ApiConfig;
import cn.garmevio.config.Configure;

import com.cyretro.beautyinfo.httpprotocol.BeautyHttpResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface SwitchService {
    String twBaseUrl = "http://tw.service.example/";
    String openBaseUrl = "http://open.service.example/";
    String switchDataPath = "switch/init/getdata";// switch开关接口，路由请放在参数中
    /**
     * Read once at interface initialization, like osVersion, which takes a fixed string in debug
     * mode.
     */
    String appName = ApiConfig.getInstance().getAppName();
    String osVersion = Configure.isDebugMode() ? "88.8.8" : ApiConfig.getInstance().getVersion();

    @GET("beauty/app/api/jane/biz/beta/api/public/index.php")
    Call<BeautyHttpResponse<SwitchBean>> fetchSwitchBeta(@Query("r") String r, @QueryMap Map<String, String> queryParamMap);

    @GET("jane/biz/prod/api/public/index.php")
    Call<BeautyHttpResponse<SwitchBean>> fetchSwitchProd(@Query("r") String r, @QueryMap Map<String, String> queryParamMap);
}
