/*
 * Models a user profile and converts it to and from the JSON response format. decodeUserInfo
 * checks that the outer code is 200 and copies the result code, message and notice from data. When
 * ret_code is 0 it reads ret_data: the identity and contact keys are required, the birthday parts,
 * location and user space are kept only when non-empty, and free_credit and reg_time are optional.
 * encodeUserInfo builds the same envelope with code 200, so its output has the shape
 * decodeUserInfo reads. Any parse failure gives null.
 */
package cn.garmevio.api.jane.login.entity;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 用户信息model 网络请求响应的结果
 */
public class UserInfo extends LoginInfo {
    /**
     * Keys of ret_data. REG_TIME is read by decodeUserInfo but not written by
     * encodeUserInfo.
     */
    public static final class UserEntry {
        public static final String CODE = "ret_code";
        public static final String MSG = "ret_msg";
        public static final String NOTICE = "ret_notice";
        public static final String USER_ID = "user_id";
        public static final String NICK_NAME = "nickname";
        public static final String AVATAR_URL = "user_icon";
        public static final String SEX = "sex";
        public static final String ZONE_NUM = "zone_num";
        public static final String PHONE = "mobile";
        public static final String INTRODUCE = "signature";
        public static final String BIRTHDAY_YEAR = "birthday_year";
        public static final String BIRTHDAY_MONTH = "birthday_month";
        public static final String BIRTHDAY_DAY = "birthday_day";
        public static final String LOCATION_ID = "location_id";
        public static final String CREDIT = "free_credit";

        /**
         * decodeUserInfo requires user_space but treats reg_time as optional.
         */
        public static final String USER_SPACE = "user_space";
        public static final String REG_TIME = "reg_time";
    }
    /**
     * 用户头像路径
     */
    public String mAvatarUrl;

    /**
     * nickName名称
     */
    public String mNickName;

    /**
     * 性别
     */
    public String mSex;

    /**
     * 手机区号
     */
    public String mZoneNum;

    /**
     * 手机号
     */
    public String mPhone;

    /**
     * 个性签名
     */
    public String mIntroduce;

    /**
     * 出生年
     */
    public String mBirthdayYear;

    /**
     * 出生月
     */
    public String mBirthdayMonth;

    /**
     * 出生日
     */
    public String mBirthdayDay;

    /**
     * 出生日 格式：年-月-日
     */
    public String mBirthday;

    /**
     * 地区 id
     */
    public String mLocationId;

    /**
     * 用户空间
     */
    public String mUserSpace;

    /**
     * 积分
     */
    public String mCredit;

    /**
     * Set only when reg_time is present and non-empty; otherwise it stays null.
     */
    public String mRegTime;

    /**
     * Prints the profile fields and the base result fields. mBirthday, mUserSpace and the
     * inherited token fields are not printed.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ", mAvatarUrl='" + mAvatarUrl + '\'' +
                ", mUserId='" + mUserId + '\'' +
                ", mNickName='" + mNickName + '\'' +
                ", mSex='" + mSex + '\'' +
                ", mZoneNum='" + mZoneNum + '\'' +
                ", mPhone='" + mPhone + '\'' +
                ", mIntroduce='" + mIntroduce + '\'' +
                ", mBirthdayYear=" + mBirthdayYear +
                ", mBirthdayMonth=" + mBirthdayMonth +
                ", mBirthdayDay=" + mBirthdayDay +
                ", mLocationId=" + mLocationId +
                ", mCredit=" + mCredit +
                ", mRegTime=" + mRegTime +
                '}';
    }

    /**
     * 解析网络请求成功后的json，转化为对应的Object
     */
    public static UserInfo decodeUserInfo(String src) {
        // Returns null on malformed JSON or on any missing required key, because every exception
        // is caught below.
        UserInfo out = null;
        try {
            JSONObject json = new JSONObject(src);
            int code = json.getInt("code");
            if (code == 200) {
                json = json.getJSONObject("data");

                out = new UserInfo();
                // mCode becomes the inner ret_code, so 0 signals success here, not 200.
                code = json.getInt(UserEntry.CODE);
                out.mCode = code;
                out.mMsg = json.getString(UserEntry.MSG);
                out.mNotice = json.getString(UserEntry.NOTICE);
                // The profile is filled only when ret_code is 0 and ret_data is present. Otherwise
                // the result carries just the code, message and notice.
                if (code == 0 && json.has("ret_data")) {
                    json = json.getJSONObject("ret_data");
                    // These seven keys are required. If one is missing, the call throws and the
                    // method returns null rather than a partial profile.
                    out.mUserId = json.getString(UserEntry.USER_ID);
                    out.mNickName = json.getString(UserEntry.NICK_NAME);
                    out.mAvatarUrl = json.getString(UserEntry.AVATAR_URL);
                    out.mSex = json.getString(UserEntry.SEX);
                    out.mPhone = json.getString(UserEntry.PHONE);
                    out.mZoneNum = json.getString(UserEntry.ZONE_NUM);
                    out.mIntroduce = json.getString(UserEntry.INTRODUCE);

                    String birthdayYear = json.getString(UserEntry.BIRTHDAY_YEAR);
                    // An empty string leaves the field null, so to callers an absent part and a
                    // blank part look the same.
                    if (birthdayYear != null && birthdayYear.length() > 0) {
                        out.mBirthdayYear = birthdayYear;
                    }

                    String birthdayMonth = json.getString(UserEntry.BIRTHDAY_MONTH);
                    if (birthdayMonth != null && birthdayMonth.length() > 0) {
                        out.mBirthdayMonth = birthdayMonth;
                    }

                    String birthdayDay = json.getString(UserEntry.BIRTHDAY_DAY);
                    if (birthdayDay != null && birthdayDay.length() > 0) {
                        out.mBirthdayDay = birthdayDay;
                    }

                    // mBirthday is built only when all three parts are set, with no padding. For
                    // example, year "1990", month "5" and day "7" give "1990-5-7". If any part is
                    // missing, mBirthday stays null.
                    if (!TextUtils.isEmpty(out.mBirthdayYear) && !TextUtils.isEmpty(out.mBirthdayMonth) && !TextUtils.isEmpty(out.mBirthdayDay))
                        out.mBirthday = out.mBirthdayYear + "-" + out.mBirthdayMonth + "-" + out.mBirthdayDay;

                    // location_id and user_space are required keys even though an empty value is
                    // dropped. If either key is missing, the decode fails.
                    String locationId = json.getString(UserEntry.LOCATION_ID);
                    if (locationId != null && locationId.length() > 0) {
                        out.mLocationId = locationId;
                    }

                    String userSpace = json.getString(UserEntry.USER_SPACE);
                    if (userSpace != null && userSpace.length() > 0) {
                        out.mUserSpace = userSpace;
                    }

                    // free_credit and reg_time are optional. The has() guard lets responses
                    // without them still decode.
                    if (json.has(UserEntry.CREDIT)) {
                        String credit = json.getString(UserEntry.CREDIT);
                        if (credit != null && credit.length() > 0) {
                            out.mCredit = credit;
                        }
                    }

                    if (json.has(UserEntry.REG_TIME)) {
                        String regTime = json.getString(UserEntry.REG_TIME);
                        if (regTime != null && regTime.length() > 0) {
                            out.mRegTime = regTime;
                        }
                    }
                }
            } else {
                // For a non-200 outer code, the object carries only that code, for example 503,
                // with no message or profile.
                out = new UserInfo();
                out.mCode = json.getInt("code");
            }
        } catch (Throwable t) {
            out = null;
            t.printStackTrace();
        }
        return out;
    }

    /**
     * 转为json串
     */
    public static String encodeUserInfo(UserInfo info) {
        // Returns null when info is null or building the JSON throws. mBirthday and
        // mRegTime are not written.
        String src = null;
        if (info != null) {
            try {
                JSONObject json = new JSONObject();
                // The outer code is fixed at 200 whatever info.mCode is. info.mCode goes into data
                // as ret_code, matching the layout decodeUserInfo expects.
                json.put("code", 200);

                JSONObject data = new JSONObject();
                data.put(UserEntry.CODE, info.mCode);
                data.put(UserEntry.MSG, info.mMsg);
                data.put(UserEntry.NOTICE, info.mNotice);

                // Required keys are written as an empty string when null. A null mCredit makes put
                // drop that key from the output.
                JSONObject ret_data = new JSONObject();
                // When such output is decoded again, an empty string written here comes back as ""
                // for the required keys. For the birthday parts, location and user space it comes
                // back as null.
                ret_data.put(UserEntry.USER_ID, info.mUserId == null ? "" : info.mUserId);
                ret_data.put(UserEntry.NICK_NAME, info.mNickName == null ? "" : info.mNickName);
                ret_data.put(UserEntry.AVATAR_URL, info.mAvatarUrl == null ? "" : info.mAvatarUrl);
                ret_data.put(UserEntry.SEX, info.mSex == null ? "" : info.mSex);
                ret_data.put(UserEntry.ZONE_NUM, info.mZoneNum == null ? "" : info.mZoneNum);
                ret_data.put(UserEntry.PHONE, info.mPhone == null ? "" : info.mPhone);
                ret_data.put(UserEntry.INTRODUCE, info.mIntroduce == null ? "" : info.mIntroduce);
                ret_data.put(UserEntry.BIRTHDAY_YEAR, info.mBirthdayYear == null ? "" : info.mBirthdayYear);
                ret_data.put(UserEntry.BIRTHDAY_MONTH, info.mBirthdayMonth == null ? "" : info.mBirthdayMonth);
                ret_data.put(UserEntry.BIRTHDAY_DAY, info.mBirthdayDay == null ? "" : info.mBirthdayDay);
                ret_data.put(UserEntry.LOCATION_ID, info.mLocationId == null ? "" : info.mLocationId);
                ret_data.put(UserEntry.USER_SPACE, info.mUserSpace == null ? "" : info.mUserSpace);
                // When such output is read back, decodeUserInfo's has() guard leaves mCredit null.
                ret_data.put(UserEntry.CREDIT, info.mCredit);

                // ret_data is written whatever mCode is, but decodeUserInfo reads it back only
                // when that code is 0.
                data.put("ret_data", ret_data);
                json.put("data", data);
                src = json.toString();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return src;
    }
}
