/*
 * Keeps the ad list, sidebar list and tutorial text in static fields for the whole process. Worker
 * threads refresh these fields from the network and save them as JSON files in external storage.
 * When the device is offline, the values are read back from those files instead. Each change is
 * announced by posting a WonderfulEvent marker on the default EventBus, and listeners then read
 * the static getters. The fields are written from worker threads and read from other threads with
 * no locking.
 */
package cn.garmevio.wonderful.api;

import android.content.Context;
import android.os.Environment;

import cn.garmevio.adsense.actualtime.ActualTimeAdData;
import cn.garmevio.adsense.api.NewestIReq;
import cn.garmevio.jane.api.wonderful.info.SwitchBean;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jsonBean.AtAdBean;
import cn.garmevio.wonderful.interfaces.WonderfulEvent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WonderfulVisitApi {

    /**
     * Null until the first load succeeds; it is reused by later offline calls instead of reading
     * the file again.
     */
    private static List<AtAdBean> adList;
    /**
     * The last sidebar applied, whether from the local file or the network; loadSidebar compares
     * new network data against it.
     */
    private static List<SwitchBean.DataBean.RetDataBean.SidebarBean> sidebar;
    /**
     * Taken from red_dot by tutorialOf, so it is null when the config has no red_dot.
     */
    private static String tutorial;

    /**
     * 请求广告推荐
     */
    public static void loadAdData(final Context context) {
        // Network and file work run on a new thread; the caller returns at once and learns of
        // results only through the event.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //网络是否能用 从网络拿， 否则判断内存中的是否为空， 为空就从内存中拿，还为空就不处理
                if (NetWorkUtils.isNetworkAvailable(context)) {
                    ActualTimeAdData instance = ActualTimeAdData.getInstance();
                    try {
                        // If getSidebarAds throws, adList keeps its earlier value, and that value
                        // is then written to the file again.
                        adList = instance.getSidebarAds();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // saveAdList ignores a null or empty list, so an empty network result never
                    // overwrites the saved file.
                    saveAdList(adList, Environment.getExternalStorageDirectory() + "/PocoJane/appdata/at_adv/personal_center_ad.json");
                } else {
                    // Offline, the file is only parsed while nothing is in memory yet.
                    if (adList == null) {
                        String text = FileUtils.readText(Environment.getExternalStorageDirectory() + "/PocoJane/appdata/at_adv/personal_center_ad.json");
                        if (text != null) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<AtAdBean>>() {
                            }.getType();
                            if (type != null) {
                                try {
                                    // If the file cannot be parsed, adList stays null and no event
                                    // is posted.
                                    adList = gson.fromJson(text, type);
                                } catch (com.google.gson.JsonSyntaxException e) {
                                    // 本地数据无法解析时忽略
                                }
                            }
                        }
                    }
                }
                // The event fires for any non-empty list, whether it came from the network, the
                // file, or an earlier call.
                if (adList != null && adList.size() != 0){
                    EventBus.getDefault().post(new WonderfulEvent.getAdData());
                }

            }
        }).start();
    }

    public static void loadSidebar(final Context context) {
        // This read runs on the caller's thread before the worker starts, so the saved config can
        // be shown before the network answers.
        String tex = FileUtils.readText(Environment.getExternalStorageDirectory() + "/PocoJane/appdata/at_adv/sidebar.json");
        if (tex != null && !tex.equals("")){
            //先获取一次本地保存的数据
            Gson gson = new Gson();
            SwitchBean bean = null;
            try {
                if (tex != null) {
                    bean = gson.fromJson(tex, SwitchBean.class);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (bean != null) {
                SwitchBean.DataBean data = bean.getData();
                // Both null checks are needed before ret_data is used; getSidebar itself may still
                // return null and set sidebar to null.
                if (data != null && data.getRet_data() != null) {
                    SwitchBean.DataBean.RetDataBean ret_data = data.getRet_data();
                    sidebar = ret_data.getSidebar();
                    tutorial = tutorialOf(ret_data);
                    EventBus.getDefault().post(new WonderfulEvent.getSwitch());
                }
            }
        }
        // The network refresh runs on a background thread, and its result may replace the values
        // loaded from the file above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetWorkUtils.isNetworkAvailable(context)) {
                    // Holds the raw JSON text; this same string is saved to the file below, even
                    // if parsing it failed.
                    String json = NewestIReq.getSwitchConfig();

                    Gson gson = new Gson();
                    SwitchBean bean = null;
                    try {
                        if (json != null) {
                            bean = gson.fromJson(json, SwitchBean.class);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (bean != null) {
                        SwitchBean.DataBean data = bean.getData();
                        if (data != null && data.getRet_data() != null) {
                            SwitchBean.DataBean.RetDataBean ret_data = data.getRet_data();
                            List<SwitchBean.DataBean.RetDataBean.SidebarBean> list = ret_data.getSidebar();
                            // Network data is compared against a loaded local copy. While
                            // sidebar is null, the network list is taken as is.
                            if (list != null && sidebar == null) {
                                sidebar = list;
                                tutorial = tutorialOf(ret_data);
                                EventBus.getDefault().post(new WonderfulEvent.getSwitch());
                            } else if (list != null) {
                                // At most one event is posted per call. After the first
                                // replacement, sidebar is the same list, so later indexes compare
                                // equal. Example: local size 2, network size 3: at i=0 the sizes
                                // differ, so sidebar is replaced; at i=1 and i=2 the sizes match
                                // and the items are equal. An empty network list skips the loop,
                                // so no event is posted.
                                for (int i = 0; i < list.size(); i++) {
                                    String unlock = list.get(i).getUnlock();
                                    String id = list.get(i).getId();
                                    if (list.size() == sidebar.size()){
                                        if (!(sidebar.get(i).getId().equals(id)
                                                && sidebar.get(i).getUnlock().equals(unlock))){
                                            sidebar = list;
                                            tutorial = tutorialOf(ret_data);
                                            EventBus.getDefault().post(new WonderfulEvent.getSwitch());
                                        }
                                    }else{
                                        sidebar = list;
                                        tutorial = tutorialOf(ret_data);
                                        EventBus.getDefault().post(new WonderfulEvent.getSwitch());
                                    }
                                }
                            }
                        }
                    }
                    // saveText skips null or empty JSON, so a failed request leaves the saved file
                    // untouched.
                    saveText(json, Environment.getExternalStorageDirectory() + "/PocoJane/appdata/at_adv/sidebar.json");
                }
            }
        }).start();
    }

    /**
     * 将字符串数据保存到文本文件
     *
     * @param text 字符串文本
     */
    private static boolean saveText(String text, String path) {
        // Returns false without writing for null or empty text; otherwise returns what
        // FileUtils.writeText reports.
        boolean b;
        if (text == null || text.isEmpty()) {
            b = false;
        } else {
            b = FileUtils.writeText(text, path, true);
        }
        return b;
    }

    /**
     * 将获取到的广告数据保存到本地
     * @param adList 广告列表
     * @param path 保存路径
     * @return 是否保存成功
     */
    private static boolean saveAdList(List<AtAdBean> adList, String path) {
        // Serializes the list with Gson using the same rule: null or empty input writes nothing
        // and returns false.
        boolean b;
        if (adList == null || adList.isEmpty()) {
            b = false;
        } else {
            Gson gson = new Gson();
            String s = gson.toJson(adList);
            b = FileUtils.writeText(s , path, true);
        }
        return b;
    }

    /**
     * retData must be non-null; returns null when red_dot is absent.
     */
    private static String tutorialOf(SwitchBean.DataBean.RetDataBean retData) {
        return retData.getRed_dot() != null ? retData.getRed_dot().getTutorial() : null;
    }

    /**
     * Returns the shared static list itself, which is null until a load succeeds.
     */
    public static List<SwitchBean.DataBean.RetDataBean.SidebarBean> getSidebar(){
        return sidebar;
    }
    /**
     * Null until a config that has red_dot has been applied.
     */
    public static String getTutorial2(){
        return tutorial;
    }
    public static List<AtAdBean> getAdList(){
        return adList;
    }

}
