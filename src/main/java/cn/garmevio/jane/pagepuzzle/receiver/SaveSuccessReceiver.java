/*
 * Receives save-result broadcasts and passes them on to every callback registered through the
 * static addCallBack list. That list is shared by all receiver instances and is created on the
 * first registration. Broadcasts that arrive before any registration therefore notify nobody. An
 * intent with MsgCode 1 whose SavePath passes FileUtils.isFileExists reports success with that
 * path. Any other code, or a null intent, reports failure to each callback.
 */
package cn.garmevio.jane.pagepuzzle.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.garmevio.jane.common.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class SaveSuccessReceiver extends BroadcastReceiver {

    private static List<SaveBitmapCallBack> callbacks;

    /**
     * 注册保存结果的回调
     */
    public static void addCallBack(SaveBitmapCallBack callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A missing MsgCode reads as 0, which falls into the failure branch.
            int code = intent.getIntExtra("MsgCode", 0);
            String savePath = intent.getStringExtra("SavePath");
            switch (code) {
                case 1:
                    // When the code is 1 but this check is false, neither success nor failure is
                    // reported.
                    if (FileUtils.isFileExists(savePath)) {
                        Log.d("SaveSuccessReceiver", "成功保存到本地, 路径为 : " + savePath);
                        if (callbacks != null) {
                            for (int i = 0; i < callbacks.size(); i++) {
                                callbacks.get(i).onSaveSuccess(savePath);
                            }
                        }
                    }
                    break;
                default:
                    Log.d("SaveSuccessReceiver", "保存到本地失败!");
                    if (callbacks != null) {
                        for (int i = 0; i < callbacks.size(); i++) {
                            callbacks.get(i).onSaveFailed();
                        }
                    }
                    break;
            }
        } else {
            Log.d("SaveSuccessReceiver", "保存到本地失败!");
            if (callbacks != null) {
                for (int i = 0; i < callbacks.size(); i++) {
                    callbacks.get(i).onSaveFailed();
                }
            }
        }
    }
}
