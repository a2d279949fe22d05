/*
 * Reports the result of a Facebook share through the bindCallback of the CustomFacebookBlog in
 * blog. Success calls onBindSuccess with the token data already stored on the blog, while cancel
 * and error set the same errorCode values as the login callback and call onBindFailed.
 */
package cn.garmevio.myShare;

import cn.garmevio.apiManage.utils.log.PLog;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

class FacebookShareCallback implements FacebookCallback {
    CustomFacebookBlog blog;

    @Override
    public void onSuccess(Object shareResult) {
        handleShareResult((Sharer.Result) shareResult);
    }

    public void handleShareResult(Sharer.Result shareResult) {
        // The post id only decides whether a success is logged; onBindSuccess is called either
        // way.
        if(shareResult.getPostId() != null) {
            PLog.a("HelloFacebook", "分享成功");
        }
        if(blog.bindCallback != null) {
            blog.bindCallback.onBindSuccess(blog.token,blog.userId,blog.expiresAt,blog.userName);
        }
    }

    @Override
    public void onCancel() {
        PLog.a("HelloFacebook", "分享取消");
        blog.errorCode = 20497;
        if(blog.bindCallback != null) {
            blog.bindCallback.onBindFailed();
        }
    }

    @Override
    public void onError(FacebookException e) {
        PLog.a("HelloFacebook", "分享错误" + String.format("Error: %s", e.toString()));
        blog.errorCode = 16386;
        if(blog.bindCallback != null) {
            blog.bindCallback.onBindFailed();
        }
    }
}
