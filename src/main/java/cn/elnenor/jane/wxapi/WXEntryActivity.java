/*
 * Activity that takes intents for the WeChat SDK. onCreate and onNewIntent pass each intent to an
 * IWXAPI registered with BlogConfig.WEIXIN_APP_ID, which delivers it to onReq or onResp. onCreate
 * also reads the intent as an auth response and, on success with the expected state, stores its
 * code in ShareManager.LAST_SHARE_TAG. onResp reports the share result to
 * ShareManager.shareCallback, and every branch of onReq and onResp finishes the activity.
 */
package cn.elnenor.jane.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.blogcore.BlogConfig;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.share.ShareManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	private Context context;
	private String logTag = "weixin121";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		PLog.log(logTag," onCreate ");

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, BlogConfig.WEIXIN_APP_ID);

		// 将该app注册到微信
		api.registerApp(BlogConfig.WEIXIN_APP_ID);

		api.handleIntent(getIntent(), this);

		//得到授权
		SendAuth.Resp resp = new SendAuth.Resp(getIntent().getExtras());
		// The code is taken only when the state equals WeiXinBlog.authState and errCode is ERR_OK;
		// otherwise LAST_SHARE_TAG keeps its old value.
		if(resp != null && resp.state != null && resp.state.equals(WeiXinBlog.authState) && resp.errCode == BaseResp.ErrCode.ERR_OK){
			ShareManager.LAST_SHARE_TAG = resp.code;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PLog.log(logTag," onNewIntent ");
		// Intents sent to an existing instance reach the SDK here, without the auth check that
		// onCreate does.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		switch (baseReq.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			PLog.log(logTag," ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX: ");
			// getIntent is still the starting intent, so MainActivity gets its extras nested under
			// "bundle", with startBy set to "wx".
			Intent intent = new Intent(this, MainActivity.class);
			if (getIntent() != null) {
				Bundle bundle = new Bundle();
				bundle.putBundle("bundle", getIntent().getExtras());
				bundle.putString("startBy", "wx");
				intent.putExtras(bundle);
				startActivity(intent);
			}
			finish();
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			PLog.log(logTag," ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX: ");
			Toast.makeText(this, ChangeLanguageHelper.getString(R.string.toast_shart_to_wechat_success), Toast.LENGTH_LONG).show();
			finish();
			break;
		default:
			PLog.log(logTag," default: ");
			finish();
			break;
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Only ERR_OK reports success; denied, cancelled and every other code report fail, and
		// nothing is reported while no callback is set.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (ShareManager.shareCallback != null) {
				ShareManager.shareCallback.success();
			}
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (ShareManager.shareCallback != null) {
				ShareManager.shareCallback.fail();
			}
			break;
		default:
			if (ShareManager.shareCallback != null) {
				ShareManager.shareCallback.fail();
			}
			break;
		}
		finish();
	}
}
