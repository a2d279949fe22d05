/*
 * Bound service that renders a puzzle job and reports its result path. onCreate loads the effect
 * tables into MakeMixAndEffect's static fields. onBind takes the client binder from the intent's
 * Messenger. processMix records the type and runs the job off the binder thread: an AsyncTask on
 * Jelly Bean and later, a plain thread on older systems. Both read the JSON, call makeBitmap, and
 * deliver the result on the main thread through notifyFinish. makeBitmap sends type 2 to
 * CreateLongBitmapManager and renders the first MixInfo for any other type. Unbinding ends the
 * process.
 */
package cn.garmevio.puzzleMix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.jane.parser.EffectParse;
import cn.garmevio.puzzleMix.parseObject.LongMixInfo;
import cn.garmevio.puzzleMix.parseObject.MixInfo;
import cn.garmevio.puzzleMix.parseObject.Mixhelper;
import cn.garmevio.jane.common.util.FileUtils;

public class MixService extends Service {

    private static final String TAG = MixService.class.getSimpleName();
    /**
     * Set in onBind and cleared in onUnbind; notifyFinish sends nothing while it is null.
     */
    private IMixiClient client;
    private IMixBinder binder;

    /**
     * Volatile because it is written on a binder thread in processMix and read on the worker
     * thread in makeBitmap.
     */
    private volatile int mixType = 0;

    /**
     * Latest job; an unfinished one is cancelled when a new request arrives.
     */
    private MyAsynTask asyncTask;

    @Override
    public void onCreate() {
        super.onCreate();

        //无特效配置
        MakeMixAndEffect.effectItems = EffectParse.loadEffectItems(this);

        // Loaded once per service creation, before any job can run, because rendering reads these
        // static tables.
        MakeMixAndEffect.effectsByColorName = EffectParse.loadEffectInfos(this);
        Log.d(TAG, "MixService is onCreate");
        binder = new IMixBinder();
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "onActivityDestroyed");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "MixService is onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Same key that Mixhelper.bindAndMix writes.
                Messenger msger = bundle.getParcelable("clientStub");
                if (msger != null) {
                    client = IMixiClient.Stub.asInterface(msger.getBinder());
                }
            }
        }
        // The same binder is returned for every bind.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        // System.exit never returns, so the process dies here and the next bind runs onCreate
        // again and reloads the effect tables.
        client = null;
        //解绑服务时，结束当前进程
        System.exit(0);
        return super.onUnbind(intent);
    }


    /**
     * 接收拼图请求的远程接口
     */
    private class IMixBinder extends IMixService.Stub {

        @Override
        public synchronized void processMix(final int type, String path) throws RemoteException {
            // Stored in a field that makeBitmap reads once when it starts.
            mixType = type;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // A task cancelled with cancel(true) does not get onPostExecute, so only the
                // newest job reports a result.
                if (asyncTask != null && !asyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                    asyncTask.cancel(true);
                    asyncTask = null;
                }
                asyncTask = new MyAsynTask(MixService.this);
                // The path is the single element that doInBackground casts back to String[].
                asyncTask.execute(new String[]{path});

            } else {
                //4.0的做法 使用开子线程的方式
                Log.e(TAG, "走4.0");
                // Here the file is read on the binder thread before rendering moves to a new
                // thread; posting to the main looper makes notifyFinish run on the main thread, as
                // in the AsyncTask path.
                final String json = FileUtils.readStringFromFile(path);
                new Thread() {
                    @Override
                    public void run() {
                        final String Rpath = makeBitmap(MixService.this, json);
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyFinish(Rpath);
                            }
                        });
                    }
                }.start();

            }
        }
    }


    public int getMixType() {
        return mixType;
    }



    private void notifyFinish(String path) {
        Bundle bundle = new Bundle();
        // A non-empty result is replaced by the fixed Mixhelper bitmap path, which both render
        // paths write to. A null or empty result sends "", which the client reads as failure.
        if(!TextUtils.isEmpty(path)) {
            bundle.putString("path", Mixhelper.getBitmapPath());
        }else{
            bundle.putString("path", "");
        }
        try {
            if (client != null) {
                client.onEvent("finish", bundle);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /*开始组合我们的图片 */
    private String makeBitmap(Context context, String json) {
        Bitmap bitmapResult = null;
        // Read once so the whole job uses a single type even if processMix changes the field
        // meanwhile.
        final int type = mixType;
        if(type != 2) {
            LongMixInfo parsed = Mixhelper.parseLongMixInfo(json);
            // Null JSON, a null list or an empty list all end here with a null result.
            MixInfo longMixInfo = (parsed == null || parsed.getMixInfos() == null || parsed.getMixInfos().isEmpty())
                    ? null : parsed.getMixInfos().get(0);
            if (longMixInfo == null) {
                Log.e(TAG, "longMixInfo == null " + "序列化拼图本地JSON出错");
                return null;
            }
            // Both callers pass MixService.this, so the template type is set on every job they
            // start.
            if(context instanceof  MixService) {
                //设置Handler类型
                longMixInfo.getTemplate().setType(type);
            }
            CreateBitmapManager manager = new CreateBitmapManager(context);
            int width = longMixInfo.getSize();
            int height = longMixInfo.getSize();
            if (type == 1) {
                width = longMixInfo.getSize();
                // Type 1 keeps the full size as width. Example: size 1080 with a rect 1000x1500
                // gives height 1620.
                height = width * longMixInfo.getmRect().height() / longMixInfo.getmRect().width();
            } else {
                //其他两个模块
                if (longMixInfo.getmRect().width() < longMixInfo.getmRect().height()) {
                    width = longMixInfo.getSize() * longMixInfo.getmRect().width() / longMixInfo.getmRect().height();
                    height = longMixInfo.getSize();
                } else {
                    width = longMixInfo.getSize();
                    height = longMixInfo.getSize() * longMixInfo.getmRect().height() / longMixInfo.getmRect().width();
                }
            }
            bitmapResult = manager.renderMix(longMixInfo, width, height);
        }else{
            LongMixInfo longMixInfo = Mixhelper.parseLongMixInfo(json);
            if (longMixInfo == null) {
                Log.e(TAG, "longMixInfo == null " + "序列化长拼图本地JSON出错");
                return null;
            }
            if(longMixInfo.getMixInfos() == null){
                Log.e(TAG, "longMixInfo.getMixInfos() == null");
                return null;
            }
            // The long job saves its own image and returns its path or "". When context is not
            // MixService, bitmapResult stays null and null is returned below.
            if(context instanceof  MixService){
                int width = longMixInfo.getSize();
                int height = longMixInfo.getSize() * longMixInfo.getRect().height() / longMixInfo.getRect().width();
                return new CreateLongBitmapManager(context).createLongBitmap(longMixInfo, width ,height);
            }
        }
        // A null or recycled bitmap yields null, which notifyFinish turns into "".
        if (bitmapResult != null && !bitmapResult.isRecycled()) {
            return Mixhelper.saveBitmap(bitmapResult);
        } else {
            return null;
        }

    }

    /**
     * 异步读取json并生成拼图
     */
    private class MyAsynTask extends AsyncTask {

        /**
         * The service, used by makeBitmap; dropped after the result is delivered.
         */
        private Context context;
        public MyAsynTask(Context context) {
            this.context = context;
        }


        @Override
        protected Object doInBackground(Object[] params) {
            // execute in processMix passes a String[], so this cast holds.
            return decodeAndMake((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onResult((String) o);
        }

        protected void onResult(String result) {
            notifyFinish(result);
            context = null;
            super.onPostExecute(result);
        }

        protected String decodeAndMake(String... params) {
            // A missing, unreadable or empty file gives null, and the client then receives an
            // empty path.
            String tempStr = Mixhelper.readFile(params[0]);
            if (!TextUtils.isEmpty(tempStr)) {
                return makeBitmap(context, tempStr);
            } else {
                return null;
            }
        }

    }

}
