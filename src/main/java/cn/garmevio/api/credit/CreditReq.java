package cn.garmevio.api.credit;

import com.cyretro.beautyinfo.httpprotocol.retrofit.ServiceGenerator;
import cn.garmevio.jane.JaneApplication;
import cn.garmevio.jane.util.Utils;

import com.blankj.utilcode.util.SPUtils;
import com.cyretro.beautyinfo.httpprotocol.hangzhou.HangzhouHttpResponse;
import com.cyretro.beautyinfo.httpprotocol.hangzhou.HangzhouReqParamsBuilder;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class CreditReq {


    /**
     * The request is fire and forget. Failures and thrown exceptions are ignored, so the stored
     * face_value keeps its previous value.
     */
    public static void requestFaceValue() {
        try {
            ServiceGenerator.createService("http://credit.openapi.example/", Service.class,
                    GsonConverterFactory.create())
                    .unlockMaterial(new HangzhouReqParamsBuilder()
                            .addParam("channel", "jane")
                            .addParam("version", Utils.getVersionName(JaneApplication.getInstance()))
                            .toRequestBody())
                    .enqueue(new Callback<HangzhouHttpResponse<String>>() {
                        @Override
                        public void onResponse(Call<HangzhouHttpResponse<String>> call, Response<HangzhouHttpResponse<String>> response) {
                            if (response.isSuccessful()) {
                                HangzhouHttpResponse<String> response1 = response.body();
                                if (response1 != null) {
                                    // The response data must be a decimal integer string.
                                    try {
                                        SPUtils.getInstance().put("face_value", Integer.parseInt(response1.getData()));
                                    } catch (NumberFormatException e) {
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<HangzhouHttpResponse<String>> call, Throwable t) {

                        }
                    });
        } catch (Exception e) {
        }
    }

    public static int getFaceValue() {
        // This returns 60 until a response has stored a value.
        return SPUtils.getInstance().getInt("face_value", 60);
    }


    /**
     * The body is built by HangzhouReqParamsBuilder with channel and version.
     */
    interface Service {
        @POST("services/credit/inner/unlockMaterialShowCommon")
        Call<HangzhouHttpResponse<String>> unlockMaterial(@Body RequestBody reqBody);
    }
}
