package com.elnenor.janelogin;

import android.content.Context;

import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

import org.json.JSONObject;

/**
 * 登录模块通过 EventBus 发出的事件。requestCode 见 EventCode：16 登录，32/33 第三方登录的请求与结果，
 * 48/49 上传图片的请求与结果，64 绑定手机，112 退出登录；resultCode 1048575 为成功，-1 为失败。
 */
public class EventMessage {

    /** 登录、注册或第三方登录成功，带上账号的授权信息 */
    public static class JaneLoginEvent extends BaseEvent {
        public enum Type {
            LOGIN,
            REGISTER,
            THIRD_LOGIN
        }

        private Type mType;
        private String userId;
        private String accessToken;
        private String refreshToken;
        private String expireTime;
        private String areaCodeNum;
        private String phone;

        public JaneLoginEvent(int requestCode) {
            super(requestCode);
        }

        /**
         * @param accessInfo 接口返回的授权信息（userId、accessToken、refreshToken、expireTime）
         */
        public void setValue(JSONObject accessInfo, String areaCodeNum, String countryName, String phone, String password) {
            if (accessInfo != null) {
                userId = accessInfo.optString("userId");
                accessToken = accessInfo.optString("accessToken");
                refreshToken = accessInfo.optString("refreshToken");
                expireTime = accessInfo.optString("expireTime");
            }
            this.areaCodeNum = areaCodeNum;
            this.phone = phone;
        }

        public Type getmType() {
            return mType;
        }

        public void setmType(Type type) {
            mType = type;
        }

        public String getUserId() {
            return userId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public String getAreaCodeNum() {
            return areaCodeNum;
        }

        public String getPhone() {
            return phone;
        }
    }

    /** 第三方登录：请求（32）由登录页发出，结果（33）由授权页发回 */
    public static class ThirdLoginEvent extends BaseEvent {
        public enum Type {
            WECHAT,
            SINA
        }

        private Type mType;
        /** 发起登录的页面；事件经 Intent 传递时不随之序列化 */
        private transient Context mContext;
        private String failMsg;
        private String accessToken;
        private String refreshToken;
        private String expiresIn;
        private String openid;
        private String unionid;

        public ThirdLoginEvent(int requestCode) {
            super(requestCode);
        }

        public ThirdLoginEvent(int requestCode, int resultCode) {
            super(requestCode, resultCode);
        }

        public Type getmType() {
            return mType;
        }

        public void setmType(Type type) {
            mType = type;
        }

        public Context getmContext() {
            return mContext;
        }

        public void setmContext(Context context) {
            mContext = context;
        }

        public String getFailMsg() {
            return failMsg;
        }

        public void setFailMsg(String failMsg) {
            this.failMsg = failMsg;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public String getExpiresIn() {
            return expiresIn;
        }

        public void setExpiresIn(String expiresIn) {
            this.expiresIn = expiresIn;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getUnionid() {
            return unionid;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
        }
    }

    /** 绑定手机成功 */
    public static class JaneBindEvent extends BaseEvent {
        private String phone;

        public JaneBindEvent(int requestCode) {
            super(requestCode);
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    /** 上传图片：请求（48）带上账号与图片路径，结果（49）带回图片地址 */
    public static class UploadImgEvent extends BaseEvent {
        private String userId;
        private String accessToken;
        private String imgPath;
        private String imgUrl;

        public UploadImgEvent(int requestCode) {
            super(requestCode);
        }

        public UploadImgEvent(int requestCode, int resultCode) {
            super(requestCode, resultCode);
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getImgPath() {
            return imgPath;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    /** 退出登录 */
    public static class JaneLogoutEvent extends BaseEvent {
        public JaneLogoutEvent(int requestCode) {
            super(requestCode);
        }
    }
}
