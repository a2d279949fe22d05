package cn.garmevio.statisticlibs;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.jane.common.util.BitmapCreator;
import cn.garmevio.jane.common.util.BitmapUtils;
import cn.garmevio.tianutils.NetCore2;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class PhotoStat
{
    public static final String appName = "ps_stat";
    public static final String offKey = "off";
    // 往阿里云上传图片服务开关
    public static boolean enabled = false;
    public static final int IMAGE_SIZE = 300;
    public static boolean serverSwitch = false;
    public static Data statData = null;

    public static void init(Context context, Data data){
        try {
            enabled = context.getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean(offKey, true);
            statData = data;
            if (enabled){
                if (data.imei == null){
                    String imei = CommonUtils.getImei(context);
                    data.imei = imei;
                }
                fetchSwitch(statData);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 通过服务端控制该功能的开关
     */
    private static void fetchSwitch(final Data data){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();// 接口需要的参数

                    String splicing = params.toString();
                    splicing = "poco_" + splicing + "_app";
                    String sign = CommonUtils.digest("MD5", splicing);
                    sign = sign.substring(5, sign.length() - 8);

                    JSONObject postBody = new JSONObject();
                    postBody.put("param",params);
                    postBody.put("sign_code", sign);//MD5(“poco_” + param_string + “_app”)
                    postBody.put("version", data.userId);
                    postBody.put("os_type", "android");//针对于客户端的判断
                    long ctime = System.currentTimeMillis();
                    postBody.put("ctime", ctime);//当前时间戳
                    postBody.put("is_enc", 0);//是否加密 0不加密
                    postBody.put("app_name", data.sessionId);

                    postBody.put("imei", data.imei);//设备Id

                    StringBuffer urlbuffer = new StringBuffer();
                    urlbuffer.append(data.url);
                    if (data.url.contains("?")) {
                        urlbuffer.append('&');
                    }
                    else {
                        urlbuffer.append('?');
                    }
                    urlbuffer.append("req=");
                    String tp = postBody.toString();
                    tp = new String(Base64.encode(tp.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
                    urlbuffer.append(tp);

                    NetCore2 net = new NetCore2();
                    NetCore2.NetMsg msg = net.httpGet(urlbuffer.toString(), null);

                    if (msg.data != null){
                        String str = new String(msg.data);
                        JSONObject object = new JSONObject(str);
                        JSONObject dataObj = object.getJSONObject("data");
                        if (dataObj != null) {
                            JSONObject retData = dataObj.getJSONObject("ret_data");
                            if (retData != null) {
                                if (retData.has("switch")) {
                                    int swi = retData.getInt("switch");
                                    serverSwitch = swi == 1 ? true : false;
                                }
                            }
                        }

                    }
                }
                catch(Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void upload(Context context, Bitmap bitmap, String uploadDir,String fileName){
        uploadObject(context,bitmap,uploadDir, fileName);
    }

    public static void upload(Context context, String filePath, String uploadDir,String fileName){
        uploadObject(context,filePath, uploadDir, fileName);
    }

    private synchronized static void uploadObject(Context context, Object obj, String uploadDir, String fileName){
        try{
            if (enabled && serverSwitch) {
                Bitmap bmp = null;
                if (obj instanceof Bitmap){
                    Bitmap bitmap = (Bitmap) obj;
                    bmp = BitmapCreator.createBitmap(bitmap, IMAGE_SIZE, IMAGE_SIZE, -1, 0, Bitmap.Config.ARGB_8888);
                }else if(obj instanceof String){
                    String path = (String) obj;
                    bmp = BitmapUtils.decodeBitmapSampled(context, path, 0, -1, 200, 200, Bitmap.Config.ARGB_8888);
                }

                if (bmp != null) {
                    uploadInBackground(context, bmp, uploadDir, fileName);
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    private static void uploadInBackground(final Context context, final Bitmap bitmap, final String uploadDir, final String fileName){
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                try{
                    byte[] bytes = toJpegBytes(bitmap);
                    AliyunPicUpload upload = new AliyunPicUpload();
                    upload.upload(context, fileName, statData, bytes);
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        };
        thread.start();

        enabled = false;
        context.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putBoolean(offKey, enabled).apply();
    }

    public static byte[] toJpegBytes(Bitmap bmp){
        byte[] bytes = null;
        if (bmp != null){
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            bytes = stream.toByteArray();
        }
        return bytes;
    }

    /**
     * 数据
     */
    public static class Data {

        //channelCode
        public String channel;
        //填入请求的version字段
        public String userId;
        //应用标识, 填入请求的app_name字段
        public String sessionId;
        //该数据用于调用fetchSwitch时使用
        public String url; //校验开关地址
        public String imei;//设备id
        public String appVersion;
    }

}
