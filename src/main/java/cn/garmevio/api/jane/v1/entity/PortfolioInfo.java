/*
 * Holds one portfolio record and builds it from a server response. fromJson unwraps the envelope
 * and, when ret_code is 0 and ret_data is present, copies seven string fields from ret_data; note,
 * position, tag, count, label, extra and remark are never set by fromJson.
 */
package cn.garmevio.api.jane.v1.entity;

import cn.garmevio.api.jane.v1.BaseResponseInfo;

import org.json.JSONObject;

public class PortfolioInfo extends BaseResponseInfo {
    public String portfolioId;
    public String userId;
    public String portfolioName;
    public String catId;
    public String coverImgUrl;
    public String portfolioUrl;
    public String portfolioUrlNoCdn;
    public String note;
    public int position;
    public String tag;
    public int count;
    public String label;
    public String extra;
    public String remark;

    /**
     * portfolioId and userId start as empty strings, position as -1 and count as 0. These are the
     * values a caller sees when ret_code is nonzero or ret_data is absent; the other strings start
     * as null.
     */
    public PortfolioInfo() {
        this.portfolioId = "";
        this.userId = "";
        this.position = -1;
        this.count = 0;
    }

    public static PortfolioInfo fromJson(String jsonString) {
        PortfolioInfo ret = null;
        try {
            JSONObject rootObj = new JSONObject(jsonString);
            int code = rootObj.getInt("code");
            if (code == 200) {
                JSONObject dataObj = rootObj.getJSONObject("data");
                ret = new PortfolioInfo();
                ret.mCode = dataObj.getInt("ret_code");
                ret.mMsg = dataObj.getString("ret_msg");
                ret.mNotice = dataObj.getString("ret_notice");
                // A nonzero ret_code still returns an object, carrying only the envelope fields.
                if (ret.mCode == 0) {
                    if (dataObj.has("ret_data")) {
                        JSONObject cataDataObj = dataObj.getJSONObject("ret_data");
                        // Every key here is required: a missing one throws, and the catch below
                        // turns the whole result into null.
                        ret.portfolioId = cataDataObj.getString("portfolio_id");
                        ret.userId = cataDataObj.getString("user_id");
                        ret.portfolioName = cataDataObj.getString("portfolio_name");
                        ret.catId = cataDataObj.getString("cat_id");
                        ret.coverImgUrl = cataDataObj.getString("cover_img_url");
                        ret.portfolioUrl = cataDataObj.getString("portfolio_url");
                        ret.portfolioUrlNoCdn = cataDataObj.getString("portfolio_url_nocdn");
                    }

                }

            } else {
                // An outer code other than 200 gives an object with only mCode set, to that code.
                ret = new PortfolioInfo();
                ret.mCode = rootObj.getInt("code");
            }
        } catch (Throwable e) {
            ret = null;
            e.printStackTrace();
        }
        return ret;
    }
}
