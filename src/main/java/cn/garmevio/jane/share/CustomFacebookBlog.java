/*
 * Adds to FacebookBlog a Facebook login that also fetches the user's name and profile link, plus
 * link sharing. login registers a result handler on callbackManager2 and starts a read-permission
 * login. On success it stores the token, user id and expiry, shows a loading dialog while a Graph
 * "me" request runs, then reports through BindFacebookCallbackV2. Login and share results arrive
 * only if the hosting Activity forwards its results to onActivityResult. The context must be an
 * Activity, because login and share cast it to one.
 */
package cn.garmevio.jane.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.garmevio.blogcore.FacebookBlog;
import cn.garmevio.blogcore.Tools;
import cn.garmevio.apiManage.utils.log.PLog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFacebookBlog extends FacebookBlog {

    /**
     * onSuccess2 carries the login fields. onCancel2 covers cancellation, errors and a missing
     * Facebook app, and errorCode tells these cases apart.
     */
    public interface BindFacebookCallbackV2 {
        void onSuccess2(String token, String userId, long expiresTime, String name);

        void onCancel2();
    }

    private AccessTokenTracker tokenTracker;

    /**
     * Set by a successful login and read back by the getters and by share success callbacks. Each
     * field keeps its old value until a later login overwrites it.
     */
    protected String token;
    protected long expiresTime;
    protected String link;
    protected String name;
    protected String userId2;

    private BindFacebookCallbackV2 bindCallback2;
    /**
     * The loading dialog shown during login, if any; every path that dismisses it also sets it to
     * null.
     */
    private Dialog dialog;

    private CallbackManager callbackManager2;
    public AccessToken accessToken2;
    public static final String FACEBOOK_PACKAGE2 = "com.facebook.katana";
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The SDK is initialised before the callback manager is created.
     */
    public CustomFacebookBlog(Context con){
        super(con);
        context = con;
        FacebookSdk.sdkInitialize(context);
        callbackManager2 = CallbackManager.Factory.create();
    }

    public String getToken() {

        return token;
    }

    public String getUserId2() {

        return userId2;
    }

    public long getExpiresTime() {

        return expiresTime;
    }

    public String getLink() {

        return link;
    }

    public String getName() {

        return name;
    }

    public void login(final BindFacebookCallbackV2 callback, final Dialog loadingDialog) {

        bindCallback2 = callback;

        // Without the Facebook app installed, no login is attempted: errorCode becomes 20496 and
        // onCancel2 fires at once.
        if (!Tools.isAppInstalled(context, FACEBOOK_PACKAGE2)) {
            errorCode = 20496;
            if (bindCallback2 != null) bindCallback2.onCancel2();
        } else {
            // Each login call registers a new handler, and every handler reports to bindCallback2,
            // which holds the callback from the latest call.
            LoginManager.getInstance().registerCallback(callbackManager2,
                    new FacebookCallback<LoginResult>() {

                        @Override
                        public void onSuccess(LoginResult result) {
                            handleLoginResult(result);
                        }

                        @Override
                        public void onCancel() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            // 20497 marks a cancel, both here and in share; 16386 marks an error.
                            errorCode = 20497;
                            if (bindCallback2 != null) bindCallback2.onCancel2();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            errorCode = 16386;
                            if (bindCallback2 != null) bindCallback2.onCancel2();
                        }

                        public void handleLoginResult(LoginResult result) {
                            accessToken2 = result.getAccessToken();
                            token = accessToken2.getToken();
                            userId2 = accessToken2.getUserId();
                            Date expiresDate = accessToken2.getExpires();
                            try {
                                // Stores the expiry in seconds, so 1500000000000 ms becomes
                                // 1500000000. A null date throws here, and the previous value is
                                // kept.
                                expiresTime = expiresDate.getTime() / 1000;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Any earlier dialog is closed first. A dialog passed in is reused
                            // with its title set; otherwise a new ProgressDialog that cannot be
                            // cancelled is built.
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            if (loadingDialog == null) {
                                ProgressDialog dlg = new ProgressDialog(context);
                                dialog = dlg;
                                dlg.setCancelable(false);
                                dlg.setMessage("获取用户信息中...");
                                dlg.show();
                            } else {
                                dialog = loadingDialog;
                                dialog.setCancelable(false);
                                dialog.setTitle("获取用户信息中...");
                                dialog.show();
                            }
                            GraphRequest request = GraphRequest.newMeRequest(accessToken2
                                            , new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {
                                            try {
                                                if (object != null) {
                                                    // link and name are overwritten only when the
                                                    // response contains them, so a missing field keeps
                                                    // the value from an earlier login. A JSON error is
                                                    // only printed, and the flow still reports success.
                                                    if (object.has("link")) link = object.getString("link");
                                                    if (object.has("name")) name = object.getString("name");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                                dialog = null;
                                            }

                                            // onSuccess2 fires even when object is null, so name
                                            // can be null or left over from an earlier login.
                                            if (bindCallback2 != null)
                                                bindCallback2.onSuccess2(token, userId2, expiresTime, name);
                                        }
                                    }
                            );
                            Bundle parameters = new Bundle();
                            // Only id, name and link are requested from the me endpoint.
                            parameters.putString("fields", "id,name,link");
                            request.setParameters(parameters);
                            request.executeAsync();

                        }
                    }
            );
            // Asks for the public_profile and user_friends read permissions; the result comes back
            // through onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile", "user_friends"));
        }
    }

    /**
     * Passes no callback, so results go to the callback stored by the last login call, if there is
     * one.
     */
    public void share(String title, String text, String imageUri, String link) {

        share(title, text, imageUri, link, null);
    }

    /**
     * ShareDialog is used when it can show link content. Otherwise the post goes directly through
     * ShareApi, but only with a current profile and the publish_actions permission. Otherwise
     * nothing happens and no callback fires. Results go to callback, or to bindCallback2, which is
     * set by login, when callback is null.
     */
    public void share(String title, String text, String imageUri, String link, final BindFacebookCallbackV2 callback) {
        boolean canShowNative = ShareDialog.canShow(ShareLinkContent.class);
        Profile profile = Profile.getCurrentProfile();
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        if (!TextUtils.isEmpty(title)) builder.setContentTitle(title);
        if (!TextUtils.isEmpty(text))
            builder.setContentDescription(text);
        if (!TextUtils.isEmpty(link)) builder.setContentUrl(Uri.parse(link));
        if (!TextUtils.isEmpty(imageUri)) builder.setImageUrl(Uri.parse(imageUri));
        ShareLinkContent content = builder
                .build();
        ShareDialog shareDialog = new ShareDialog((Activity) context);
        FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                handleShareResult(result);
            }

            public void handleShareResult(Sharer.Result result) {
                // A null post id only skips the log line; success is still reported.
                if (result.getPostId() != null) {
                    PLog.logInfo("HelloFacebook", "分享成功");
                }
                // Success reports the stored login fields, which are null or zero if no login has
                // succeeded.
                if (target() != null)
                    target().onSuccess2(token, userId2, expiresTime, name);
            }

            private BindFacebookCallbackV2 target() {
                // The target is resolved when each result arrives, so a later login that replaces
                // bindCallback2 changes where a share without its own callback reports.
                return callback != null ? callback : bindCallback2;
            }

            @Override
            public void onCancel() {
                PLog.logInfo("HelloFacebook", "分享取消");
                errorCode = 20497;
                if (target() != null) target().onCancel2();
            }

            @Override
            public void onError(FacebookException error) {
                PLog.logInfo("HelloFacebook", "分享错误" + String.format("Error: %s", error.toString()));
                errorCode = 16386;
                if (target() != null) target().onCancel2();
            }
        };
        // The callback is registered before either share path runs, so dialog results arrive
        // through callbackManager2.
        shareDialog.registerCallback(callbackManager2, shareCallback);
        if (canShowNative) {
            shareDialog.show(content);
        } else if (profile != null && hasPublishPermission()) {
            ShareApi.share(content, shareCallback);
        }
    }

    private void showAlert(String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * True only when a current access token exists and its granted permissions include
     * publish_actions.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    private String buildAppTokenUrl() {
        final String clientId = "YOUR_FACEBOOK_APP_ID";
        final String clientSecret = "YOUR_FACEBOOK_APP_SECRET";
        return "https://graph.facebook.com/oauth/access_token?client_id=" +
                urlEncode(clientId) +
                "&client_secret=" +
                clientSecret +
                "&grant_type=client_credentials";
    }

    /**
     * Must be called from the hosting Activity's onActivityResult, or login and share dialog
     * results are never delivered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // to avoid a null object reference
        if (callbackManager2 != null) callbackManager2.onActivityResult(requestCode, resultCode, data);
    }
}
