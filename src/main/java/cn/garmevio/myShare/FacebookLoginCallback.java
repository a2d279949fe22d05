/*
 * Handles a Facebook login result for the CustomFacebookBlog in blog, which must be set before any
 * callback arrives. On success it stores the token, user id and expiry in seconds, shows a loading
 * dialog, and asynchronously requests the id, name and link fields. When that request completes it
 * stores the name and link, dismisses the dialog and calls onBindSuccess. Cancel and error dismiss
 * the dialog, set blog.errorCode and call onBindFailed.
 */
package cn.garmevio.myShare;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookLoginCallback implements FacebookCallback {
    CustomFacebookBlog blog;
    Dialog presetDialog;

    @Override
    public void onSuccess(Object loginResult) {
        // Casts without checking, so the result must be a LoginResult.
        handleLoginResult((LoginResult) loginResult);
    }

    public void handleLoginResult(LoginResult loginResult) {
        blog.accessToken = loginResult.getAccessToken();
        blog.token = blog.accessToken.getToken();
        blog.userId = blog.accessToken.getUserId();
        Date date = blog.accessToken.getExpires();

        // A null expiry throws inside the try and leaves expiresAt at its earlier value; otherwise
        // milliseconds become seconds, for example 5000 ms gives 5.
        try {
            long expire = date.getTime();
            blog.expiresAt = expire / 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any dialog still shown from an earlier step is dismissed before the new one is shown.
        if(blog.loadingDialog != null) {
            blog.loadingDialog.dismiss();
            blog.loadingDialog = null;
        }

        // With no presetDialog a new non-cancelable ProgressDialog is made; otherwise the preset
        // dialog is reused with the text set as its title.
        if(presetDialog == null){
            ProgressDialog progressDialog = new ProgressDialog(blog.c);
            blog.loadingDialog = progressDialog;
            progressDialog.setCancelable(false);
            progressDialog.setMessage("获取用户信息中...");
            progressDialog.show();
        } else{
            blog.loadingDialog = presetDialog;
            blog.loadingDialog.setCancelable(false);
            blog.loadingDialog.setTitle("获取用户信息中...");
            blog.loadingDialog.show();
        }

        GraphRequest request = GraphRequest.newMeRequest(blog.accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object still leads to onBindSuccess, with userName and profileLink left
                // as they were.
                if(object != null) {
                    try{
                        String userName;
                        if(object.has("link")) {
                            blog.profileLink = object.getString("link");
                        }

                        if(object.has("name")) {
                            userName = object.getString("name");
                            blog.userName = userName;
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }

                if(blog.loadingDialog != null && blog.loadingDialog.isShowing()) {
                    blog.loadingDialog.dismiss();
                    blog.loadingDialog = null;
                }

                //成功流程
                if(blog.bindCallback != null) {
                    blog.bindCallback.onBindSuccess(blog.token,blog.userId,blog.expiresAt,blog.userName);
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link");
        request.setParameters(parameters);
        // Returns at once; onCompleted runs when the response arrives.
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        if(blog.loadingDialog != null && blog.loadingDialog.isShowing()) {
            blog.loadingDialog.dismiss();
            blog.loadingDialog = null;
        }
        // Cancel and error store different codes in blog.errorCode before onBindFailed.
        blog.errorCode = 20497;
        if(blog.bindCallback != null) {
            blog.bindCallback.onBindFailed();

        }
    }
    @Override
    public void onError(FacebookException e) {
        if(blog.loadingDialog != null && blog.loadingDialog.isShowing()) {
            blog.loadingDialog.dismiss();
            blog.loadingDialog = null;
        }

        blog.errorCode = 16386;
        if(blog.bindCallback != null) {
            blog.bindCallback.onBindFailed();
        }
    }
}
