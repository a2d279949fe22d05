/*
 * Fetches the switch configuration from its init action, following the same steps as the ad API.
 * It checks the network, picks the host and the beta or prod endpoint method by the debug flag,
 * executes synchronously on the calling thread, and unwraps the data; any failure gives null. The
 * request carries the user id and the channel.
 */
package cn.garmevio.adsense.api;

import cn.garmevio.jane.api.wonderful.info.SwitchBean;
import cn.garmevio.adsense.service.SwitchService;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.Utils;

import com.cyretro.beautyinfo.httpprotocol.BeautyHttpResponse;
import com.cyretro.beautyinfo.httpprotocol.BeautyInfoReqParamsBuilder;
import com.cyretro.beautyinfo.httpprotocol.retrofit.ServiceGenerator;
import com.cyretro.beautyinfo.httpprotocol.retrofit.converter.BeautyInfoConverterFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 描述：接口
 */
public class CommonApi {

    public static SwitchBean getSwitchBean() {
        SwitchBean switchBean = null;
        if (NetWorkUtils.isNetworkAvailable(MainActivity.instance)) {
            SwitchService service = ServiceGenerator.createService(getBaseUrl(), SwitchService.class, BeautyInfoConverterFactory.createDefault());
            Call<BeautyHttpResponse<SwitchBean>> beanCall = null;
            if (Configure.isDebugMode()) {
                beanCall = service.fetchSwitchBeta("switch/init/getdata", buildParams());
            } else {
                beanCall = service.fetchSwitchProd("switch/init/getdata", buildParams());
            }
            Response<BeautyHttpResponse<SwitchBean>> response = null;
            try {
                response = beanCall.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The status must be successful and the body must be non-null before data is read.
            if (response != null && response.isSuccessful()) {
                BeautyHttpResponse<SwitchBean> beautyHttpResponse = response.body();
                switchBean = beautyHttpResponse != null ? beautyHttpResponse.getData() : null;
            }
        }
        return switchBean;
    }

    private static String getBaseUrl() {
        return Configure.isDebugMode() ? "http://tw.ads.example/" : "http://open.ads.example/";
    }

    private static Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // A null uid goes into the map as is, since HashMap permits null values;
        // NewestIReq.getSwitchConfig puts an empty string in that case instead.
        params.put("user_id", Configure.getPocoUid());
        params.put("channel", Utils.getChannel(MainActivity.instance));

        return new BeautyInfoReqParamsBuilder()
                .setAppName(SwitchService.appName)
                .setVersion(SwitchService.osVersion)
                .setParams(params)
                .build();
    }
}
