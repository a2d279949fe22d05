/*
 * Sends and checks SMS verification codes by posting zone, phone and code type through ApiReq.
 * Each method returns the retrofit Call that ApiReq.post gives back, so a caller can cancel or
 * inspect the request.
 */
package cn.garmevio.api.jane.req;

import cn.garmevio.api.jane.ApiReq;
import cn.garmevio.api.jane.entity.VerifyCodeInfo;
import cn.garmevio.api.jane.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 发送短信验证码请求
 */
public class VerifyCodeReq {
    /**
     * 验证码类型
     */
    public enum VCodeType {
        /**
         * 注册登录验证码
         */
        REGISTER("register"),
        /**
         * 绑定手机的验证码
         */
        BIND_MOBILE("bind_mobile"),
        /**
         * 找回密码的验证码
         */
        FIND("find");

        /**
         * The string sent as the type parameter; it is package-visible so the request methods read
         * it directly, for example BIND_MOBILE sends bind_mobile.
         */
        String type;

        VCodeType(String type) {
            this.type = type;
        }
    }

    public interface VerifyCodeUri {
        /**
         * 发送短信
         */
        String sendSmsVerifyCodeUri = "MessageVerify/SendSmsVerifyCode";
        /**
         * 验证短信验证码
         */
        String checkSmsVerifyCodeUri = "MessageVerify/CheckSmsVerifyCode";
    }

    /**
     * 调用发送短信接口
     *
     * @param zoneNum  国家码
     * @param phoneNum 手机号码
     * @param type     验证码类型:(注册登录|绑定手机|找回密码)
     * @param listener 结果回调
     * @return 返回请求对象
     */
    public static Call<String> sendSmsVerifyCode(String zoneNum, String phoneNum, VCodeType type, final ReqListener<VerifyCodeInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("zone_num", zoneNum);
        params.put("phone", phoneNum);
        // A null type throws NullPointerException here, before any request is made.
        params.put("type", type.type);
        return ApiReq.post(VerifyCodeUri.sendSmsVerifyCodeUri, params, listener, VerifyCodeInfo.class);

    }

    /**
     * 调用验证手机短信接口
     *
     * @param zoneNum    国家码
     * @param phoneNum   手机号码
     * @param verifyCode 验证码
     * @param type       验证码类型:(注册登录|绑定手机|找回密码)
     * @param listener   结果回调
     * @return 返回请求对象
     */
    public static Call<String> checkSmsVerifyCode(String zoneNum, String phoneNum, String verifyCode, VCodeType type, final ReqListener<VerifyCodeInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("zone_num", zoneNum);
        params.put("phone", phoneNum);
        // The check request carries the same zone_num, phone and type keys as the send request,
        // plus verify_code.
        params.put("verify_code", verifyCode);
        params.put("type", type.type);
        return ApiReq.post(VerifyCodeUri.checkSmsVerifyCodeUri, params, listener, VerifyCodeInfo.class);
    }


}
