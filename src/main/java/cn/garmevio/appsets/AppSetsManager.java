/*
 * Fetches the recommended-app list, keeps two of its groups, caches them as JSON on external
 * storage and reports to a Handler. On success, requestAppSets groups the items, starts an
 * asynchronous save, then sends message 2121 carrying the grouped map. On failure it sends 3434
 * with no payload. getCachedAppSets reads the same file back into the same map shape.
 */
package cn.garmevio.appSets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.api.listener.ReqListenerAdapter;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jsonBean.AppItemInfo;
import cn.garmevio.jane.common.util.FileUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Desc: 应用集合管理类
 */
public class AppSetsManager
{

    /**
     * Receives every result message. It must be non-null, because the network callback calls
     * obtainMessage on it.
     */
    private Handler handler;
    /**
     * Fixed at construction from FileUtils.getSdcardPath(); both the save and the read use this
     * one file.
     */
    String appSetsPath = FileUtils.getSdcardPath() + "/PocoJane/appdata/appSets/appSets.json";
    public AppSetsManager(Handler handler){
        this.handler = handler;
    }

    public void requestAppSets(Context context){
        NewestIReq.requestRecommendApps(new ReqListenerAdapter<AppItemInfo>(){
            @Override
            public void onResult(int resultCode, AppItemInfo appSets, int expCode, String expMsg, Call call, Throwable creash) {
                PLog.d("resultCode:"+resultCode+",expCode:"+expCode+",expMsg:"+expMsg);
                if(isSuccess(resultCode)) {
                    //1.分组请求到的应用集合
                    HashMap<String, List<AppItemInfo.RetDataBean.ListBean>> groupAppSets = groupAppSets(appSets.getRetData());
                    //2.保存应用集合
                    saveAppSets(groupAppSets);
                    //3.将app集合发送给handler
                    Message message = handler.obtainMessage();
                    message.what = 2121;
                    // The same map instance goes to the save thread and to the handler, so the
                    // receiver shares it with the serialization running in the background.
                    message.obj = groupAppSets;
                    message.sendToTarget();
                }else {
                    Message message = handler.obtainMessage();
                    message.what = 3434;
                    message.sendToTarget();
                }
            }
        });
    }

    /*
     * 获取缓存中的app集合
     */
    public HashMap<String,List<AppItemInfo.RetDataBean.ListBean>> getCachedAppSets(){
        HashMap<String,List<AppItemInfo.RetDataBean.ListBean>> groupAppSets = null;
        // Returns null when no cache file exists. Otherwise Gson restores the map of group key to
        // item list written by saveAppSets.
        if(FileUtils.isFileExists(appSetsPath)){
            String cachedAppSets = FileUtils.readString(appSetsPath);
            Gson gson = new Gson();
            groupAppSets = gson.fromJson(cachedAppSets,
                    new TypeToken<HashMap<String,List<AppItemInfo.RetDataBean.ListBean>>>(){}.getType());
        }
        return groupAppSets;
    }

    /*
     * 保存二维应用集合
     */
    private void saveAppSets(final HashMap<String, List<AppItemInfo.RetDataBean.ListBean>> appSets){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                String saveNewCachedAppSets = gson.toJson(appSets);
                // An existing cache is rewritten only when it holds non-empty text that differs
                // from the new JSON; a missing file is always written.
                if(FileUtils.isFileExists(appSetsPath)){
                    String cachedAppSets = FileUtils.readText(appSetsPath);
                    if(!TextUtils.isEmpty(cachedAppSets) && !cachedAppSets.equals(saveNewCachedAppSets)){
                        FileUtils.writeString(saveNewCachedAppSets,appSetsPath, true);
                    }
                }else{
                    FileUtils.writeString(saveNewCachedAppSets,appSetsPath, true);
                }
            }
        }).start();
    }

    /*
     * 根据数据返回结果，二维化服务器返回的数据集合
     */
    private HashMap<String, List<AppItemInfo.RetDataBean.ListBean>> groupAppSets(List<AppItemInfo.RetDataBean> appSets){
        HashMap<String, List<AppItemInfo.RetDataBean.ListBean>> groupAppSets = null;
        if (appSets != null && !appSets.isEmpty()) {
            groupAppSets = new HashMap<>();
            for (AppItemInfo.RetDataBean retDataBean : appSets) {
                List<AppItemInfo.RetDataBean.ListBean> list = retDataBean.getList();
                for (AppItemInfo.RetDataBean.ListBean item : list) {
                    if(!isValidAppItem(item)){
                        continue;
                    }
                    // Only groups whose type and typeName both match are kept: type "1" with 推荐
                    // under key "1", and type "2" with 精品 under key "2". Other groups are dropped.
                    // A group is stored, with its full list, once any one of its items passes
                    // isValidAppItem. Null or empty input returns null.
                    String type = retDataBean.getType();
                    String typeName = retDataBean.getTypeName();
                    //1.部分加载推荐app应用集合
                    if("1".equals(type) && "推荐".equals(typeName)){
                        groupAppSets.put("1",retDataBean.getList());
                    }
                    //2.部分加载精品app应用集合
                    if("2".equals(type) && "精品".equals(typeName)){
                        groupAppSets.put("2",retDataBean.getList());
                    }
                }
            }
        }
        return groupAppSets;
    }

    private boolean isValidAppItem(AppItemInfo.RetDataBean.ListBean item){
        boolean valid = false;
        if(item != null){
            String downloadUrl = item.getDownloadUrl();
            String iconUrl = item.getIcon();
            if(!TextUtils.isEmpty(downloadUrl) && (downloadUrl.startsWith("http://") ||
                    downloadUrl.startsWith("https://"))
                    && !TextUtils.isEmpty(iconUrl) && (iconUrl.startsWith("http://") || iconUrl.startsWith("https://"))){
                valid = true;
            }
        }
        return valid;
    }
}
