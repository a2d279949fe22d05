/*
 * Renders a saved puzzle as a started service. Each start command records the target path. A
 * single worker thread reads the JSON at SAVE_INFO_PATH into a PuzzleSaveInfo, computes its
 * layout, applies the background texture, renders to the path and resets it. The outcome is
 * broadcast with MsgCode 1 and the path on success, or MsgCode 0 and an empty path otherwise.
 */
package cn.garmevio.jane.pagepuzzle.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.pagepuzzle.save.PuzzleSaveInfo;

import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Started service that renders the saved puzzle described in the JSON file at SAVE_INFO_PATH. The
 * outcome is broadcast on action cn.garmevio.jane.SAVEMSG.
 */
public class CreateBitmapService extends Service {

    public static final String TAG = "CreateBitmapService";

    /**
     * Built once when the class loads, from whatever storage path FileUtils returns at that
     * moment.
     */
    public static final String SAVE_INFO_PATH = FileUtils.getStoragePath() + "PocoJane/appdata/puzzleSaveInfo.json";

    private PuzzleSaveInfo saveInfo;

    private String savePath;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs on the main thread, so this one-second pause holds that thread before any
        // command is handled.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "onCreate() executed");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() executed");
        // A null intent keeps the path left by the previous start.
        if (intent != null) {
            savePath = intent.getStringExtra("SavePath");
        }

        // Captured in a final local, so a later start that changes savePath does not alter a task
        // already queued.
        final String path = savePath;
        // The work runs on one worker thread, in start order, to keep it off the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                // A missing file or an empty path skips rendering and reports failure.
                if (FileUtils.isFileExists(SAVE_INFO_PATH) && !TextUtils.isEmpty(path)) {
                    String json = FileUtils.readFileToString(SAVE_INFO_PATH);

                    Gson gson = new Gson();
                    saveInfo = gson.fromJson(json, PuzzleSaveInfo.class);

                    // When parsing yields null, failure is reported.
                    if (saveInfo != null) {
                        saveInfo.computeSaveLayout(CreateBitmapService.this);
                        saveInfo.applyBgTexture(CreateBitmapService.this);
                        saveInfo.renderPuzzle(path, null);
                        saveInfo.reset();

                        intent = new Intent();
                        intent.setAction("cn.garmevio.jane.SAVEMSG");
                        intent.putExtra("MsgCode", 1);
                        intent.putExtra("SavePath", path);
                        sendBroadcast(intent);
                    } else {
                        intent = new Intent();
                        intent.setAction("cn.garmevio.jane.SAVEMSG");
                        intent.putExtra("MsgCode", 0);
                        intent.putExtra("SavePath", "");
                        sendBroadcast(intent);
                    }
                } else {
                    intent = new Intent();
                    intent.setAction("cn.garmevio.jane.SAVEMSG");
                    intent.putExtra("MsgCode", 0);
                    intent.putExtra("SavePath", "");
                    sendBroadcast(intent);
                }
            }
        });

        // The default return value lets the system restart the service, which is why the intent
        // may arrive null.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets queued renders finish but rejects new ones.
        executor.shutdown();
        Log.d(TAG, "onDestroy() executed");
    }

}
