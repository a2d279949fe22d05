/*
 * Profile of a user account, kept as strings plus an int freeCredit. decodeInfo fills it from the
 * snake_case keys of a server reply's ret_data, and fromJson restores it from camelCase JSON.
 * clone makes a shallow copy; since each field is a String or an int and strings are immutable,
 * the copy shares no changeable state.
 */
package cn.garmevio.loginlibs.info;

import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends AbsBaseInfo implements Cloneable {

    public String userId;
    public String nickname;
    public String userIcon;
    public String sex;
    public String mobile;
    public String zoneNum;
    public String signature;
    public String isRubbish;
    public String isDel;
    public String birthdayYear;
    public String birthdayMonth;
    public String birthdayDay;
    public String locationId;
    public String userSpace;
    public int freeCredit;
    public String locationIdTree;
    public String uniqueCode;
    public String regTime;

    @Override
    protected boolean decodeInfo(Object data) throws Throwable {
        // Every key is required here; a missing one throws a JSONException out of decodeInfo.
        JSONObject ret_data = ((JSONObject) data).getJSONObject("ret_data");
        this.userId = ret_data.getString("user_id");
        this.nickname = ret_data.getString("nickname");
        this.userIcon = ret_data.getString("user_icon");
        this.sex = ret_data.getString("sex");
        this.mobile = ret_data.getString("mobile");
        this.zoneNum = ret_data.getString("zone_num");
        this.signature = ret_data.getString("signature");
        this.isRubbish = ret_data.getString("is_rubbish");
        this.isDel = ret_data.getString("is_del");
        this.birthdayYear = ret_data.getString("birthday_year");
        this.birthdayMonth = ret_data.getString("birthday_month");
        this.birthdayDay = ret_data.getString("birthday_day");
        this.locationId = ret_data.getString("location_id");
        this.userSpace = ret_data.getString("user_space");
        // org.json getInt also accepts a numeric string, such as "5" giving 5; any other value
        // throws.
        this.freeCredit = ret_data.getInt("free_credit");
        this.locationIdTree = ret_data.getString("location_id_tree");
        this.uniqueCode = ret_data.getString("unique_code");
        this.regTime = ret_data.getString("reg_time");
        return true;
    }

    @Override
    public Object clone() {
        // super.clone copies every field by reference; the method returns null only if cloning
        // throws.
        UserInfo stu = null;
        try{
            stu = (UserInfo)super.clone();   //浅复制
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return stu;
    }

    public boolean fromJson(String json) {
        boolean result = false;
        // Returns false for null or empty input. A missing required key, such as userId, nickname,
        // userIcon, zoneNum, signature, the birthday parts, locationId, freeCredit or regTime,
        // throws; the method then returns false, and fields read before it are already
        // overwritten.
        if (json != null && json.length() > 0){
            try{
                JSONObject obj = new JSONObject(json);
                this.userId = obj.getString("userId");
                this.nickname = obj.getString("nickname");
                this.userIcon = obj.getString("userIcon");
                // A missing sex becomes an empty string.
                if (obj.has("sex")) this.sex = obj.getString("sex");
                else this.sex = "";
                // Missing mobile, isRubbish, isDel, userSpace or locationIdTree keys leave the
                // previous values in place.
                if (obj.has("mobile")) this.mobile = obj.getString("mobile");
                this.zoneNum = obj.getString("zoneNum");
                this.signature = obj.getString("signature");
                if (obj.has("isRubbish")) this.isRubbish = obj.getString("isRubbish");
                if (obj.has("isDel")) this.isDel = obj.getString("isDel");
                this.birthdayYear = obj.getString("birthdayYear");
                this.birthdayMonth = obj.getString("birthdayMonth");
                this.birthdayDay = obj.getString("birthdayDay");
                this.locationId = obj.getString("locationId");
                if (obj.has("userSpace")) this.userSpace = obj.getString("userSpace");
                this.freeCredit = obj.getInt("freeCredit");
                if (obj.has("locationIdTree")) this.locationIdTree = obj.getString("locationIdTree");
                // A missing uniqueCode becomes null.
                if (obj.has("uniqueCode")) this.uniqueCode = obj.getString("uniqueCode");
                else this.uniqueCode = null;
                this.regTime = obj.getString("regTime");
                result = true;
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return result;
    }
}
