/*
 * Shares one local image or one local video through the circle SDK, with optional text and
 * material tags. Callers chain the setters and then call share. share checks the content, the
 * file's existence and the path form, builds a CircleMultiInfo and passes it to the API. Results
 * reach the ShareCallBack through a listener that is registered right after the share call. Values
 * set on an object stay in place for later share calls on that same object.
 */
package cn.garmevio.jane.share;

import BaseDataType.CircleMultiInfo;
import BaseDataType.ImageObject;
import BaseDataType.TextObject;
import BaseDataType.VideoObject;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.R;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;

import com.garnefen.cn.circlesdk.CircleApi;
import com.garnefen.cn.circlesdk.CircleSDK;
import com.garnefen.cn.circlesdk.ICIRCLEAPI;

import java.io.File;

/**
 * 分享工具类
 */
public class CircleManager {

    public interface ShareCallBack {
        public void onSuccess();

        public void onError(int errorCode);
    }

    public static final int ERROR_GENERAL = 0xFF8021;
    public static final int ERROR_NO_CONTENT = 0xFF8022;
    public static final int ERROR_FILE_MISSING = 0xFF8023;
    public static final int ERROR_CONFLICT = 0xFF8516;

    private Context context;
    private int sdkType = 2;

    private CircleManager(Context context) {
        this.context = context;
    }

    public static CircleManager instance = null;

    /**
     * Returns the object held in the public instance field when that field is set. Otherwise each
     * call builds a new manager that is not stored, so setter values do not carry over between
     * such calls.
     */
    public static CircleManager getInstance(Context context) {
        if (instance == null) {
            return new CircleManager(context);
        } else {
            return instance;
        }
    }

    private String text;
    private String imagePath;
    private String videoPath;
    private String materialId;
    private String statId;

    private ShareCallBack callBack;

    public CircleManager setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * A non-null image clears any video, and setVideoPath does the reverse, so the last non-null
     * path set wins.
     */
    public CircleManager setImagePath(String imagePath) {
        this.imagePath = imagePath;
        if (imagePath != null) {
            videoPath = null;
        }
        return this;
    }

    public CircleManager setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        if (videoPath != null) {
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

    public void share() {

        // Checks run in this order: no path gives ERROR_NO_CONTENT, and a file that does not exist
        // gives ERROR_FILE_MISSING. Each check stops before the SDK is touched.
        if ((imagePath == null || TextUtils.isEmpty(imagePath))
                &&
                (videoPath == null || TextUtils.isEmpty(videoPath))) {
            if (callBack != null) {
                callBack.onError(ERROR_NO_CONTENT);
            }
            return;
        }

        if (imagePath != null && videoPath != null) {
            if (callBack != null) {
                callBack.onError(ERROR_CONFLICT);
            }
            return;
        }

        String realPath = null;
        // type 0 means an image and 1 means a video; it picks which share object is built below.
        int type = 0;

        if (imagePath == null && videoPath != null) {
            type = 1;
            realPath = videoPath;
        } else if (imagePath != null && videoPath == null) {
            type = 0;
            realPath = imagePath;
        }

        if (realPath == null) {
            return;
        }
        else {
            if (!new File(realPath).exists()){
                if (callBack != null) {
                    callBack.onError(ERROR_FILE_MISSING);
                }
                System.out.println("分享失败, 文件不存在!");
                return;
            }
        }

        ICIRCLEAPI api = CircleSDK.createApi(context, sdkType);
        CircleMultiInfo multiInfo = new CircleMultiInfo();

        Uri uri = toUri(realPath);
        // A path outside /storage/emulated yields no Uri, and share then ends without any
        // callback.
        if (uri == null) {
            return;
        }

        if (type == 0) {
            ImageObject image = new ImageObject();
            image.imageUri = uri;
            // When both the material id and the stat id are set, a JSON string goes into the
            // object's path field; for example, ids m1 and s2 give
            // {"material":[{"id":"m1","stat_id":"s2"}]}.
            if (materialId != null && statId != null) {
                image.imagePath = "{"
                        +"\"material\":"
                        +"["
                        +"{"
                        +"\"id\":\""+materialId+"\","
                        +"\"stat_id\":\""+statId+"\""
                        +"}"
                        +"]"
                        +"}";
            }
            multiInfo.setImageObject(image);
        } else {
            VideoObject video = new VideoObject();
            video.videoUri = uri;
            if (materialId != null && statId != null) {
                video.videoPath = "{"
                        +"\"material\":"
                        +"["
                        +"{"
                        +"\"id\":\""+materialId+"\","
                        +"\"stat_id\":\""+statId+"\""
                        +"}"
                        +"]"
                        +"}";
            }
            multiInfo.setVideoObject(video);
        }

        if (text != null) {
            TextObject textObject = new TextObject();
            textObject.text = text;
            multiInfo.setTextObject(textObject);
        }

        api.setShareInfo(multiInfo);
        api.share();

        // The listener is registered through a static call on CircleApi, after sharing has
        // started.
        CircleApi.setOnCallBackListener(callBackListener);
    }

    /**
     * Code 0 calls onSuccess. Code 10001 opens the community page in a browser, or shows a toast
     * when no browser is installed, and does not call the callback. Any other code reports
     * ERROR_GENERAL.
     */
    private CircleApi.OnCallBackListener callBackListener = new CircleApi.OnCallBackListener() {
        @Override
        public void onCallBack(int code, String msg) {
            // code, 返回码, 成功 or 失败
            // msg, 信息字符串
            if (code == 0) {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            } else if (code == 10001) {
                // open the community website in a browser
                if (Utils.isBrowserInstalled(context)){
                    String url = PhoneTools.replaceTrackingFields("http://community.example/");
                    Uri uri = Uri.parse(url);
                    Log.i("AdvertisementUtils", "onNoDoubleClick: uri"+uri);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
                else{
                    ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.common_no_browser));
                }
            } else {
                if (callBack != null) {
                    callBack.onError(ERROR_GENERAL);
                }
            }

            // The SDK's message is shown as a toast after every outcome, including success.
            ToastUtils.showToast(context, msg);
        }
    };

    private Uri toUri(String path) {
        Uri uri = null;

        if (path.endsWith(".MP4")) {
            File videoFile = new File(path);
            String name = path.substring(0, path.lastIndexOf("."));
            String destPath = name + ".mp4";
            File destFile = new File(destPath);
            if (videoFile.renameTo(destFile)) {
                path = destPath;
            }
        }

        if (path.startsWith("file:///storage/emulated")) {
            uri = Uri.parse(path);
        }

        if (path.startsWith("/storage/emulated")) {
            path = "file://" + path;
            uri = Uri.parse(path);
        }

        return uri;
    }

}
