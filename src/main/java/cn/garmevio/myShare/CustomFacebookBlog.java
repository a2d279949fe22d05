/*
 * Facebook blog that initializes the Facebook SDK and a CallbackManager when constructed. It holds
 * the token, user id, name, profile link, expiry seconds, loading dialog and bind callback, which
 * FacebookLoginCallback fills in and both callback classes read.
 */
package cn.garmevio.myShare;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.garmevio.blogcore.FacebookBlog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

public class CustomFacebookBlog extends FacebookBlog {

    private CallbackManager callbackManager;

    public AccessToken accessToken;
    protected String token;
    protected String userId;
    protected String userName;
    protected String profileLink;
    protected long expiresAt;
    BindFacebookCallbackV2 bindCallback;
    Dialog loadingDialog;
    Context c;
    private Handler handler = new Handler(Looper.getMainLooper());

    public CustomFacebookBlog(Context context) {
        super(context);
        this.c = context;

        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();

    }

    /**
     * FacebookLoginCallback and FacebookShareCallback report results through this; token, id,
     * expiry and name come from the blog's fields.
     */
    public interface BindFacebookCallbackV2{
        void onBindSuccess(String token,String fbid, long expiresAt,String userName);
        void onBindFailed();
    }
}
