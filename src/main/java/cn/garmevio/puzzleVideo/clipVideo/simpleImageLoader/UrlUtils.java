package cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public class UrlUtils {

    private static final String TAG = "UrlUtils";

    /**
     * 获取uri的scheme
     *
     * @return 字符串
     */
    public static String getScheme2(String uri) {
        String ret = null;
        if (!TextUtils.isEmpty(uri)) {
            ret = Uri.parse(uri).getScheme();
        }
        return ret;
    }

    /**
     * 获取uri的authority
     *
     * @return 字符串
     */
    public static String getAuthority2(String uri) {
        String ret = null;
        if (!TextUtils.isEmpty(uri)) {
            ret = Uri.parse(uri).getAuthority();
        }
        return ret;
    }

    /**
     * 获取uri的path
     *
     * @return 字符串
     */
    public static String getPath2(String uri) {
        String ret = null;
        if (!TextUtils.isEmpty(uri)) {
            ret = Uri.parse(uri).getPath();
        }
        return ret;
    }

    /**
     * 获取uri的fragment
     *
     * @return 字符串
     */
    public static String getFragment2(String uri) {
        String ret = null;
        if (!TextUtils.isEmpty(uri)) {
            ret = Uri.parse(uri).getFragment();
        }
        return ret;
    }

    /**
     * 获取uri的schemeSpecificPart
     *
     * @return 字符串
     */
    public static String getSchemeSpecificPart2(String uri) {
        String ret = null;
        if (!TextUtils.isEmpty(uri)) {
            ret = Uri.parse(uri).getSchemeSpecificPart();
        }
        return ret;
    }

    /**
     * 获取uri的host
     *
     * @return 字符串
     */
    public static String getHost2(String uri) {
        String ret = null;
        if (!TextUtils.isEmpty(uri)) {
            ret = Uri.parse(uri).getHost();
        }
        return ret;
    }

    /**
     * 获取uri的getPort
     */
    public static int getPort2(String uri) {
        // Uri also returns -1 when the URI names no port, so callers cannot tell empty input from
        // a missing port.
        int ret = -1;
        if (!TextUtils.isEmpty(uri)) {
            ret = Uri.parse(uri).getPort();
        }
        return ret;
    }

    /**
     * 获取uri的片段列表
     *
     * @return 字符串列表
     */
    public static List<String> getPathSegments2(String uri) {
        List<String> ret = null;
        if (!TextUtils.isEmpty(uri)) {
            ret = Uri.parse(uri).getPathSegments();
        }
        return ret;
    }

    /**
     * 将url中的参数解析出来，并放入HashMap<String, String>中
     */
    public static HashMap<String, String> getQueryParameters(String url) {
        HashMap<String, String> ret = null;
        if (!TextUtils.isEmpty(url)) {
            // Non-empty input always gets a map, possibly empty: a URI with no query yields {}
            // rather than null.
            ret = new HashMap<>();
            try {
                Uri uri = Uri.parse(url);
                // When a key repeats, getQueryParameter gives its first value, so a=1&a=2 maps a
                // to 1.
                for (String key : uri.getQueryParameterNames()) {
                    ret.put(key, uri.getQueryParameter(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

}
