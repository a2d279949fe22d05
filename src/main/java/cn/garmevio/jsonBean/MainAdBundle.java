/*
 * Groups the ad map with its common URL, update time, validity flag and image download task; the
 * constructor starts with an empty map.
 */
package cn.garmevio.jsonBean;

import cn.garmevio.jane.common.download.MutilDownLoadTask;

import java.util.HashMap;

/**
 * 首页广告总数据
 */

public class MainAdBundle {

    //广告的map封闭数据源
    public HashMap<String, AdData> adDataMap;
    //广告跳转web的url
    public String adCommonUrl;
    //广告更新的时间
    public long date = 0;
    //活动有效性
    public boolean valid = true;
    //下载图片的任务队列
    public MutilDownLoadTask task = null;

    public MainAdBundle() {
        adDataMap = new HashMap<>();
    }

    public HashMap<String, AdData> getAdDataMap() {
        return adDataMap;
    }

    /**
     * Can replace the map with null; the empty map from the constructor only covers the state
     * before any call.
     */
    public void setAdDataMap(HashMap<String, AdData> adDataMap) {
        this.adDataMap = adDataMap;
    }
}
