/*
 * Shares to Weibo from data in the launching intent: text, image path, type and thumbnail bytes.
 * With a stored Sina token it shares right away; otherwise it runs SSO authorization and shares
 * once that succeeds. The activity finishes on share success, cancel or failure, and on auth
 * cancel or failure. Share results come back through onNewIntent and SSO results through
 * onActivityResult, each passed to its own handler.
 */
package com.velrivex.common.friendbytag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.share.ShareCore;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;

public class WBShareActivity extends Activity implements WbShareCallback {
	AuthInfo authInfo;
	SsoHandler ssoHandler;

	private String accessToken;
	WbShareHandler shareHandler;
	Context context = this;
	ShareCore                shareCore;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareCore = ShareCore.getInstance(context);
		Intent intent = getIntent();
		String title = "";
		String path = "";
		Bitmap thump = null;
		int type = 0;
		if(intent!=null){
			// getStringExtra can replace the "" defaults with null, which shareToWeibo checks for.
			title = intent.getStringExtra("content");
			path = intent.getStringExtra("path");
			type = intent.getIntExtra("type",0);
			// A missing thumbnail extra throws here, is swallowed, and leaves thump null, so the
			// default share icon is used later.
			try{
			byte[] t_byte = intent.getByteArrayExtra("thump");
			thump = BitmapFactory.decodeByteArray(t_byte, 0 , t_byte.length);
			}catch(Exception e){}
		}
		startShare(title,path,type,thump);
	}
	private void startShare(String title,String path,int type,Bitmap thump){
		// The SDK is installed with this AuthInfo before the SSO and share handlers are created.
		authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", Constant.REDIRECT_URL, null);
		WbSdk.install(context, authInfo);
		ssoHandler = new SsoHandler((Activity) context);

		accessToken = Configure.getSinaToken();
		shareHandler = new WbShareHandler((Activity) context);
		// A null or empty token starts SSO, and AuthListener carries the share arguments so the
		// share can resume after authorization.
		if(accessToken!=null && accessToken.length()>0){
			shareToWeibo(title,path,type,thump);
		}else {
			ssoHandler
					.authorizeClientSso(new AuthListener(title, path, type, thump));
		}
	}

	@Override
	public void onWbShareSuccess() {
		Log.i("WbShareCallback", "onWbShareSuccess");
		finish();
	}

	@Override
	public void onWbShareCancel() {
		Log.i("WbShareCallback", "onWbShareCancel");
		finish();
	}

	@Override
	public void onWbShareFail() {
		finish();
	}
	private void shareToWeibo(String title,String path,int type,Bitmap thump){
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if(path!=null && path.length()>0){
			ImageObject imageObject = new ImageObject();
			imageObject.imagePath = path;
			weiboMessage.imageObject = imageObject;
		}
		// A positive type with a non-empty title builds a webpage card that links to title; type
		// indexes the ShareCore arrays, so it must be within their range.
		if(title!=null && title.length()>0 && type>0){
			TextObject textObject = new TextObject();
			textObject.text = "#我最好的作品就是我的生活# 打破你原有的社交圈，开启另一个新世界。阅读全文：";
			weiboMessage.textObject = textObject;

			WebpageObject webpageObject = new WebpageObject();
			webpageObject.identify = Utility.generateGUID();
			webpageObject.title = ShareCore.TOPIC_TITLES[type];
			// The description is capped at 81 characters: a 100-character description becomes
			// substring(0,81), while a 50-character one is kept whole.
			webpageObject.description = ShareCore.TOPIC_DESCRIPTIONS[type].toString().substring(0,ShareCore.TOPIC_DESCRIPTIONS[type].length()<=81?ShareCore.TOPIC_DESCRIPTIONS[type].length():81);
			if(thump != null){
				webpageObject.setThumbImage(Utils.scaleBitmap(thump, 150));
			}else {
				webpageObject.setThumbImage(Utils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_share_icon),150));
			}
			webpageObject.actionUrl = title;
			weiboMessage.mediaObject = webpageObject;
		}else if(type == 0){
			TextObject textObject = new TextObject();
			textObject.text = "#我最好的作品就是我的生活# 打破你原有的社交圈，开启另一个新世界。阅读全文：";
			weiboMessage.textObject = textObject;
		}
		// The app is registered with the share handler before the message is sent.
		shareHandler.registerApp();
		shareHandler.shareMessage(weiboMessage, true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(shareHandler !=null){
			shareHandler.doResultIntent(intent,this);
		}
	}

	@Override
	protected void onActivityResult( int requestCode,  int resultCode,  Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	class AuthListener implements WbAuthListener {
		String content;
		String path;
		int type;
		Bitmap thump;
		AuthListener(String content,String path,int type,Bitmap thump){
			this.content = content;
			this.path = path;
			this.type = type;
			this.thump = thump;
		}
		@Override
		public void onSuccess(final Oauth2AccessToken token) {
			accessToken = token.getToken();
			// The token is saved and the share made only for a valid session; an invalid one
			// neither shares nor finishes the activity.
			if (token.isSessionValid()) {
				Configure.setSinaToken(accessToken.toString());
				shareToWeibo(content,path,type,thump);
			}
		}

		@Override
		public void cancel() {
			Toast.makeText(context, context.getString(R.string.cancel), Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void onFailure(WbConnectErrorMessage errorMessage) {
			// An AUTH_FAIL event with value 0 is sent before the toast, and then the activity
			// closes.
			Event.dispatch(EventId.AUTH_FAIL, Integer.valueOf(0));
			Toast.makeText(context, "Auth exception : " + errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
