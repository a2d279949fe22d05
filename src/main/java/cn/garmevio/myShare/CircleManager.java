package cn.garmevio.myShare;

import BaseDataType.CircleMultiInfo;
import BaseDataType.ImageObject;
import BaseDataType.TextObject;
import BaseDataType.VideoObject;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;

import com.garnefen.cn.circlesdk.CircleApi;
import com.garnefen.cn.circlesdk.CircleSDK;
import com.garnefen.cn.circlesdk.ICIRCLEAPI;

import java.io.File;

public class CircleManager {

    public static CircleManager instance;

    private String text;

    private String imagePath;

    private String videoPath;

    private String materialId;

    private String statId;

    /**
     * Passed unchanged to CircleSDK.createApi.
     */
    private int platform = 2;

    private ShareCallBack callBack;

    private Context context;

    private CircleManager(Context context){
        this.context = context;
    }

    public static CircleManager getInstance(Context context){
        if (instance == null){
            return new CircleManager(context);
        }
        return instance;
    }

    public CircleManager setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * A non-null image path clears the video path so that only one kind is shared; passing null
     * clears neither.
     */
    public CircleManager setImagePath(String imagePath) {
        this.imagePath = imagePath;
        if (imagePath != null){
            videoPath = null;
        }
        return this;
    }

    public CircleManager setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        if (videoPath != null){
            imagePath = null;
        }
        return this;
    }

    public CircleManager setMaterialId(String materialId) {
        this.materialId = materialId;
        return this;
    }

    public CircleManager setStatId(String statId) {
        this.statId = statId;
        return this;
    }

    public CircleManager setCallBack(ShareCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void share(){
        // Null and empty paths both count as missing, and this reports 16744482 to the callback.
        if ((imagePath == null || TextUtils.isEmpty(imagePath)) && (videoPath == null || TextUtils.isEmpty(videoPath))){
            if (callBack != null){
                callBack.onShareError(16744482);
            }
            return;
        }
        if (imagePath != null && videoPath != null){
            if (callBack != null){
                callBack.onShareError(16745750);
            }
            return;
        }
        // 0 means image and 1 means video; the branches below read it.
        int shareType = 0;
        String path = null;
        if (imagePath != null && videoPath == null){
            path = imagePath;
        }else if (imagePath == null && videoPath != null){
            shareType = 1;
            path = videoPath;
        }

        if (path != null){
            File file = new File(path);
            if (!file.exists()){
                if (callBack != null){
                    callBack.onShareError(16744483);
                }
                System.out.println("分享失败, 文件不存在!");
                return;
            }
            ICIRCLEAPI api = CircleSDK.createApi(context, platform);
            CircleMultiInfo circleInfo = new CircleMultiInfo();

            Uri targetUri = toShareUri(path);

            // Returns without any callback when the path is not under /storage/emulated, because
            // toShareUri gives null then.
            if (targetUri == null) return;

            if (shareType == 0){
                ImageObject imageObj = new ImageObject();
                imageObj.imageUri = targetUri;
                if (materialId != null && statId != null){
                    // The material JSON goes into the imagePath field, and only when both ids are
                    // set; materialId "7" and statId "s1" give
                    // {"material":[{"id":"7","stat_id":"s1"}]}.
                    imageObj.imagePath = "{\"material\":[{\"id\":\"" + materialId + "\",\"stat_id\":\"" + statId + "\"}]}";
                }
                circleInfo.setImageObject(imageObj);
            }else {
                VideoObject videoObject = new VideoObject();
                videoObject.videoUri = targetUri;
                if (materialId != null && statId != null){
                    videoObject.videoPath = "{\"material\":[{\"id\":\"" + materialId + "\",\"stat_id\":\"" + statId + "\"}]}";
                }
                circleInfo.setVideoObject(videoObject);
            }

            if (text != null){
                TextObject textObject = new TextObject();
                textObject.text = text;
                circleInfo.setTextObject(textObject);
            }

            api.setShareInfo(circleInfo);
            api.share();

            // The listener is a static setting on CircleApi, registered after share() has been
            // called.
            CircleApi.setOnCallBackListener(callbackListener);
        }
    }

    /**
     * 把本地路径转成 file:// 形式的 Uri，.MP4 后缀的文件会先改名为 .mp4
     */
    private Uri toShareUri(String sharePath) {
        Uri targetUri = null;
        if (sharePath.endsWith(".MP4")){
            File oldFile = new File(sharePath);
            String newPath = sharePath.substring(0,sharePath.lastIndexOf(".")) + ".mp4";
            if (oldFile.renameTo(new File(newPath))){
                sharePath = newPath;
            }
        }
        if (sharePath.startsWith("file:///storage/emulated")){
            targetUri = Uri.parse(sharePath);
        } else if (sharePath.startsWith("/storage/emulated")){
            sharePath = "file://" + sharePath;
            targetUri = Uri.parse(sharePath);
        }

        return targetUri;
    }

    /**
     * State 0 reports success, 10001 opens the share-hub page in a browser or shows a toast when
     * none is installed, and any other state reports 16744481; msg is shown as a toast in every
     * case.
     */
    private CircleApi.OnCallBackListener callbackListener = new CircleApi.OnCallBackListener() {
        @Override
        public void onCallBack(int state, String msg) {
            if (state == 0){
                if (callBack != null){
                    callBack.onShareSuccess();
                }
            }else if (state == 10001){
                boolean hasInstalledBrowser = Utils.hasBrowser(context);
                if (hasInstalledBrowser){
                    String url = PhoneTools.replaceTrackingFields("http://share-hub.example/");
                    Uri uri = Uri.parse(url);
                    Log.i("AdvertisementUtils", "onNoDoubleClick: uri"+uri);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    context.startActivity(intent);
                }else{
                    ToastUtils.showToast(context,"手机还没有安装浏览器");
                }
            }else {
                if (callBack != null){
                    callBack.onShareError(16744481);
                }
            }
            ToastUtils.showToast(context,msg);
        }
    };

    public interface ShareCallBack{
        void onShareSuccess();
        void onShareError(int result);
    }
}
