/*
 * Wraps the Tencent QQ SDK and the QQ Connect graph HTTP endpoints so an Activity can sign in with
 * QQ, read the profile, upload photos to albums, and share to QQ or Qzone. Login and every share
 * method build a request, store a fresh IUiListener in the shared uiListener field and hand it to
 * the SDK. The host Activity must forward its results through onActivityResult so the SDK can
 * reach that listener. The HTTP methods call netCore synchronously and rebuild the access_token,
 * oauth_consumer_key and openid parameters on each call. Failures are recorded in the inherited
 * errorCode, and showToast turns some of those codes into messages.
 */
package cn.garmevio.blogcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import cn.garmevio.tianutils.NetCore2;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Relies on BaseBlog for context, errorCode, accessToken, netCore, blogType, urlEncode, parseQuery
 * and the token getters and setters used throughout.
 */
public class QzoneBlog2 extends BaseBlog
{

    /**
     * Shown by login only when showProgress is set. Every login outcome dismisses it and nulls it,
     * and so does clear.
     */
    private ProgressDialog progressDialog;

    /**
     * Status values passed to SendQQorQzoneCompletelistener.onResult by the SDK listeners of every
     * share and publish method.
     */
    public static final int RESULT_SUCCESS = 1001;
    public static final int RESULT_CANCEL = 1002;
    public static final int RESULT_FAIL = 1003;

    /**
     * Replaced on each login call. The listeners read this field when they fire, so a result from
     * an earlier login attempt reaches whichever callback was set last.
     */
    private BindQzoneCallback bindCallback;
    /**
     * Always holds the listener of the most recent SDK request. onActivityResult passes it to the
     * SDK, so a request started before an earlier one returns takes over the earlier result.
     */
    private IUiListener uiListener;
    /**
     * Receives one RESULT_* status per share or publish request. shareLinkWithListener swaps it
     * for a wrapper for the duration of one request.
     */
    private SendQQorQzoneCompletelistener shareListener;

    /**
     * appId goes to Tencent.createInstance and is sent as oauth_consumer_key. authUrl is the
     * redirect for getAuthUrl and the prefix that parseAuthCallback checks.
     */
    private String appId = BlogConfig.qzoneAppKey;
    private String appKey = BlogConfig.qzoneAppSecret;
    private String authUrl = BlogConfig.qzoneRedirectUrl;


    /**
     * Instance field initializers such as appId run after super returns and before the rest of
     * this body, so appId is already set when createInstance uses it. tencent has no initializer
     * of its own, so this assignment is kept.
     */
    public QzoneBlog2(Context context)
    {
        super(context);
        // This value is copied into UserInfo.blogType by getUserInfo.
        blogType = 16;
        tencent = Tencent.createInstance(appId, this.context);
    }

    /**
     * Permissions requested by tencent.login; the album and upload entries cover listAlbums,
     * createAlbum and the upload_pic calls.
     */
    public static final String QZONE_SCOPE = "get_simple_userinfo,get_user_info,list_album,add_album,upload_pic,add_topic";
    public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    /**
     * Null until login succeeds or setOpenId is called. fetchOpenId makes a network request only
     * while it is null, and afterwards reuses it for any token.
     */
    protected String openId = null;
    protected String userName;
    /**
     * When false, login shows no ProgressDialog, and every dismiss step is skipped.
     */
    public boolean showProgress = true;
    private Tencent tencent;

    public void setShareListener(SendQQorQzoneCompletelistener shareListener)
    {
        // Set this before starting a share so the SDK listener has a target; a null listener means
        // results are dropped.
        this.shareListener = shareListener;
    }

    public void setOpenId(
            String openid)
    {
        // Presetting the id lets fetchOpenId skip its /oauth2.0/me request.
        openId = openid;
    }

    public void bindQzone(
            BindQzoneCallback callback)
    {
        // Same as login, with a fixed progress message.
        login("绑定QQ空间中...", callback);
    }

    public boolean isQQInstalled()
    {
        // Reports false when context is null, without checking the device.
        boolean ret = false;
        if (null != context) {
            ret = Tools.isAppInstalled(context, QQ_PACKAGE_NAME);
        }
        return ret;
    }

    public void openQQ()
    {
        // Launches QQ only if the package manager returns a launch intent for it.
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        try {
            intent = packageManager.getLaunchIntentForPackage(QQ_PACKAGE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Has three outcomes. If QQ is missing, it reports 20496 and calls onFailure synchronously. If
     * tencent is null, as after clear, it reports 16386. Otherwise it starts the SDK login, whose
     * result comes back through onActivityResult to the listener built here. context must be an
     * Activity for the cast before tencent.login.
     */
    public void login(
            String msg,
            BindQzoneCallback callback)
    {
        bindCallback = callback;
        if (!Tools.isAppInstalled(context, QQ_PACKAGE_NAME)) {
            errorCode = 20496;
            if (bindCallback != null) {
                bindCallback.onFailure();
            }
        } else if (tencent != null) {
            if (showProgress) {
                // Dismisses a dialog left from an earlier login so repeated calls do not stack
                // dialogs.
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                    this.progressDialog = null;
                }
                this.progressDialog = ProgressDialog.show(context, "", msg);
                this.progressDialog.setProgressStyle(0);
            }

            uiListener = null;
            // Replaces any share listener still pending, so a later onActivityResult for that
            // share is delivered here instead.
            uiListener = new IUiListener()
            {
                @Override
                public void onCancel()
                {
                    if (showProgress) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }

                    // A user cancel is told apart from other failures only by errorCode 20497;
                    // bindCallback receives the same onFailure.
                    errorCode = 20497;
                    if (bindCallback != null) {
                        bindCallback.onFailure();
                    }
                }

                @Override
                public void onComplete(final Object response)
                {
                    // The Handler binds to the thread that calls onComplete. Runnables posted to
                    // it, including postBindFailure, therefore call bindCallback on that thread
                    // rather than on the worker.
                    Handler handler = new Handler();
                    // Runs on a worker thread because getUserInfo, and fetchOpenId if needed,
                    // perform HTTP requests.
                    Thread thread = new Thread()
                    {
                        public void run()
                        {
                            try {
                                // The session held by the Tencent instance is preferred. The raw
                                // response is parsed only when that session lacks a token, an
                                // openid or a positive expiry. In that case getString throws if a
                                // key is absent, and the catch below ends the attempt by
                                // reporting a failure to bindCallback.
                                if (tencent.getAccessToken() != null && tencent.getAccessToken().length() > 0
                                        && tencent.getOpenId() != null && tencent.getOpenId().length() > 0
                                        && tencent.getExpiresIn() > 0) {
                                    accessToken = tencent.getAccessToken();
                                    // Stored as a string so both sources match, for example an SDK
                                    // expiry of 3600 becomes "3600" just as the JSON value would.
                                    expiresIn = "" + tencent.getExpiresIn();
                                    openId = tencent.getOpenId();
                                } else {
                                    JSONObject json = (JSONObject) response;
                                    accessToken = json.getString("access_token");
                                    expiresIn = json.getString("expires_in");
                                    openId = json.getString("openid");
                                }

                                // openId was set just above, so fetchOpenId inside getUserInfo
                                // returns it without another request. The profile is cached in
                                // userInfo for getCachedUserInfo.
                                userInfo = getUserInfo();
                                if (userInfo != null) {
                                    userName = userInfo.screenName;
                                } else {
                                    // The fallback name keeps a failed profile lookup from failing
                                    // the whole bind, because the check below requires a non-empty
                                    // userName.
                                    userName = "qzone";
                                }

                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Success needs all four values non-empty and a callback
                                        // present. A null bindCallback falls to the else branch,
                                        // which only records 16386.
                                        if (accessToken != null && accessToken.length() > 0
                                                && expiresIn != null && expiresIn.length() > 0
                                                && openId != null && openId.length() > 0
                                                && userName != null && userName.length() > 0
                                                && bindCallback != null) {
                                            // Writes the session back into the SDK instance so
                                            // later SDK share calls run under this login.
                                            tencent.setOpenId(openId);
                                            tencent.setAccessToken(accessToken, "" + expiresIn);
                                            bindCallback.onBindSuccess(accessToken, expiresIn, openId, userName);
                                        } else {
                                            errorCode = 16386;
                                            if (bindCallback != null) {
                                                bindCallback.onFailure();
                                            }
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Parse or network errors go through postBindFailure so that
                                // onFailure still runs on the handler thread, not on the worker.
                                postBindFailure(handler);
                            } catch (Exception e) {
                                e.printStackTrace();
                                postBindFailure(handler);
                            } finally {
                                // Runs whether the success runnable was posted or a failure was,
                                // so the dialog is cleared in both cases.
                                if (showProgress) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                }
                            }
                        }
                    };
                    thread.start();
                }

                @Override
                public void onError(UiError uiError)
                {
                    if (showProgress) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }

                    // SDK errors and all other bind failures share errorCode 16386.
                    errorCode = 16386;
                    if (bindCallback != null) {
                        bindCallback.onFailure();
                    }
                }

            };
            // The SDK login result reaches uiListener only when the host Activity forwards
            // onActivityResult for request code 11101 or the other codes listed there.
            tencent.login((Activity) context, QZONE_SCOPE, uiListener);
        } else {
            // Reached when tencent was nulled by clear.
            errorCode = 16386;
            if (bindCallback != null) {
                bindCallback.onFailure();
            }
        }
    }

    /**
     * Both catch blocks use this to post the failure report, so bindCallback never runs on the
     * worker thread.
     */
    private void postBindFailure(Handler handler)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                errorCode = 16386;
                if (bindCallback != null) {
                    bindCallback.onFailure();
                }
            }
        });
    }

    /**
     * Returns the cached openId when present. Otherwise it calls /oauth2.0/me, whose body wraps
     * JSON in a callback, and takes the text between the first '(' and the last ')'. For callback(
     * {"openid":"A1"} ); that gives {"openid":"A1"}, which is then cached. A body with a "ret" key
     * sets the converted code and returns null. Any other failure sets 16386.
     */
    protected String fetchOpenId(
            String accessToken)
    {
        String id = null;

        if (openId == null) {
            String url = "https://graph.qq.com/oauth2.0/me?access_token=" + urlEncode(accessToken);
            String result = Tools.responseToString(netCore.httpGet(url));
            if (result != null && result.length() > 0) {
                int start = result.indexOf('(');
                int end = result.lastIndexOf(')');
                //返回内容形如 callback(xxx);，取括号内的 JSON 解析
                if (result.length() > 13 && start >= 0 && end > 0) {
                    String jsonValue = result.substring(start + 1, end);
                    try {
                        JSONTokener jsonParser = new JSONTokener(jsonValue);
                        JSONObject jsonCont = (JSONObject) jsonParser.nextValue();
                        if (jsonCont.has("ret")) {
                            int ret = jsonCont.getInt("ret");
                            errorCode = convertErrorCode(ret);
                            return null;
                        } else {
                            openId = jsonCont.getString("openid");
                            return openId;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            errorCode = 16386;
            id = null;
        } else {
            id = openId;
        }

        return id;
    }

    /**
     * Maps the six listed server codes to 20488 and every other value to 16386. For example,
     * 100014 gives 20488 and 1 gives 16386.
     */
    protected int convertErrorCode(
            int code)
    {
        int ret = 16386;
        switch (code) {
            case 100013:
            case -23:
            case 100015:
            case 100014:
            case 100016:
            case 100007:
                ret = 20488;
                break;
        }

        return ret;
    }

    @Override
    public String getAuthUrl()
    {
        // Builds an implicit-grant authorize URL (response_type=token) that asks only for
        // upload_pic. appId is URL-encoded, but authUrl is appended as it stands.
        StringBuilder url = new StringBuilder();
        url.append("https://openmobile.qq.com/oauth2.0/m_authorize?response_type=token&display=mobile&scope=upload_pic&client_id=");
        url.append(urlEncode(appId));
        url.append("&redirect_uri=");
        url.append(authUrl);
        return url.toString();
    }

    public Bundle parseAuthCallback(
            String url)
    {
        // The token comes back in the fragment, so only the part after the first '#' is parsed.
        // For authUrl + "#access_token=abc&expires_in=3600", parseQuery receives
        // "access_token=abc&expires_in=3600". The method returns null for a null URL, a different
        // prefix, or no '#'.
        Bundle params = null;

        if (url != null) {
            if (url.startsWith(authUrl)) {
                String[] arr = url.split("#");
                if (arr.length >= 2) {
                    String query = arr[1];
                    params = BaseBlog.parseQuery(query);
                }
            }
        }

        return params;
    }

    /**
     * Filled by login's worker thread. getUserInfo itself returns a new object without writing
     * here.
     */
    protected UserInfo userInfo;

    public UserInfo getCachedUserInfo()
    {
        return userInfo;
    }

    @Override
    public UserInfo getUserInfo()
    {
        // The openid parameter comes from fetchOpenId, which may issue its own request first when
        // no openId is cached.
        String url = "https://graph.qq.com/user/get_user_info?access_token=" + urlEncode(getAccessToken())
                + "&oauth_consumer_key=" + urlEncode(appId)
                + "&openid=" + urlEncode(fetchOpenId(getAccessToken()));

        String result = Tools.responseToString(netCore.httpGet(url));
        if (result != null && !result.equals("")) {
            try {
                JSONTokener jsonParser = new JSONTokener(result);
                JSONObject jsonCont = (JSONObject) jsonParser.nextValue();

                // A missing "ret", non-JSON text, or any missing profile key throws into the catch
                // below, and the method ends with 16386. A non-zero ret instead returns null with
                // the converted code.
                int ret = jsonCont.getInt("ret");
                if (ret != 0) {
                    errorCode = convertErrorCode(jsonCont.getInt("ret"));
                    return null;
                } else {
                    UserInfo info = new UserInfo();
                    // Only the nickname and the two avatar URLs are filled. id is left empty, and
                    // blogType is 16 from the constructor.
                    info.id = "";
                    info.screenName = jsonCont.getString("nickname");
                    info.headUrl = jsonCont.getString("figureurl_2");
                    info.avatarLarge = jsonCont.getString("figureurl_qq_2");
                    info.blogType = blogType;
                    return info;
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        errorCode = 16386;
        return null;
    }

    @Override
    public String share(
            String msg,
            String path,
            Float x,
            Float y)
    {
        // Posts a multipart upload to upload_pic. A null msg becomes the description "test". x and
        // y are sent only when both are given, and a null path sends no file part. On ret 0 the
        // raw response text is returned.
        String result = null;
        String summary = msg == null ? "test" : msg;

        HashMap<String, String> nvps = new HashMap<String, String>();
        nvps.put("oauth_consumer_key", urlEncode(appId));
        nvps.put("access_token", urlEncode(getAccessToken()));

        nvps.put("openid", urlEncode(fetchOpenId(getAccessToken())));
        nvps.put("photodesc", summary);
        if (x != null && y != null) {
            nvps.put("x", x.toString());
            nvps.put("y", y.toString());
        }

        ArrayList<NetCore2.FormData> pics = null;
        if (path != null) {
            pics = new ArrayList<NetCore2.FormData>();
            NetCore2.FormData pic = new NetCore2.FormData();
            pic.name = "picture";
            pic.mimeType = NetCore2.getMimeType(path);
            pic.filePath = path;
            pics.add(pic);
        }

        String url = "https://graph.qq.com/photo/upload_pic";
        // The value returned by httpPost is read through .data without a null check.
        byte[] bytes = netCore.httpPost(url, nvps, pics).data;
        result = Tools.bytesToString(bytes);

        if (result != null && !result.equals("")) {
            try {
                JSONTokener jsonParser = new JSONTokener(result);
                JSONObject jsonCont = (JSONObject) jsonParser.nextValue();

                int ret = jsonCont.getInt("ret");
                if (ret != 0) {
                    // The chained assignment stores the converted code both in errorCode and in
                    // ret for the check that follows.
                    ret = errorCode = convertErrorCode(jsonCont.getInt("ret"));
                    if (ret == 12289) {
                        return result;
                    } else {
                        return null;
                    }
                } else {
                    return result;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        errorCode = 16386;
        return null;
    }

    @Override
    public IdolInfos getIdols(
            int startIndex,
            int pageSize)
    {
        // Always returns null; this class offers no idol listing.
        return null;
    }

    @Override
    public boolean loadAuthCode(
            Bundle params)
    {
        // Takes access_token and expires_in from a Bundle such as the one parseAuthCallback
        // returns. An empty token is normalised to null, and the result is true only when a
        // non-empty token is present. A null Bundle leaves the current token to decide the result.
        boolean flag = false;

        if (params != null) {
            setAccessToken(params.getString("access_token"));
            setExpiresIn(params.getString("expires_in"));
        }

        if (accessToken == null || accessToken.equals("")) {
            flag = false;
            accessToken = null;
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * 分享图片（发表说说）
     *
     * @param path 本地图片路径
     */
    public void shareImage(String content, String path, String summary, String img, SendQzoneListener listener)
    {
        // Publishes path as an image post through publishToQzone with mediaType 1. Its outcome
        // reaches shareListener, and the return value is dropped.
        publishToQzone(1, path);
    }

    /**
     * 分享到QQ空间
     */
    public void shareLink(String title, String url, String summary, String img, String star, SendQzoneListener listener)
    {
        // Delegates to shareLinkWithListener, which routes the outcome to listener.
        shareLinkWithListener(title, url, summary, img, listener);
    }

    /**
     * 分享到QQ空间
     */
    public void shareLinkAlt(String title, String url, String summary, String img, String star, SendQzoneListener listener)
    {
        // Delegates the same way as shareLink.
        shareLinkWithListener(title, url, summary, img, listener);
    }

    private void shareLinkWithListener(String title, String url, String summary, String img, final SendQzoneListener listener)
    {
        // Wraps shareListener for one request so the result reaches both the previous listener and
        // listener. The wrapper restores previous before forwarding, so later shares do not pass
        // through it again.
        final SendQQorQzoneCompletelistener previous = shareListener;
        if (listener != null) {
            shareListener = new SendQQorQzoneCompletelistener()
            {
                @Override
                public void onResult(int status)
                {
                    shareListener = previous;
                    if (previous != null) {
                        previous.onResult(status);
                    }
                    if (status == RESULT_SUCCESS) {
                        listener.onSuccess();
                    } else {
                        listener.onError();
                    }
                }
            };
        }
        // img becomes the image and url the targetUrl. If shareToQzone returns false
        // synchronously, for example because QQ is missing, no SDK callback will come, so the
        // listener is restored and onError fires at once.
        if (!shareToQzone(summary, img, title, url)) {
            shareListener = previous;
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * Uploads like share, but with the fixed description "upload", no coordinates, and an albumid
     * only when it is non-empty. Results follow the same rules: raw text on ret 0, null with
     * errorCode set otherwise.
     */
    public  String uploadPhoto(String path, String albumid) {
        String result = null;

        HashMap<String, String> nvps = new HashMap<String, String>();
        nvps.put("oauth_consumer_key", urlEncode(appId));
        nvps.put("access_token", urlEncode(getAccessToken()));
        nvps.put("openid", urlEncode(fetchOpenId(getAccessToken())));
        nvps.put("photodesc", "upload");
        if (albumid != null && albumid.length() > 0) {
            nvps.put("albumid", albumid);
        }

        ArrayList<NetCore2.FormData> pics = null;
        if (path != null) {
            pics = new ArrayList<NetCore2.FormData>();
            NetCore2.FormData pic = new NetCore2.FormData();
            pic.name = "picture";
            pic.mimeType = NetCore2.getMimeType(path);
            pic.filePath = path;
            pics.add(pic);
        }

        String url = "https://graph.qq.com/photo/upload_pic";
        byte[] bytes = netCore.httpPost(url, nvps, pics).data;
        result = Tools.bytesToString(bytes);

        if (result != null && !result.equals("")) {
            try {
                JSONTokener jsonParser = new JSONTokener(result);
                JSONObject jsonCont = (JSONObject) jsonParser.nextValue();

                int ret = jsonCont.getInt("ret");
                if (ret != 0) {
                    ret = errorCode = convertErrorCode(jsonCont.getInt("ret"));
                    if (ret == 12289) {
                        return result;
                    } else {
                        return null;
                    }
                } else {
                    return result;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        errorCode = 16386;
        return null;
    }

    /**
     * Looks for an existing album whose name matches albumName ignoring case, and creates one if
     * none matches, reading "albumid" from the create response. It returns null if listAlbums
     * returns null or the create response has no albumid. JSONException from parseAlbums, or from
     * parsing the create response, propagates to the caller.
     */
    public String getOrCreateAlbumId(String albumName, String access_token, String oauth_consumer_key, String openid) throws JSONException {
        String result = null;
        String albumId = null;
        String albums = listAlbums(access_token, oauth_consumer_key, openid);
        if (albums != null) {
            ArrayList<Album> albumList = parseAlbums(albums);
            for (int i = 0; i < albumList.size(); i++) {
                Album album = albumList.get(i);
                if (album.name.equalsIgnoreCase(albumName)) {
                    albumId = album.albumId;
                    break;
                }
            }
            if (albumId == null) {
                String value = createAlbum(albumName, access_token, oauth_consumer_key, openid);
                JSONObject localJSONObject = new JSONObject(value);
                try {
                    albumId = localJSONObject.getString("albumid");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return albumId;
            }
            result = albumId;
        }
        return result;
    }

    public String listAlbums(String access_token, String oauth_consumer_key, String openid) {
        String url = "https://graph.qq.com/photo/list_album?access_token=" + urlEncode(access_token)
                + "&oauth_consumer_key=" + urlEncode(oauth_consumer_key)
                + "&openid=" + urlEncode(openid)
                + "&format=json";
        // Returns the raw body from list_album; parseAlbums interprets it.
        return Tools.responseToString(netCore.httpGet(url));
    }

    public ArrayList<Album> parseAlbums(String paramString) throws JSONException {
        // Throws JSONException if the body has no "album" array. Each entry must have all four
        // keys, or the whole parse fails rather than skipping that entry.
        JSONArray localJSONArray = new JSONObject(paramString).getJSONArray("album");
        ArrayList<Album> localArrayList = new ArrayList<Album>();
        // The exit test is inside the loop: once i reaches the array length, the filled list is
        // returned, so an empty array gives an empty list.
        for (int i = 0; ; i++) {
            if (i >= localJSONArray.length()) {
                return localArrayList;
            }
            JSONObject localJSONObject = localJSONArray.getJSONObject(i);
            Album album = new Album();
            album.albumId = localJSONObject.getString("albumid");
            album.name = localJSONObject.getString("name");
            album.picNum = localJSONObject.getString("picnum");
            album.priv = localJSONObject.getString("priv");
            localArrayList.add(album);
        }
    }

    public String createAlbum(String albumName, String access_token, String oauth_consumer_key, String openid) {
        // Creates the album with the description "来自" + albumName and priv "1". No file list is
        // passed, and the raw response body is returned.
        HashMap<String, String> nvps = new HashMap<String, String>();
        nvps.put("oauth_consumer_key", urlEncode(oauth_consumer_key));
        nvps.put("access_token", urlEncode(access_token));
        nvps.put("openid", urlEncode(openid));
        nvps.put("format", "json");
        nvps.put("albumname", albumName);
        nvps.put("albumdesc", "来自"  + albumName);
        nvps.put("priv", "1");
        String url = "https://graph.qq.com/photo/add_album";
        byte[] bytes = netCore.httpPost(url, nvps, null).data;
        return Tools.bytesToString(bytes);
    }

    /**
     * @param summary  内容摘要
     * @param imageUrl 分享图片的链接或本地路径
     * @param title    需要分享的标题
     * @param targetUrl  需要跳转的链接，为空时使用 imageUrl
     */
    public boolean shareToQzone(String summary, String imageUrl, String title, String targetUrl)
    {
        // Returning true means only that the SDK request was launched. The result arrives later as
        // a RESULT_* status on shareListener. A non-empty title is wrapped as "来自" + title +
        // "的分享", an empty one becomes a single space, and an empty targetUrl is replaced by
        // imageUrl.
        boolean flag = false;
        if (!Tools.isAppInstalled(context, QQ_PACKAGE_NAME)) {
            //返回错误
            flag = false;
            errorCode = 20496;
        } else {
            final Bundle params = new Bundle();

            params.putInt("req_type", 1);
            if (title != null && title.length() > 0) {
                params.putString("title", "来自" + title + "的分享");
            } else {
                params.putString("title", " ");
            }

            params.putString("summary", summary);

            if (targetUrl != null && targetUrl.length() > 0) {
                params.putString("targetUrl", targetUrl);
            } else {
                params.putString("targetUrl", imageUrl);
            }

            ArrayList<String> imageUrlList = new ArrayList<String>();
            // imageUrl is added even when null, so the list always has one entry.
            imageUrlList.add(imageUrl);

            params.putStringArrayList("imageUrl", imageUrlList);

            uiListener = null;
            uiListener = new IUiListener()
            {

                @Override
                public void onCancel()
                {
                    if (shareListener != null) {
                        shareListener.onResult(RESULT_CANCEL);
                    }
                }

                @Override
                public void onComplete(Object arg0)
                {
                    // A response without "ret" leaves ret at -1 and reports RESULT_FAIL. Success
                    // also requires a non-null context.
                    JSONObject json = (JSONObject) arg0;
                    int ret = -1;
                    try {
                        ret = json.getInt("ret");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (ret == 0 && context != null) {
                        if (shareListener != null) {
                            shareListener.onResult(RESULT_SUCCESS);
                        }
                    } else {
                        if (shareListener != null) {
                            shareListener.onResult(RESULT_FAIL);
                        }
                    }
                }

                @Override
                public void onError(UiError arg0)
                {
                    // Shows the SDK error text before reporting RESULT_FAIL.
                    if (context != null) {
                        String error = "errorMsg:" + arg0.errorMessage + "errorDetail:" + arg0.errorDetail;
                        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                    }
                    if (shareListener != null) {
                        shareListener.onResult(RESULT_FAIL);
                    }
                }

            };

            // The cast requires an Activity context; the result comes back through
            // onActivityResult.
            this.tencent.shareToQzone((Activity) context, params, uiListener);
            flag = true;
        }
        return flag;
    }

    /**
     * 分享链接到QQ空间，targetUrl 不能为空
     *
     * @param summary
     * @param imageUrl
     * @param title
     * @param targetUrl
     * @return true : 已发起分享
     */
    public boolean shareToQzoneUrl(String summary, String imageUrl, String title, String targetUrl)
    {
        // Unlike shareToQzone, this needs a non-empty targetUrl and otherwise returns false with
        // errorCode 20501. The title is sent unwrapped, and an empty title becomes a single space.
        boolean flag = false;
        if (!Tools.isAppInstalled(context, QQ_PACKAGE_NAME)) {
            //返回错误
            flag = false;
            errorCode = 20496;
        } else {
            if (targetUrl != null && targetUrl.length() > 0) {
                if (title == null || title.length() <= 0) {
                    title = " ";
                }
                final Bundle params = new Bundle();

                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", summary);
                params.putString("targetUrl", targetUrl);

                ArrayList<String> imageUrlList = new ArrayList<String>();
                imageUrlList.add(imageUrl);

                params.putStringArrayList("imageUrl", imageUrlList);
                uiListener = null;
                uiListener = new IUiListener()
                {

                    @Override
                    public void onCancel()
                    {
                        if (shareListener != null) {
                            shareListener.onResult(RESULT_CANCEL);
                        }
                    }

                    @Override
                    public void onComplete(Object arg0)
                    {
                        JSONObject json = (JSONObject) arg0;
                        int ret = -1;
                        try {
                            ret = json.getInt("ret");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (ret == 0 && context != null) {
                            if (shareListener != null) {
                                shareListener.onResult(RESULT_SUCCESS);
                            }
                        } else {
                            if (shareListener != null) {
                                shareListener.onResult(RESULT_FAIL);
                            }
                        }
                    }

                    @Override
                    public void onError(UiError arg0)
                    {
                        if (context != null) {
                            String error = "errorMsg:" + arg0.errorMessage + "errorDetail:" + arg0.errorDetail;
                            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                        }
                        if (shareListener != null) {
                            shareListener.onResult(RESULT_FAIL);
                        }
                    }

                };

                // The listener built above replaces uiListener, so it receives the forwarded
                // result.
                tencent.shareToQzone((Activity) context, params, uiListener);
                flag = true;
            } else {
                errorCode = 20501;
            }
        }
        return flag;
    }

    /**
     * 发表说说
     *
     * @param mediaType 0：文字，1：图片，2：视频
     */
    public boolean publishToQzone(int mediaType, String media)
    {
        // Stays -1 unless a file check below fails. Only then is the SDK request skipped, with the
        // errorCode already set.
        int paramErr = -1;
        boolean flag = false;
        if (!Tools.isAppInstalled(context, QQ_PACKAGE_NAME)) {
            //返回错误
            flag = false;
            errorCode = 20496;
        } else {
            // Empty or null media returns false with errorCode 20483 before mediaType is looked
            // at.
            if (media != null && media.length() > 0) {
                Bundle params = new Bundle();
                switch (mediaType) {
                    case 0: {
                        params.putInt("req_type", 3);
                        // For mediaType 0, media is the text itself, not a path.
                        params.putString("summary", media);

                        break;
                    }

                    case 1: {
                        File file = new File(media);
                        // For mediaType 1, media must be an existing file, or the method returns
                        // false with errorCode 20500.
                        if (!file.exists()) {
                            errorCode = 20500;
                            paramErr = 1;
                        } else {
                            // 发表说说
                            params.putInt("req_type", 3);

                            ArrayList<String> imgs = new ArrayList<String>();
                            imgs.add(media);
                            // 图片绝对路径
                            params.putStringArrayList("imageUrl", imgs);
                        }
                        break;
                    }

                    case 2: {
                        File file = new File(media);
                        // For mediaType 2, media must be an existing file, or the method returns
                        // false with errorCode 20502.
                        if (!file.exists()) {
                            errorCode = 20502;
                            paramErr = 2;
                        } else {
                            // 发表说说
                            params.putInt("req_type", 4);
                            params.putString("videoPath", media);
                        }
                    }

                    default:
                        break;
                }
                if (paramErr == -1) {
                    uiListener = null;
                    uiListener = new IUiListener()
                    {

                        @Override
                        public void onCancel()
                        {
                            if (shareListener != null) {
                                shareListener.onResult(RESULT_CANCEL);
                            }
                        }

                        @Override
                        public void onComplete(Object arg0)
                        {
                            JSONObject json = (JSONObject) arg0;
                            int ret = -1;
                            try {
                                ret = json.getInt("ret");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (ret == 0 && context != null) {
                                if (shareListener != null) {
                                    shareListener.onResult(RESULT_SUCCESS);
                                }
                            } else {
                                if (shareListener != null) {
                                    shareListener.onResult(RESULT_FAIL);
                                }
                            }
                        }

                        @Override
                        public void onError(UiError arg0)
                        {
                            if (context != null) {
                                String error = "errorMsg:" + arg0.errorMessage + "errorDetail:" + arg0.errorDetail;
                                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                            }
                            if (shareListener != null) {
                                shareListener.onResult(RESULT_FAIL);
                            }
                        }

                    };

                    // As with the share methods, true only means the request was launched; the
                    // outcome comes through shareListener.
                    tencent.publishToQzone((Activity) context, params, uiListener);
                    flag = true;
                }
            } else {
                errorCode = 20483;
            }
        }
        return flag;
    }

    //分享本地图片到QQ，图片文件须存在
    public boolean shareLocalImageToQQ(String localImageUrl)
    {
        // Needs QQ installed and an existing file at localImageUrl. A missing file sets errorCode
        // 20500 and returns false without calling the SDK.
        boolean flag = false;
        if (!Tools.isAppInstalled(context, QQ_PACKAGE_NAME)) {
            //返回错误
            flag = false;
            errorCode = 20496;
        } else {
            if (localImageUrl != null && localImageUrl.length() >= 0) {
                File file = new File(localImageUrl);
                if (!file.exists()) {
                    errorCode = 20500;
                } else {
                    final Bundle params = new Bundle();
                    params.putInt("req_type", 5);
                    params.putString("imageLocalUrl", localImageUrl);

                    uiListener = null;
                    uiListener = new IUiListener()
                    {

                        @Override
                        public void onCancel()
                        {
                            if (shareListener != null) {
                                shareListener.onResult(RESULT_CANCEL);
                            }
                        }

                        @Override
                        public void onComplete(Object arg0)
                        {
                            JSONObject json = (JSONObject) arg0;
                            int ret = -1;
                            try {
                                ret = json.getInt("ret");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (ret == 0 && context != null) {
                                if (shareListener != null) {
                                    shareListener.onResult(RESULT_SUCCESS);
                                }
                            } else {
                                if (shareListener != null) {
                                    shareListener.onResult(RESULT_FAIL);
                                }
                            }
                        }

                        @Override
                        public void onError(UiError arg0)
                        {
                            if (context != null) {
                                String error = "errorMsg:" + arg0.errorMessage + "errorDetail:" + arg0.errorDetail;
                                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                            }
                            if (shareListener != null) {
                                shareListener.onResult(RESULT_FAIL);
                            }
                        }

                    };
                    // Goes through the QQ share entry point rather than Qzone, with the image
                    // passed as a local path.
                    tencent.shareToQQ((Activity) context, params, uiListener);
                    flag = true;
                }
            } else {
                errorCode = 20500;
            }
        }
        return flag;
    }

    /**
     * 分享到QQ
     *
     * @param imageUrl 网络图片链接或本地图片路径
     * @param title
     * @param summary
     * @param link
     * @return true : 已发起分享
     */
    public boolean shareToQQ(String imageUrl, String title, String summary, String link)
    {
        boolean flag = false;
        if (!Tools.isAppInstalled(context, QQ_PACKAGE_NAME)) {
            //返回错误
            flag = false;
            errorCode = 20496;
        } else {
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("targetUrl", link);
            if (imageUrl != null && imageUrl.length() > 0) {
                if (imageUrl.startsWith("http")) {
                    params.putString("imageUrl", imageUrl);
                } else {
                    params.putString("imageLocalUrl", imageUrl);
                }
            }
            uiListener = null;
            uiListener = new IUiListener()
            {

                @Override
                public void onCancel()
                {
                    if (shareListener != null) {
                        shareListener.onResult(RESULT_CANCEL);
                    }
                }

                @Override
                public void onComplete(Object arg0)
                {
                    JSONObject json = (JSONObject) arg0;
                    int ret = -1;
                    try {
                        ret = json.getInt("ret");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (ret == 0 && context != null) {
                        if (shareListener != null) {
                            shareListener.onResult(RESULT_SUCCESS);
                        }
                    } else {
                        if (shareListener != null) {
                            shareListener.onResult(RESULT_FAIL);
                        }
                    }
                }

                @Override
                public void onError(UiError arg0)
                {
                    if (context != null) {
                        String error = "errorMsg:" + arg0.errorMessage + "errorDetail:" + arg0.errorDetail;
                        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                    }
                    if (shareListener != null) {
                        shareListener.onResult(RESULT_FAIL);
                    }
                }

            };
            tencent.shareToQQ((Activity) context, params, uiListener);
            flag = true;
        }
        return flag;
    }

    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data)
    {
        // Must be called from the host Activity's onActivityResult. The three listed request codes
        // go to the SDK together with the current uiListener, and any other code is ignored.
        switch (requestCode) {
            // 交给 QQ SDK 分发到当前的回调
            case 10103:
            case 10104:
            case 11101: {
                Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
                break;
            }

            default:
                break;
        }
    }

    public void showToast(Context context, int errorCode)
    {
        // Shows text only for the six listed codes. Any other code, including 16386, 20497 and
        // 20488, shows nothing.
        if (context != null) {
            switch (errorCode) {
                case 20483:
                    Toast.makeText(context, "内容不能为空。", Toast.LENGTH_LONG).show();
                    break;

                case 20496:
                    Toast.makeText(context, "还没有安装手机QQ，需要安装后才能分享。", Toast.LENGTH_LONG).show();
                    break;

                case 20499:
                    Toast.makeText(context, "缩略图出现问题。", Toast.LENGTH_LONG).show();
                    break;

                case 20500:
                    Toast.makeText(context, "图片不存在，请检查图片路径。", Toast.LENGTH_LONG).show();
                    break;

                case 20501:
                    Toast.makeText(context, "URL地址出现问题。", Toast.LENGTH_LONG).show();
                    break;

                case 20502:
                    Toast.makeText(context, "视频不存在，请检查视频路径。", Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Expiry in string form, set by login next to accessToken and openId.
     */
    protected String expiresIn;

    public void clear()
    {
        // After clear, login takes its tencent == null branch and reports 16386.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        tencent = null;
        bindCallback = null;
        shareListener = null;
        System.gc();
    }

    /**
     * Called by login. onBindSuccess receives the token, expiry string, openid as userId, and
     * display name.
     */
    public interface BindQzoneCallback
    {
        public void onFailure();

        public void onBindSuccess(String token, String expiresIn, String userId, String userName);
    }

    /**
     * Used only by the shareLink paths. onError also fires at once when the share could not be
     * started.
     */
    public interface SendQzoneListener
    {
        void onSuccess();

        void onError();
    }

    /**
     * Receives RESULT_SUCCESS, RESULT_CANCEL or RESULT_FAIL.
     */
    public interface SendQQorQzoneCompletelistener
    {
        void onResult(int status);
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its QzoneBlog2. parseAlbums
     * fills all four fields as strings from list_album.
     */
    public class Album
    {
        public String albumId;
        public String name;
        public String picNum;
        public String priv;
    }
}
