/*
 * Wraps a map from string keys to AdData, read from the JSON key hsap_ads because the field name
 * is used as it stands.
 */
package cn.garmevio.jsonBean;

import java.util.HashMap;

public class HsapLotteryAdJsonBean {

    //广告的map数据源
    private HashMap<String, AdData> hsap_ads;


    public HashMap<String, AdData> getHsapAds() {
        return hsap_ads;
    }

    public void setHsapAds(HashMap<String, AdData> hsap_ads) {
        this.hsap_ads = hsap_ads;
    }
}
