/*
 * Fetches the recommended-apps list, groups it by category, caches it as JSON on external storage
 * and hands the result to the caller's Handler. loadAppSets starts the asynchronous request. On
 * success the response goes through parseAppSets, is written on a background thread by
 * saveAppSetsToFile and is posted to the handler. readCachedAppSets reads the same file back, so
 * results can be shown before or without the network. The map keys are the strings "1" and "2",
 * one per accepted category.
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

public class AppSetsManager2 {

    /**
     * Receives both the failure and the success messages, so results are consumed on this
     * handler's thread.
     */
    private Handler handler;

    /**
     * The reader and the writer share this path. The Gson shape written here must match the
     * TypeToken used when reading it back.
     */
    String appSetsPath = FileUtils.getSdcardPath() + "/JaneApp/appdata/appSets/appSets.json";

    public AppSetsManager2(Handler handler) {
        this.handler = handler;
    }

    public void loadAppSets(Context context) {
        NewestIReq.requestRecommendApps(new ReqListenerAdapter<AppItemInfo>() {
            @Override
            public void onResult(int resultCode, final AppItemInfo respInfo, int expCode, String expMsg, Call call, Throwable e) {
                PLog.log("resultCode:" + resultCode + ",expCode:" + expCode + ",expMsg:" + expMsg);
                // On failure the handler gets a message with only its what code set and no
                // payload.
                if (!isSuccess(resultCode)) {
                    Message message = handler.obtainMessage();
                    message.what = 3434;
                    message.sendToTarget();

                } else {
                    PLog.log("successs__ret_code:" + respInfo.getRetCode() + ",ret_msg:" + respInfo.getRetMsg() + ",ret_data:" + respInfo.getRetData());
                    // appSets can be null when the response holds no groups. That null is still
                    // passed to saveAppSetsToFile and posted as the message object.
                    HashMap<String, List<AppItemInfo.RetDataBean.ListBean>> appSets = parseAppSets(respInfo.getRetData());
                    saveAppSetsToFile(appSets);

                    Message handlerMessage = handler.obtainMessage();
                    handlerMessage.what = 2121;
                    handlerMessage.obj = appSets;
                    handlerMessage.sendToTarget();
                }
            }
        });
    }

    /**
     * Returns null when the file does not exist. Otherwise it returns whatever Gson parses from
     * the file's text.
     */
    public HashMap<String, List<AppItemInfo.RetDataBean.ListBean>> readCachedAppSets() {
        HashMap<String, List<AppItemInfo.RetDataBean.ListBean>> appSets = null;
        if (FileUtils.isFileExists(appSetsPath)) {
            String json = FileUtils.readFileText(appSetsPath);
            Gson gson = new Gson();
            appSets = gson.fromJson(json, new TypeToken<HashMap<String, List<AppItemInfo.RetDataBean.ListBean>>>() {
            }.getType());
        }
        return appSets;
    }

    /**
     * Serialization and writing run on a new thread, so a read right after loadAppSets can still
     * see the old file. An existing file is rewritten only when its current text is non-empty and
     * differs from the new JSON. A missing file is written in every case.
     */
    private void saveAppSetsToFile(final HashMap<String, List<AppItemInfo.RetDataBean.ListBean>> appSets) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                String appSetsJson = gson.toJson(appSets);

                if (FileUtils.isFileExists(appSetsPath)) {
                    String oldFileInfo = FileUtils.readFile(appSetsPath);
                    if (!TextUtils.isEmpty(oldFileInfo) && !oldFileInfo.equals(appSetsJson)) {
                        FileUtils.writeFile(appSetsJson, appSetsPath, true);
                    }
                } else {
                    FileUtils.writeFile(appSetsJson, appSetsPath, true);
                }
            }
        }).start();
    }

    /**
     * A group is stored when at least one of its items passes isValidItem and its type and type
     * name match one of the two accepted pairs. The whole list is stored, invalid items included.
     * For example, a group of type "2" named 精品 with one valid and one invalid item is put under
     * "2" with both items.
     */
    private HashMap<String, List<AppItemInfo.RetDataBean.ListBean>> parseAppSets(List<AppItemInfo.RetDataBean> retDatas) {
        HashMap<String, List<AppItemInfo.RetDataBean.ListBean>> appSets = null;
        if (retDatas != null && !retDatas.isEmpty()) {
            appSets = new HashMap<>();
            for (AppItemInfo.RetDataBean retDataBean : retDatas) {
                List<AppItemInfo.RetDataBean.ListBean> list = retDataBean.getList();
                for (AppItemInfo.RetDataBean.ListBean bean : list) {
                    if (isValidItem(bean)) {
                        if ("1".equals(retDataBean.getType()) && "推荐".equals(retDataBean.getTypeName())) {
                            appSets.put("1", retDataBean.getList());
                        }
                        if ("2".equals(retDataBean.getType()) && "精品".equals(retDataBean.getTypeName())) {
                            appSets.put("2", retDataBean.getList());
                        }
                    }
                }
            }
        }
        return appSets;
    }

    private boolean isValidItem(AppItemInfo.RetDataBean.ListBean bean) {
        boolean isValid = false;
        if (bean != null) {
            String downloadUrl = bean.getDownloadUrl();
            String icon = bean.getIcon();
            if (!TextUtils.isEmpty(downloadUrl) && (downloadUrl.startsWith("http://") || downloadUrl.startsWith("https://")) && !TextUtils.isEmpty(icon) && (icon.startsWith("http://") || icon.startsWith("https://"))) {
                isValid = true;
            }
        }
        return isValid;
    }
}
