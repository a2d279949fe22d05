/*
 * Connects the app to Sina Weibo in three ways: binding an account, calling the Weibo REST API,
 * and handing share messages to the installed Weibo client. Binding runs either through client SSO
 * via bind, or through a web authorize URL whose result the caller passes to onActivityResult.
 * Both paths fetch the uid and user names on a worker thread and then report to BindSinaCallback
 * through a Handler. The REST methods send URLs or form posts through the inherited netCore and
 * turn any error_code in the reply into this class's own codes via mapErrorCode, leaving the
 * outcome in errorCode. The share methods build WeiboMultiMessage objects, shrink images to fit
 * size limits and pass them to one lazily created WbShareHandler; the client's answer comes back
 * through onActivityResult under SHARE_REQUEST_CODE.
 */
package cn.garmevio.blogcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.jane.common.util.BitmapCreator;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.tianutils.NetState;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds the session state of one Weibo account: accessToken and errorCode are inherited, while
 * uid, userName, screenName and expiresTime are filled here by the bind paths and must all be
 * non-empty before BindSinaCallback.onSuccess fires. The SSO and share paths cast the stored
 * Context to Activity.
 */
public class SinaBlog extends BaseBlog{

    /**
     * Receives the outcome of a bind; onSuccess gets the token, expiry value, uid, name and screen
     * name, while onError carries nothing, so the reason must be read from errorCode.
     */
    public interface BindSinaCallback {
        void onError();
        void onSuccess(String token, String expiresIn, String uid, String userName, String screenName);
    }

    /**
     * Receives the share result that the Weibo client returns under SHARE_REQUEST_CODE;
     * onActivityResult supplies defaults when the result Intent is null or lacks extras.
     */
    public interface SendSinaResponse {
        void onResponse(boolean success, int response);
    }

    public static final int SHARE_TYPE_TEXT = 0x00;
    public static final int SHARE_TYPE_IMAGE = 0x01;
    public static final int SHARE_TYPE_WEBPAGE = 0x02;
    public static final int SHARE_TYPE_VIDEO = 0x03;
    public static final int SHARE_TYPE_MIXED = 0x04;

    public static final String SINA_PACKAGE_NAME = "com.sina.weibo";

    /**
     * Request code that onActivityResult matches to route a result to sendResponse instead of the
     * bind or SSO branches.
     */
    public static final int SHARE_REQUEST_CODE = 2016;

    /**
     * Reported as the response when the share result Intent has no "response" extra.
     */
    public static final int DEFAULT_RESPONSE_CODE = -10086;

    /**
     * Encoded image limit, 490 * 1024 = 501760 bytes; loadImageBytes shrinks a JPEG until it is
     * strictly below this.
     */
    private static final int MAX_IMAGE_BYTES = 490 * 1024;
    /**
     * Thumbnail limit, 32 * 1024 = 32768 bytes; a webpage thumbnail whose JPEG is this size or
     * larger aborts the share with errorCode 20499.
     */
    private static final int MAX_THUMB_BYTES = 32 * 1024;

    /**
     * Comma-separated permission list passed to AuthInfo in the constructor, so it applies to
     * every SSO authorization this instance starts.
     */
    private static final String AUTH_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";

    /**
     * Read from BlogConfig; redirectUrl also decides which URLs parseCallbackUrl accepts, and it
     * is placed in the authorize URLs without encoding.
     */
    private String appKey = BlogConfig.SINA_APP_KEY;
    private String appSecret = BlogConfig.SINA_APP_SECRET;
    private String redirectUrl = BlogConfig.SINA_REDIRECT_URL;

    /**
     * Set only while an SSO bind is pending; onActivityResult forwards unmatched results to it,
     * and each listener outcome sets it back to null.
     */
    private SsoHandler ssoHandler;

    private BindSinaCallback bindCallback;
    private SendSinaResponse sendResponse;

    private ProgressDialog progressDialog;

    /**
     * Set only by share when the API returns an error, taken from the reply's "error" field.
     */
    private String errorMessage;

    /**
     * Created on the first share and reused by all share methods; release drops it, so the next
     * share builds a new one.
     */
    private WbShareHandler shareHandler = null;

    protected String uid;
    protected String userName;
    protected String screenName;

    /**
     * When true, the bind paths show a non-cancelable progress dialog while the worker thread
     * runs.
     */
    public boolean showProgress = true;
    /**
     * The SSO path stores token.getExpiresTime() as text here, and the web paths store the
     * "expires_in" value; either one is passed to onSuccess as expiresIn.
     */
    protected String expiresTime;
    /**
     * Holds the code from a code-flow callback; when it is set, onActivityResult exchanges it for
     * a token via requestAccessToken.
     */
    protected String authCode;

    /**
     * Sets blogType to 1, the value onActivityResult expects in the "_BLOG_TYPE_" extra. It also
     * installs the Weibo SDK with this app's key, redirect URL and AUTH_SCOPE before any auth or
     * share call.
     */
    public SinaBlog(Context context) {
        super(context);

        blogType = 1;

        WbSdk.install(context,
                new AuthInfo(context, appKey, redirectUrl, AUTH_SCOPE));
    }

    public void setUid(String uid){
        this.uid = uid;
    }

    public String getUid(){
        return uid;
    }

    public void setAuthCode(String code){
        authCode = code;
    }

    /**
     * Replaces the bind listener; bind also overwrites it with its own argument.
     */
    public void setBindCallback(BindSinaCallback callback){
        bindCallback = null;
        bindCallback = callback;
    }

    public void setSendResponse(SendSinaResponse response){
        sendResponse = null;
        sendResponse = response;
    }

    /**
     * True only when context is non-null and the Weibo package is installed with a versionCode of
     * at least 498; a missing package is caught and yields false.
     */
    public boolean isClientInstalled(){
        boolean rst = false;

        if(context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(SINA_PACKAGE_NAME, 0);
                if(packageInfo.versionCode >= 498) {
                    rst = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return rst;
    }

    /**
     * Launches Weibo's launcher activity; when the package has no launch intent,
     * getLaunchIntentForPackage returns null and nothing is started.
     */
    public void openClient(){
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        try {
            intent = pm.getLaunchIntentForPackage(SINA_PACKAGE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Starts SSO binding through the installed client. It fails at once with errorCode 16386 when
     * there is no network or appKey is empty, and with 20496 when isClientInstalled is false.
     * Otherwise the result arrives later through the listener, and the client's activity result
     * must be forwarded through onActivityResult to reach ssoHandler.
     */
    public void bind(final BindSinaCallback callback) {
        bindCallback = callback;
        if(NetState.isNetworkAvailable(context) && appKey != null && appKey.length() > 0){
            if(!isClientInstalled()){
                errorCode = 20496;
                if(bindCallback != null){
                    bindCallback.onError();
                }
                return;
            }

            // The cast requires context to be an Activity; the handler is kept in the field so
            // onActivityResult can pass results to it.
            ssoHandler = new SsoHandler((Activity)context);
            ssoHandler.authorizeClientSso(new WbAuthListener() {
                @Override
                public void onSuccess(final Oauth2AccessToken token) {
                    // Clearing the handler stops later activity results from reaching it.
                    ssoHandler = null;
                    // A null token or a missing listener ends the bind without calling either
                    // callback.
                    if(token != null){
                        if(bindCallback != null){
                            if(showProgress){
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                progressDialog = new ProgressDialog(context);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("绑定中...");
                                progressDialog.show();
                            }

                            // Only the token string and the expiry are taken from the token; the
                            // uid is fetched again by saveToken.
                            accessToken = token.getToken();
                            expiresTime = token.getExpiresTime() + "";

                            // Created on the callback thread so that the final post runs there;
                            // new Handler() needs that thread to have a Looper.
                            final Handler handler = new Handler();
                            Thread thread = new Thread(){
                                @Override
                                public void run() {
                                    // Makes two blocking network calls, get_uid and then
                                    // users/show, which is why they run off the callback thread.
                                    saveToken(accessToken, expiresTime);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(showProgress && progressDialog != null) {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            }

                                            // Success needs all five values to be non-empty. For
                                            // example, a users/show failure leaves userName unset
                                            // and the bind reports onError with errorCode 16386.
                                            if (accessToken != null && accessToken.length() > 0 && expiresTime != null && expiresTime.length() > 0
                                                    && uid != null && uid.length() > 0 && userName != null && userName.length() > 0
                                                    && screenName != null && screenName.length() > 0 && bindCallback != null) {
                                                bindCallback.onSuccess(accessToken, expiresTime, uid, userName, screenName);
                                            }
                                            else {
                                                errorCode = 16386;
                                                if(bindCallback != null){
                                                    bindCallback.onError();
                                                }
                                            }
                                        }
                                    });
                                }
                            };
                            thread.start();
                        }
                    }
                }

                @Override
                public void cancel() {
                    // Reached when the user cancels the SSO screen.
                    errorCode = 20497;

                    ssoHandler = null;

                    if(bindCallback != null){
                        bindCallback.onError();
                    }
                }

                @Override
                public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                    errorCode = 16386;

                    ssoHandler = null;

                    if(bindCallback != null){
                        bindCallback.onError();
                    }
                }
            });

        }
        else{
            // Reached when there is no network or appKey is empty.
            errorCode = 16386;
            if(bindCallback != null){
                bindCallback.onError();
            }
        }
    }

    /**
     * Fills uid, userName and screenName from the network for the given token. It does nothing
     * when either argument is null, and JSON errors are only printed.
     */
    public void saveToken(String token, String expiresIn){
        if(token != null && expiresIn != null) {
            try {
                loadUserInfo(token, expiresIn);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes two requests in order. get_uid sets uid when the reply has a non-null "uid". Then
     * getUserInfo fills the names, and it reads the stored accessToken and uid rather than the
     * token argument. If uid stays empty, the second request is skipped, and a uid left from
     * earlier is kept.
     */
    public void loadUserInfo(String token, String expiresIn) throws JSONException {

        String rstStr = requestUidByToken(token);
        if(rstStr != null && !TextUtils.isEmpty(rstStr)){

            try {
                JSONObject rstObj = new JSONObject(rstStr);
                if(!rstObj.isNull("uid")){
                    uid = rstObj.getString("uid");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(uid != null && uid.trim().length() > 0) {
            UserInfo info = getUserInfo();
            if(info != null){
                userName = info.name;
                screenName = info.screenName;
            }
        }
    }

    /**
     * Returns the raw reply text of the get_uid call, as produced by Tools.responseToString.
     */
    public String requestUidByToken(String token){
        String url = "https://api.weibo.com/2/account/get_uid.json?" +
                "access_token=" + urlEncode(token);
        return Tools.responseToString(netCore.httpGet(url));
    }

    /**
     * Posts friendships/create for uid with the given token and returns the raw reply. When either
     * argument is empty it returns null without a request. It does not inspect error_code or set
     * errorCode.
     */
    public String follow(final String uid, String access_token) {
        String rstStr = null;

        if(uid != null && uid.length() > 0 && access_token != null && access_token.length() > 0){
            String urlStr = "https://api.weibo.com/2/friendships/create.json";
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("access_token", urlEncode(access_token));
            postData.put("uid", uid);
            rstStr = Tools.responseToString(netCore.httpPost(urlStr, postData, null));
        }

        return rstStr;
    }

    /**
     * Builds the implicit-flow authorize URL; its redirect carries access_token, expires_in and
     * uid, which loadAuthCode reads.
     */
    @Override
    public String getAuthUrl(){
        return "https://api.weibo.com/oauth2/authorize?" +
                "client_id=" + urlEncode(appKey) + "&" +
                "redirect_uri=" + redirectUrl + "&" +
                "response_type=token&" +
                "display=mobile&" +
                "forcelogin=true";
    }

    /**
     * Same URL as getAuthUrl but with response_type=code, so the callback carries a "code" that
     * requestAccessToken exchanges for a token.
     */
    public String getCodeAuthUrl(){
        return "https://api.weibo.com/oauth2/authorize?" +
                "client_id=" + urlEncode(appKey) + "&" +
                "redirect_uri=" + redirectUrl + "&" +
                "response_type=code&" +
                "display=mobile&" +
                "forcelogin=true";
    }

    /**
     * Reads an auth callback Bundle. A non-empty "code" returns true at once without touching the
     * token. Otherwise access_token, expires_in and uid are stored, and an empty token resets
     * accessToken to null and returns false. A null Bundle returns false.
     */
    @Override
    public boolean loadAuthCode(Bundle params) {
        if(params != null) {
            setAuthCode(params.getString("code"));
            if(authCode != null && authCode.length() > 0){
                return true;
            }

            setAccessToken(params.getString("access_token"));
            setExpiresIn(params.getString("expires_in"));
            setUid(params.getString("uid"));

            if(accessToken == null || accessToken.equals("")) {
                accessToken = null;
                return false;
            }

            // expiresTime is set only once a token is present.
            expiresTime = params.getString("expires_in");
        }
        else{
            return false;
        }

        return true;
    }

    /**
     * Returns the callback parameters only for a URL that starts with redirectUrl; any other URL,
     * or null, gives null.
     */
    public Bundle parseCallbackUrl(String url) {
        Bundle bundle = null;
        if(url != null){
            if(url.startsWith(redirectUrl)){
                bundle = DecodeUrl(url);
            }
        }
        return bundle;
    }

    /**
     * The parameters of a callback URL, whatever its address: those after '#' before those after
     * '?'; null when it has neither.
     */
    public static Bundle DecodeUrl(String url) {
        Bundle bundle = null;
        // Only the text between the first and second '#' is parsed, so "cb#access_token=a&uid=5"
        // yields "access_token=a&uid=5". A URL that has both '#' and '?' is read from the fragment
        // alone.
        String[] ss = url.split("#");
        if(ss.length >= 2){
            bundle = BaseBlog.parseQuery(ss[1]);
        }
        else {
            // For "cb?code=x" the '#' split yields one part, so the query "code=x" is parsed
            // instead; split takes a regex, hence the escaped '?'.
            ss = url.split("\\?");
            if(ss.length >= 2){
                bundle = BaseBlog.parseQuery(ss[1]);
            }
        }
        return bundle;
    }

    /**
     * Fetches users/show for the stored token and uid. An error_code reply maps into errorCode and
     * returns null. An empty reply, a missing field or a parse failure ends in errorCode 16386 and
     * null.
     */
    @Override
    public UserInfo getUserInfo() {
        String urlStr = "https://api.weibo.com/2/users/show.json?" +
                "source=" + urlEncode(appKey) + "&" +
                "access_token=" + urlEncode(getAccessToken()) + "&" +
                "uid=" + urlEncode(getUid());
        String tx = Tools.responseToString(netCore.httpGet(urlStr));

        try {
            if(tx != null && !tx.equals("")){
                // A reply that is not a JSON object makes this cast throw, and the Throwable catch
                // below handles it.
                JSONObject obj = (JSONObject) new JSONTokener(tx).nextValue();
                if(obj.has("error_code")){
                    int code = obj.getInt("error_code");
                    errorCode = mapErrorCode(code);
                    return null;
                }
                else {
                    UserInfo info = new UserInfo();
                    info.id = obj.getString("id");
                    info.screenName = obj.getString("screen_name");
                    info.name = obj.getString("name");
                    info.headUrl = obj.getString("profile_image_url");
                    info.blogType = blogType;
                    return info;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        errorCode = 16386;
        return null;
    }

    /**
     * Posts a status update. When a local file exists at picUrl, the upload endpoint is used and
     * the file is sent as multipart "pic". A missing file or a remote URL is dropped, and the
     * text-only endpoint is used. Returns the raw reply text on success or null on failure, with
     * errorCode set either way.
     */
    @Override
    public String share(String text, String picUrl, Float longitude, Float latitude) {
        String urlStr = null;

        if(text == null){
            // A null text is replaced by the literal "test" rather than failing.
            text = "test";
        }

        if(picUrl != null && new File(picUrl).exists()){
            urlStr = "https://upload.api.weibo.com/2/statuses/upload.json";
        }
        else{
            urlStr = "https://api.weibo.com/2/statuses/update.json";
            picUrl = null;
        }

        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("source", urlEncode(appKey));
        postData.put("access_token", urlEncode(getAccessToken()));
        postData.put("status", urlEncode(text));

        // Location is sent only when both coordinates are given.
        if(longitude != null && latitude != null){
            postData.put("long", longitude.toString());
            postData.put("lat", latitude.toString());
        }

        ArrayList<NetCore2.FormData> files = null;
        if(picUrl != null){
            files = new ArrayList<NetCore2.FormData>();
            NetCore2.FormData file = new NetCore2.FormData();
            file.name = "pic";
            file.mimeType = NetCore2.getMimeType(picUrl);
            file.filePath = picUrl;
            files.add(file);
        }

        String tx = Tools.responseToString(netCore.httpPost(urlStr, postData, files));

        try {
            if(tx == null || tx.equals("")){
                errorCode = 16386;
                urlStr = null;
            }
            else{
                JSONObject obj = (JSONObject) new JSONTokener(tx).nextValue();
                if(obj.has("error_code")){
                    int code = obj.getInt("error_code");
                    errorCode = mapErrorCode(code);
                    // mapErrorCode turns API code 20032 into 12289, which this method treats like
                    // success: the reply is returned and errorMessage is left as it was.
                    if(errorCode != 12289){
                        errorMessage = parseErrorMessage(tx);
                        return null;
                    }
                }
                else {
                    // 12289 is the value this class sets on success, also used by
                    // requestAccessToken.
                    errorCode = 12289;
                }

                urlStr = tx;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            errorCode = 16386;
            urlStr = null;
        }

        return urlStr;
    }

    /**
     * Returns the reply's "error" string, or null when the text is not JSON or lacks that field.
     */
    public String parseErrorMessage(String rstStr){
        String errStr = null;

        try {
            JSONObject obj = new JSONObject(rstStr);
            errStr = obj.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errStr;
    }

    public String getErrorMessage(){
        return errorMessage;
    }

    /**
     * Translates a Weibo API error code into this library's codes. Any code not listed becomes
     * 16386. For example, 21315 gives 20488 and 20013 gives 20484.
     */
    protected int mapErrorCode(int code) {
        int rst = 16386;

        switch (code){
            case 20005:
                rst = 20481;
                break;
            case 20006:
                rst = 20482;
                break;
            case 20008:
                rst = 20483;
                break;
            case 21314:
            case 21315:
            case 21316:
            case 21317:
            case 21332:
                rst = 20488;
                break;
            case 20015:
            case 20021:
                rst = 20485;
                break;
            case 20012:
            case 20013:
                rst = 20484;
                break;
            case 20020:
                rst = 20486;
                break;
            case 20016:
                rst = 20487;
                break;
            case 20019:
                rst = 20489;
                break;
            case 20032:
                rst = 12289;
                break;

        }

        return rst;
    }

    /**
     * Reads one page of the followed-users list for the stored uid, sending position as cursor and
     * limit as count. Returns null on an error reply, an empty reply or a parse failure. One bad
     * user entry throws and discards the whole page.
     */
    @Override
    public IdolInfos getIdols(int position, int limit) {
        String urlStr = "https://api.weibo.com/2/friendships/friends.json?" +
                "source=" + urlEncode(appKey) + "&" +
                "access_token=" + urlEncode(getAccessToken()) + "&" +
                "uid=" + urlEncode(getUid()) + "&" +
                "count=" + limit + "&" +
                "cursor=" + position;
        String tx = Tools.responseToString(netCore.httpGet(urlStr));

        try {
            if(tx != null && !tx.equals("")){
                JSONObject obj = (JSONObject) new JSONTokener(tx).nextValue();
                if(obj.has("error_code")){
                    int code = obj.getInt("error_code");
                    errorCode = mapErrorCode(code);
                }
                else {
                    IdolInfos idolInfos = new IdolInfos();
                    // Holds the requested position, not a next-cursor value from the reply.
                    idolInfos.cursor = position;
                    idolInfos.total = obj.getInt("total_number");
                    idolInfos.users = new ArrayList<UserInfo>();

                    JSONArray arr = obj.getJSONArray("users");
                    for (int i = 0,ii = arr.length();i < ii;i++){
                        obj = arr.getJSONObject(i);

                        UserInfo info = new UserInfo();
                        info.blogType = blogType;
                        info.headUrl = obj.getString("profile_image_url");
                        info.id = obj.getString("id");
                        info.screenName = obj.getString("screen_name");
                        info.name = obj.getString("name");
                        idolInfos.users.add(info);
                    }

                    return idolInfos;
                }
            }
            else {
                errorCode = 16386;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            errorCode = 16386;
        }

        return null;
    }

    /**
     * Follows a user given by uid, screen name or both; with both null, no request is made.
     * Returns the raw reply on success, and otherwise null with errorCode set.
     */
    public String addFriend(String uid, String screenName){
        String resultStr = null;

        if(uid != null || screenName != null){
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("source", urlEncode(appKey));
            postData.put("access_token", urlEncode(getAccessToken()));
            if(uid != null) {
                postData.put("uid", urlEncode(uid));
            }
            if(screenName != null) {
                postData.put("screen_name", urlEncode(screenName));
            }
            String urlStr = "https://api.weibo.com/2/friendships/create.json";
            String tx = Tools.responseToString(netCore.httpPost(urlStr, postData, null));
            try {
                if(tx != null && !tx.equals("")){
                    JSONObject obj = (JSONObject) new JSONTokener(tx).nextValue();
                    if(obj.has("error_code")){
                        int code = obj.getInt("error_code");
                        errorCode = mapErrorCode(code);
                    }
                    else{
                        resultStr = tx;
                    }
                }
                else {
                    errorCode = 16386;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                errorCode = 16386;
            }
        }
        else{
            errorCode = 16386;
        }

        return resultStr;
    }

    /**
     * Exchanges an authorization code for a token using the authorization_code grant and sending
     * appSecret. On success it stores the token, expiry and uid, sets errorCode 12289 and returns
     * true. An empty code returns false without touching errorCode. An empty reply or an
     * error_code reply returns false, and a reply missing a field sets 16386, though fields read
     * before it stay stored.
     */
    public boolean requestAccessToken(String code) {
        boolean result = false;
        if(code != null && code.length() > 0){
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("client_id", urlEncode(appKey));
            postData.put("client_secret", urlEncode(appSecret));
            postData.put("grant_type", urlEncode("authorization_code"));
            postData.put("code", urlEncode(code));
            postData.put("redirect_uri", urlEncode(redirectUrl));

            String tx = Tools.responseToString(netCore.httpPost("https://api.weibo.com/oauth2/access_token", postData, null));

            try {
                if(tx == null || tx.length() <= 0){
                    errorCode = 16386;
                    return result;
                }

                JSONObject obj = (JSONObject) new JSONTokener(tx).nextValue();
                if(obj.has("error_code")){
                    errorCode = mapErrorCode(obj.getInt("error_code"));
                    return result;
                }

                errorCode = 12289;

                setAccessToken(obj.getString("access_token"));
                setExpiresIn(obj.getString("expires_in"));
                setUid(obj.getString("uid"));

                if(accessToken != null && !accessToken.equals("")) {
                    expiresTime = obj.getString("expires_in");
                }

                result = true;
            } catch (Throwable e) {
                e.printStackTrace();
                errorCode = 16386;
            }

        }

        return result;
    }

    /**
     * Routes an activity result three ways. A bind callback result needs requestCode equal to
     * requestCode2, resultCode 12289 and the extra "_BLOG_TYPE_" equal to 1. A share result comes
     * under SHARE_REQUEST_CODE. Anything else goes to the pending SSO handler. The first condition
     * reads an extra from data, so data must be non-null whenever requestCode matches requestCode2
     * and resultCode is 12289.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, int requestCode2){
        if(requestCode == requestCode2 && resultCode == 12289 && data.getIntExtra("_BLOG_TYPE_", 0) == 1 ){

            // loadAuthCode accepts either a code or a token, so the worker below serves both
            // flows.
            if(loadAuthCode(data.getExtras())) {

                if(showProgress){
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    progressDialog = new ProgressDialog(this.context);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("绑定中...");
                    progressDialog.show();
                }

                // As in bind, the Handler belongs to the calling thread, so the result is
                // delivered there after the network work.
                final Handler handler = new Handler();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // In the code flow, the exchange fills accessToken and uid before
                        // getUserInfo reads them. Its boolean result is ignored, and the non-empty
                        // check below decides the outcome.
                        if(authCode != null && authCode.length() > 0){
                            requestAccessToken(authCode);
                        }

                        UserInfo info = getUserInfo();
                        if(info != null) {
                            userName = info.name;
                            screenName = info.screenName;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(showProgress && progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }

                                if (accessToken != null && accessToken.length() > 0 && expiresTime != null && expiresTime.length() > 0
                                        && uid != null && uid.length() > 0 && userName != null && userName.length() > 0
                                        && screenName != null && screenName.length() > 0 && bindCallback != null) {
                                    bindCallback.onSuccess(accessToken, expiresTime, uid, userName, screenName);
                                } else {
                                    errorCode = 16386;
                                    if(bindCallback != null){
                                        bindCallback.onError();
                                    }
                                }
                            }
                        });
                    }
                });
                thread.start();
            }
            else{
                errorCode = 16386;
                if(bindCallback != null){
                    bindCallback.onError();
                }
            }
        }
        else if(requestCode == SHARE_REQUEST_CODE){
            if(sendResponse != null){
                if(data != null) {
                    // Missing extras default to success true and DEFAULT_RESPONSE_CODE.
                    boolean success = data.getBooleanExtra("send_success", true);
                    int response = data.getIntExtra("response", DEFAULT_RESPONSE_CODE);
                    sendResponse.onResponse(success, response);
                }
                else {
                    // A null result Intent is reported as success with response 1.
                    sendResponse.onResponse(true, 1);
                }
            }
        }
        else if(ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Hands a single image to the Weibo client. It fails with 20496 when the client is missing and
     * with 20500 when the file is missing. It returns true once the message is passed to the share
     * handler; the client's answer comes later through onActivityResult.
     */
    public boolean shareImage(String imgPath){
        boolean rst = false;

        if(!isClientInstalled()){
            errorCode = 20496;
        }
        else if(imgPath == null || imgPath.length() <= 0 || !new File(imgPath).exists()){
            errorCode = 20500;
        }
        else{
            WeiboMultiMessage message = new WeiboMultiMessage();
            ImageObject imageObject = new ImageObject();

            imageObject.imagePath = imgPath;

            // The path is always set. When Tools.checkImage returns false, encoded bytes are
            // attached as well, and if they cannot be produced the share stops with the errorCode
            // set by loadImageBytes.
            if(!Tools.checkImage(imgPath)){
                byte[] imgData = loadImageBytes(imgPath);

                if(imgData == null){
                    return rst;
                }

                imageObject.imageData = imgData;
            }

            message.imageObject = imageObject;

            if(shareHandler == null){
                shareHandler = new WbShareHandler((Activity) context);
            }
            // registerApp runs before every share, including when the handler is reused.
            shareHandler.registerApp();
            shareHandler.shareMessage(message, true);

            rst = true;
        }

        return rst;
    }

    /**
     * Shares a link card. It requires the client (20496 otherwise), a non-empty url (20501) and a
     * usable icon whose JPEG is under MAX_THUMB_BYTES (20499). A blank title or description
     * becomes a single space.
     */
    public boolean shareWebpage(String title, String desc, Bitmap icon, String url){
        boolean rst = false;

        if(!isClientInstalled()){
            errorCode = 20496;
        }
        else if(url == null || url.length() <= 0){
            errorCode = 20501;
        }
        else{
            byte[] thumbData = null;

            if(icon != null && !icon.isRecycled()) {
                // A bitmap in another config is copied to ARGB_8888 before JPEG encoding at
                // quality 90; the copy is encoded, not the caller's bitmap.
                if(icon.getConfig() != Bitmap.Config.ARGB_8888){
                    icon = icon.copy(Bitmap.Config.ARGB_8888, true);
                }

                thumbData = ImageUtils.JpgEncode(icon, 90);

                if(thumbData.length >= MAX_THUMB_BYTES){
                    errorCode = 20499;
                    return rst;
                }
            }
            else{
                errorCode = 20499;
                return rst;
            }

            WeiboMultiMessage message = new WeiboMultiMessage();
            WebpageObject webpageObject = new WebpageObject();

            // Each share gets a fresh GUID as the object identifier.
            webpageObject.identify = Utility.generateGUID();
            if(title != null && title.length() > 0) {
                webpageObject.title = title;
            }
            else{
                webpageObject.title = " ";
            }

            if(desc != null && desc.length() > 0) {
                webpageObject.description = desc;
            }
            else{
                webpageObject.description = " ";
            }

            webpageObject.thumbData = thumbData;

            webpageObject.actionUrl = url;

            message.mediaObject = webpageObject;

            if(shareHandler == null){
                shareHandler = new WbShareHandler((Activity) context);
            }
            shareHandler.registerApp();
            shareHandler.shareMessage(message, true);

            rst = true;
        }

        return rst;
    }

    /**
     * Shares text with an optional image and an optional link card in one message. Blank text
     * becomes a single space, and an image path that does not exist is skipped without an error. A
     * url without a usable icon fails with 20500, and an oversized thumbnail fails with 20499.
     */
    public boolean shareTextWithWebpage(String text, String imgPath, String title, String desc, Bitmap icon, String url){
        boolean rst = false;

        if(!isClientInstalled()){
            errorCode = 20496;
        }
        else{
            WeiboMultiMessage message = new WeiboMultiMessage();

            TextObject textObject = new TextObject();
            if(text != null && text.length() > 0){
                textObject.text = text;
            }
            else{
                textObject.text = " ";
            }
            message.textObject = textObject;

            if(imgPath != null && imgPath.length() > 0 && new File(imgPath).exists()){
                ImageObject imageObject = new ImageObject();

                imageObject.imagePath = imgPath;

                if(!Tools.checkImage(imgPath)){
                    byte[] imgData = loadImageBytes(imgPath);

                    if(imgData == null){
                        return rst;
                    }

                    imageObject.imageData = imgData;
                }

                message.imageObject = imageObject;
            }

            // The webpage part is optional and only added when a URL is given
            if(url != null && url.length() > 0){
                if(icon == null || icon.isRecycled()) {
                    errorCode = 20500;
                    return rst;
                }

                if(icon.getConfig() != Bitmap.Config.ARGB_8888){
                    icon = icon.copy(Bitmap.Config.ARGB_8888, true);
                }

                byte[] thumbData = ImageUtils.JpgEncode(icon, 90);

                if(thumbData.length >= MAX_THUMB_BYTES){
                    errorCode = 20499;
                    return rst;
                }

                WebpageObject webpageObject = new WebpageObject();

                webpageObject.identify = Utility.generateGUID();
                if(title != null && title.length() > 0) {
                    webpageObject.title = title;
                }
                else{
                    // Unlike shareWebpage, a blank title or description here gets fixed
                    // placeholder text instead of a space.
                    webpageObject.title = "网页分享";
                }

                if(desc != null && desc.length() > 0) {
                    webpageObject.description = desc;
                }
                else{
                    webpageObject.description = "网页内容";
                }

                webpageObject.thumbData = thumbData;
                webpageObject.actionUrl = url;

                message.mediaObject = webpageObject;
            }

            if(shareHandler == null){
                shareHandler = new WbShareHandler((Activity) context);
            }
            shareHandler.registerApp();
            shareHandler.shareMessage(message, true);

            rst = true;
        }

        return rst;
    }

    /**
     * Shares a topic and text with a required image, and it does not call isClientInstalled. The
     * text is the topic followed directly by the text, so topic "#news#" and text "hello" give
     * "#news#hello"; if both are empty the text is empty. A missing image sets 20500 and returns
     * false.
     */
    public boolean shareTextWithImage(String topic, String text, String imgPath){
        boolean rst = false;

        WeiboMultiMessage message = new WeiboMultiMessage();

        String fullText = "";
        if(topic != null && topic.length() > 0){
            fullText += topic;
        }

        if(text != null && text.length() > 0){
            fullText += text;
        }

        TextObject textObject = new TextObject();
        textObject.text = fullText;
        message.textObject = textObject;

        if(imgPath == null || imgPath.length() <= 0 || !new File(imgPath).exists()){
            errorCode = 20500;
        }
        else{
            ImageObject imageObject = new ImageObject();

            imageObject.imagePath = imgPath;

            if(!Tools.checkImage(imgPath)){
                byte[] imgData = loadImageBytes(imgPath);

                if(imgData == null){
                    return rst;
                }

                imageObject.imageData = imgData;
            }

            message.imageObject = imageObject;

            if(shareHandler == null){
                shareHandler = new WbShareHandler((Activity) context);
            }
            shareHandler.registerApp();
            shareHandler.shareMessage(message, true);

            rst = true;
        }

        return rst;
    }

    /**
     * Shares a local video with an optional description, where a blank description becomes a
     * space. It requires the client (20496 otherwise) and an existing file (20502), and the path
     * is passed as a file Uri.
     */
    public boolean shareVideo(String desc, String videoPath){
        boolean rst = false;

        if(!isClientInstalled()){
            errorCode = 20496;
        }
        else if(videoPath == null || videoPath.length() <= 0 || !new File(videoPath).exists()){
            errorCode = 20502;
        }
        else{
            WeiboMultiMessage message = new WeiboMultiMessage();

            TextObject textObject = new TextObject();
            if(desc != null && desc.length() > 0) {
                textObject.text = desc;
            }
            else{
                textObject.text = " ";
            }
            message.textObject = textObject;

            VideoSourceObject object = new VideoSourceObject();
            object.videoPath = Uri.fromFile(new File(videoPath));
            message.videoSourceObject = object;

            if(shareHandler == null){
                shareHandler = new WbShareHandler((Activity) context);
            }
            shareHandler.registerApp();
            shareHandler.shareMessage(message, true);

            rst = true;
        }

        return rst;
    }

    /**
     * Produces bytes for an ImageObject, or null with errorCode set; do/while(false) lets each
     * failure break to the single return. GIFs are read raw with no size check. Other formats are
     * decoded as ARGB_8888, JPEG-encoded at quality 90 and then shrunk until they are under
     * MAX_IMAGE_BYTES.
     */
    private byte[] loadImageBytes(String imgPath){
        byte[] rstBytes = null;

        do{
            if(imgPath == null || imgPath.length() <= 0){
                errorCode = 20500;
                break;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only decode reads just the header to learn the MIME type; an empty result
            // means the file could not be read as an image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);
            if(options.outMimeType == null || options.outMimeType.length() <= 0){
                errorCode = 20500;
                break;
            }
            else if(options.outMimeType.equals("image/gif")){
                rstBytes = CommonUtils.readFile(imgPath);
                break;
            }

            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap icon  = BitmapFactory.decodeFile(imgPath, options);

            if(icon == null || icon.isRecycled()){
                errorCode = 20500;
                break;
            }

            if(icon.getConfig() != Bitmap.Config.ARGB_8888){
                icon = icon.copy(Bitmap.Config.ARGB_8888, true);
            }
            if(icon == null || icon.isRecycled()){
                errorCode = 20500;
                break;
            }

            rstBytes = ImageUtils.JpgEncode(icon, 90);
            // A null first encode skips the loop and fails with 20482, and so does a null encode
            // during the loop.
            if(rstBytes == null || rstBytes.length >= MAX_IMAGE_BYTES){

                boolean success = false;
                if(rstBytes != null){
                    // Shrink by 20% per step until the JPEG fits the size limit
                    do{
                        // Each step scales both sides to 80%, about 64% of the pixels. For
                        // example, 2000x1500 becomes 1600x1200 and then 1280x960, and this repeats
                        // until the JPEG is below 501760 bytes.
                        icon = BitmapCreator.createBitmap(icon, (int)(0.8f * icon.getWidth()), (int)(0.8f * icon.getHeight()), -1, 0, Bitmap.Config.ARGB_8888);
                        rstBytes = ImageUtils.JpgEncode(icon, 90);

                        if(rstBytes == null){
                            break;
                        }
                        else if(rstBytes.length < MAX_IMAGE_BYTES) {
                            success = true;
                            break;
                        }
                    }while(true);
                }

                if(!success) {
                    rstBytes = null;
                    errorCode = 20482;
                }
                break;
            }
        }
        while(false);

        return rstBytes;
    }

    /**
     * Shows a long toast for six of the error codes set by the share and bind methods; any other
     * code, or a null context, shows nothing.
     */
    public void showErrorToast(Context context, int code){
        if(context != null){
            switch (code){
                case 20496:
                    Toast.makeText(context, "还没有安装新浪微博客户端", Toast.LENGTH_LONG).show();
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
                case 20483:
                    Toast.makeText(context, "内容不能为空。", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Dismisses any progress dialog and drops the callbacks and handlers, so a bind or share still
     * running afterwards reports to no one; it then requests a garbage collection.
     */
    public void release() {
        ssoHandler = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        bindCallback = null;
        sendResponse = null;
        shareHandler = null;
        System.gc();
    }

}
