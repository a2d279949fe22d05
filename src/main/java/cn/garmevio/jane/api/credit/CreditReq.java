/*
 * Fetches two face-value scores, template and topic, from a credit service and caches them as
 * integers through SPUtils. fetchFaceValue posts the channel, the requested types and the app
 * version, then handles the response asynchronously. It writes both keys only when both strings
 * parse. The two getters read the cache synchronously and never start a request. They return the
 * default of 60 until a fetch has succeeded, and they keep returning the last stored values when
 * later fetches fail.
 */
package cn.garmevio.jane.api.credit;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.JaneApplication;
import cn.garmevio.jane.util.Utils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.cyretro.beautyinfo.httpprotocol.hangzhou.HangzhouHttpResponse;
import com.cyretro.beautyinfo.httpprotocol.hangzhou.HangzhouReqParamsBuilder;
import com.cyretro.beautyinfo.httpprotocol.retrofit.ServiceGenerator;

import okhttp3.RequestBody;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class CreditReq {

    /**
     * Fallback returned by both getters when nothing is cached yet, for example before the first
     * successful fetch.
     */
    private static final int DEFAULT_FACE_VALUE = 60;
    private static final String TEMPLATE_FACE_VALUE_KEY = "template_face_value";
    private static final String SPECIAL_SUBJECT_FACE_VALUE_KEY = "special_subject_face_value";

    private static final String PROD_BASE_URL = "http://credit.openapi.service.example/";
    private static final String TEST_BASE_URL = "http://203.0.113.10:22001/";

    /**
     * 获取基础请求路径
     */
    private static String getBaseUrl() {
        // Checked each time a call is created, so the host follows the current debug setting
        // rather than one fixed at startup.
        return Configure.isDebugMode() ? TEST_BASE_URL : PROD_BASE_URL;
    }

    /**
     * 创建模板颜值和专题颜值请求
     */
    private static Call<HangzhouHttpResponse<CreditFaceValue>> createFaceValueCall()
            throws JSONException {
        final String channel = "jane";
        // Asks for both values in one request; the response fills the template and topic fields of
        // CreditFaceValue.
        final String types = "template,topic";
        final String version = Utils.getAppVersionName(JaneApplication.getContext());
        RequestBody requestBody = new HangzhouReqParamsBuilder()
                .addParam("channel", channel)
                .addParam("types", types)
                .addParam("version", version)
                .toRequestBody();
        // A Retrofit service is created for every call through ServiceGenerator with a Gson
        // converter, which maps the body onto HangzhouHttpResponse<CreditFaceValue>.
        return ServiceGenerator.createService(getBaseUrl(), Service.class, GsonConverterFactory.create()).requestFaceValue(requestBody);
    }

    /**
     * 请求模板颜值和专题颜值
     */
    public static void fetchFaceValue() {
        try {
            createFaceValueCall().enqueue(new Callback<HangzhouHttpResponse<CreditFaceValue>>() {
                @Override
                public void onResponse(Call<HangzhouHttpResponse<CreditFaceValue>> call, Response<HangzhouHttpResponse<CreditFaceValue>> response) {
                    // A non-2xx response, an empty body or missing data all leave the cache
                    // untouched.
                    if (response.isSuccessful()) {
                        HangzhouHttpResponse<CreditFaceValue> creditFaceValue = response.body();
                        if (creditFaceValue != null) {
                            CreditFaceValue data = creditFaceValue.getData();
                            if (data != null) {
                                try {
                                    // Both strings are parsed before either is stored. With
                                    // template "80" and topic "x", the second parseInt throws and
                                    // neither key is written, so the cache always holds a pair
                                    // from the same response. A null string also throws
                                    // NumberFormatException.
                                    int templateFaceValue = Integer.parseInt(data.getTemplate());
                                    int specialSubjectFaceValue = Integer.parseInt(data.getTopic());
                                    LogUtils.d("Credit of face value >>> template = " + templateFaceValue + ", specialSubject = " + specialSubjectFaceValue);
                                    SPUtils.getInstance().put(TEMPLATE_FACE_VALUE_KEY, templateFaceValue);
                                    SPUtils.getInstance().put(SPECIAL_SUBJECT_FACE_VALUE_KEY, specialSubjectFaceValue);
                                } catch (Exception e) {
                                    // 解析失败时保留已缓存的颜值
                                }
                            }
                        }
                    }
                }

                // Transport failures are ignored, so the getters keep serving cached or default
                // values.
                @Override
                public void onFailure(Call<HangzhouHttpResponse<CreditFaceValue>> call, Throwable t) {
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * 获取模板颜值分数
     */
    public static int getTemplateFaceValue() {
        return SPUtils.getInstance().getInt(TEMPLATE_FACE_VALUE_KEY, DEFAULT_FACE_VALUE);
    }

    /**
     * 获取专题颜值分数
     */
    public static int getSpecialSubjectFaceValue() {
        return SPUtils.getInstance().getInt(SPECIAL_SUBJECT_FACE_VALUE_KEY, DEFAULT_FACE_VALUE);
    }

    interface Service {

        @POST("services/credit/inner/unlockMaterialCreditValue")
        Call<HangzhouHttpResponse<CreditFaceValue>> requestFaceValue(@Body RequestBody body);

    }

}
