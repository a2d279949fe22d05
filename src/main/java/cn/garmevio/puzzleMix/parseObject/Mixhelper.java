/*
 * Connects the app to MixService and carries one puzzle job through it. The caller writes the job
 * with saveLongMixInfo, which turns a LongMixInfo into JSON at a fixed external-storage path and
 * returns that path. bindAndMix binds to the service, hands it a client binder inside a Messenger,
 * and calls processMix with the type and path once connected. The service reports back through
 * that binder's onEvent, which becomes Call.onFinish, while connection loss or a remote failure
 * becomes Call.onError. The connection, client binder and death recipient are static and reused
 * until unbindService clears them. The class also builds MixInfo objects, reads text files, and
 * saves and parses bitmaps and JSON.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.IBinder.DeathRecipient;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import cn.garmevio.config.Constant;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.puzzleMix.service.IMixService;
import cn.garmevio.puzzleMix.service.IMixiClient;
import cn.garmevio.puzzleMix.service.MixService;
import cn.garmevio.jane.common.util.FileUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

/**
 *
 * 对外的使用入口
 * 使用顺序
 * 1.这个辅助类的 getInstance 获得实例
 * 2.为这个实例设置 callback
 * 3.调用 bindAndMix方法 绑定服务并开始拼图工作 其中 path 参数需要先调用 saveLongMixInfo 方法才能得到
 * 4.用户关闭程序或需要进行不同的 模板拼图时，需要去调用 unbindService 方法
 *
 */
public class Mixhelper {

    /**
     * Log tag for the connection messages written during binding.
     */
    public static String TAG = Mixhelper.class.getSimpleName();

    /**
     * JSON存放地址 -- 内存卡
     */
    private final static String jsonPath = Environment.getExternalStorageDirectory() + File.separator + Constant.MIX_JSON_PATH;

    /**
     * 图片放在SD卡目录
     */
    private final static String bitmapPath = Environment.getExternalStorageDirectory() + File.separator + Constant.MIX_BITMAP_PATH;
    /**
     * Lazily created by getInstance and then returned on every later call.
     */
    private static Mixhelper instance = null;

    /**
     * Static, so it outlives any one call; bindAndMix fills it only when null, and unbindService
     * needs this same object to unbind.
     */
    private static ServiceConnection serviceConnection = null;

    /**
     * Binder that the service calls to report results; kept so repeated binds hand over the same
     * object.
     */
    private static IMixiClient.Stub clientStub = null;

    /**
     * Read when each event arrives, not when the listeners are built, so a callback set after
     * bindAndMix still receives later events; with no callback, events are dropped.
     */
    private Call callback = null;
    /**
     * Turns the death of the remote binder into Call.onError; built once and reused until
     * unbindService.
     */
    private static DeathRecipient deathRecipient = null;

    private Mixhelper() {

    }

    /**
     * Returns the one shared helper; callback lives on this instance, while the binding objects
     * are static.
     */
    public static Mixhelper getInstance() {
        if (instance == null) {
            synchronized (Mixhelper.class) {
                instance = new Mixhelper();
            }
        }
        return instance;
    }

    public void setCallback(Call call) {
        this.callback = call;
    }


    /**
     * 绑定服务并开始请求拼图
     */
    public void bindAndMix(final Context context, final int type, final String path) {
        // Created before the connection so onServiceConnected always has a recipient to link.
        if (deathRecipient == null) {
            deathRecipient = new DeathRecipient() {
                @Override
                public void binderDied() {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            };
        }
        // Built only once until unbindService clears it. It captures the type and path of the call
        // that created it, so a new type or path reaches processMix only after unbindService.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    try {
                        Log.d(TAG, "onServiceConnected");
                        // Link before calling processMix so a crash during the job still reaches
                        // binderDied. Flags 0 is the only value linkToDeath accepts.
                        service.linkToDeath(deathRecipient, 0);
                        IMixService remoteBinder = IMixService.Stub.asInterface(service);

                        // Starts the job in the service; its result comes back later through
                        // clientStub.onEvent, not as a return value.
                        remoteBinder.processMix(type, path);
                    } catch (RemoteException e) {
                        // Reached when linkToDeath finds the binder already dead or processMix
                        // fails across processes.
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // A dead service process can bring onError both from binderDied and from here,
                    // so a callback may be called twice for one failure.
                    Log.d(TAG, "onServiceDisconnected");
                    Log.e(TAG, "远程服务挂掉了~");
                    if (callback != null) {
                        callback.onError();
                    }
                }
            };

        }

        // Explicit intent, so only MixService in this app receives the bind.
        Intent intent = new Intent(context, MixService.class);

        Bundle bundle = new Bundle();
        if (clientStub == null) {
            clientStub = new IMixiClient.Stub() {
                @Override
                public Bundle onEvent(String day,
                                Bundle bundle) throws RemoteException {
                    // Only the "finish" event with a bundle is forwarded; any other event name is
                    // ignored. The path is empty when the service failed to render, because
                    // notifyFinish sends "" then.
                    if ("finish".equals(day) && bundle != null) {
                        if (callback != null) {
                            String newPath = bundle.getString("path");
                            callback.onFinish(newPath);
                        }
                    }
                    // Always answers with an empty bundle; the service ignores the reply.
                    return new Bundle();
                }
            };
        }
        // The binder travels inside a Messenger because a Bundle can carry a Parcelable;
        // MixService.onBind reads the same "clientStub" key and unwraps it with getBinder.
        bundle.putParcelable("clientStub", new Messenger(clientStub));
        intent.putExtras(bundle);
        // BIND_AUTO_CREATE starts the service if it is not running; processMix is called only
        // after onServiceConnected fires.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * 关闭服务
     *
     * @param context 调用这个方法可以关闭拼图服务
     */
    public static void unbindService(Context context) {
        // Unbinding makes MixService.onUnbind end the service process. Clearing the three fields
        // afterwards makes the next bindAndMix build new listeners that capture its own type and
        // path.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        clientStub = null;
        deathRecipient = null;
    }

    /**
     * 读取指定路径的字符串
     **/
    public static String readFile(String path) {
        // Returns null when the file is missing or reading throws. Lines are joined without their
        // line breaks, so a file holding "a", newline, "b" yields "ab".
        String value = null;
        File file = new File(path);
        if (file.exists()) {
            InputStreamReader inputStream = null;
            BufferedReader reader = null;
            try {
                inputStream = new InputStreamReader(new FileInputStream(file));
                reader = new BufferedReader(inputStream);
                StringBuilder sb = new StringBuilder();
                String temp = "";
                while ((temp = reader.readLine()) != null) {
                    sb.append(temp);
                }
                value = sb.toString();

                reader.close();
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return value;
    }

    public static String saveBitmap(Bitmap bmp) {
        // Quality 95. Every call writes the same fixed file, and that path is returned unless
        // ret is -1, when an empty path is returned.
        int ret = ImageUtils2Java.saveBitmapToFile(bmp, 95, bitmapPath);
        if (ret == -1) {
            //保存bitmap失败
            return "";
        }
        return bitmapPath;
    }

    /**
     * Each call overwrites the same JSON file and returns its path unconditionally, without
     * checking whether the write succeeded; pass that path to bindAndMix.
     */
    public static String saveLongMixInfo(LongMixInfo longMixInfo) {
        String json = new Gson().toJson(longMixInfo);
        FileUtils.writeStringToFile(json, jsonPath);
        return jsonPath;
    }

    /**
     * From Jelly Bean on, the string is parsed directly. Older systems go through a lenient
     * JsonReader so Gson accepts non-strict JSON.
     */
    public static LongMixInfo parseLongMixInfo(String json) {
        LongMixInfo info = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            info = new Gson().fromJson(json, LongMixInfo.class);
        } else {
            JsonReader reader = new JsonReader(new StringReader(json));
            reader.setLenient(true);
            info = new Gson().fromJson(reader, LongMixInfo.class);
        }
        return info;
    }


    /**
     * Fixed output file shared by saveBitmap, CreateLongBitmapManager and the path sent back by
     * MixService.notifyFinish.
     */
    public static String getBitmapPath() {
        return bitmapPath;
    }

    /*
     * 定义拼图完成接口
     */
    public interface Call {
        /**
         * Receives the path from the service's finish event; an empty string means rendering
         * failed.
         */
        void onFinish(String bitmapPath);

        /**
         * Called on binder death, service disconnection, or a RemoteException while connecting or
         * starting the job.
         */
        void onError();
    }

    /*获取MixInfo*/
    public static class Builder {

        /*用来描述 MixInfo 导出的Bitmap的宽高*/
        private int size;

        /*描述构成这个MixInfo模板的矩形范围 */
        private Rect rect;

        /*描述模板设计稿的大小，比如 标准还是双标，高标 */
        private int standSize;

        /*这个MixInfo所使用的模板对象*/
        private MixTemplate template;

        /*记录当前拼图的bitmap实际的宽高 List 的长度表示模板的多边形的个数*/
        private ArrayList<Point> bmpSizes;

        private MixPolygonImageInfo[] polygonImageInfos;

        private MixHeaderInfo mixHeaderInfo;

        /*如果当前模板有前景 就不等于null*/
        private MixPolygonVariableFgData[] polygonVarFgInfos;

        /*描述模板会用到的文字信息*/
        private ArrayList<MixTextInfo> textInfos;

        /*需要在模板图片上绘制水印图片时会使用*/
        private MixPolygonWaterInfo[] polygonWaterInfos;

        /*需要在模板图片上绘制二维码图片时会使用*/
        private MixQRCodeInfo[] polygonQrcodeInfos;

        /*名片模板*/
        private MixCardInfo[] polygonCardInfos;

        private MixSignatureInfo signatureInfo;

        private ArrayList<MixTextInfo> drawAddTextInfo;

        private ArrayList<MixShapeEx> drawAddShapeInfo;

        private ArrayList<MixLabel> labels;

        /**
         * Private, so MixInfo objects come only through buildMixInfo. Each field is handed to the
         * matching MixInfo setter, and fields never set are passed as 0 or null.
         */
        private MixInfo build() {
            MixInfo mixInfo = new MixInfo();

            mixInfo.setSize(this.size);
            mixInfo.setmRect(this.rect);
            mixInfo.setStandSize(this.standSize);
            mixInfo.setTemplate(template);
            mixInfo.setBmpSizes(bmpSizes);
            mixInfo.setPolygonImageInfos(polygonImageInfos);
            mixInfo.setMixHeaderInfo(mixHeaderInfo);
            mixInfo.setmPolygonVarFgInfos(polygonVarFgInfos);
            mixInfo.setTextInfos(textInfos);
            mixInfo.setmPolygonWaterInfos(polygonWaterInfos);
            mixInfo.setmPolygonQrcodeInfos(polygonQrcodeInfos);
            mixInfo.setmPolygonCardInfos(polygonCardInfos);
            mixInfo.setmSignatureInfo(signatureInfo);
            mixInfo.setmDrawAddTextInfo(drawAddTextInfo);
            mixInfo.setmDrawAddShapeInfo(drawAddShapeInfo);
            mixInfo.setLabels(labels);

            return mixInfo;
        }

        /**
         * Every setter stores its value and returns this, so calls can be chained before
         * buildMixInfo.
         */
        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setRect(Rect rect) {
            this.rect = rect;
            return this;
        }

        public Builder setStandSize(int standSize) {
            this.standSize = standSize;
            return this;
        }

        public Builder setTemplate(MixTemplate template) {
            this.template = template;
            return this;
        }

        public Builder setBmpSizes(ArrayList<Point> bmpSizes) {
            this.bmpSizes = bmpSizes;
            return this;
        }

        public Builder setPolygonImageInfos(MixPolygonImageInfo[] polygonImageInfos) {
            this.polygonImageInfos = polygonImageInfos;
            return this;
        }

        public Builder setMixHeaderInfo(MixHeaderInfo mixHeaderInfo) {
            this.mixHeaderInfo = mixHeaderInfo;
            return this;
        }

        public Builder setPolygonVarFgInfos(MixPolygonVariableFgData[] polygonVarFgInfos) {
            this.polygonVarFgInfos = polygonVarFgInfos;
            return this;
        }

        public Builder setTextInfos(ArrayList<MixTextInfo> textInfos) {
            this.textInfos = textInfos;
            return this;
        }

        public Builder setPolygonWaterInfos(MixPolygonWaterInfo[] polygonWaterInfos) {
            this.polygonWaterInfos = polygonWaterInfos;
            return this;
        }

        public Builder setPolygonQrcodeInfos(MixQRCodeInfo[] polygonQrcodeInfos) {
            this.polygonQrcodeInfos = polygonQrcodeInfos;
            return this;
        }

        public Builder setPolygonCardInfos(MixCardInfo[] polygonCardInfos) {
            this.polygonCardInfos = polygonCardInfos;
            return this;
        }
    }


    /**
     * The only way to run Builder.build from outside the Builder.
     */
    public static MixInfo buildMixInfo(Builder builder) {
        return builder.build();
    }

}
