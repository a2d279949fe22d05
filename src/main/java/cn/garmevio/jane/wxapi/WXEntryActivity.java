/*
 * Receives callbacks from the WeChat SDK. On creation it registers the app ID and hands its launch
 * intent to the SDK, which routes it to onReq or onResp. It also reads the same extras as an auth
 * response: a successful one whose state matches WeiXinBlog.authState leaves its code in
 * ShareManager.LAST_SHARE_TAG, and a user-cancel result raises the static cancelled flag. onResp
 * reports success or failure through ShareManager.shareCallback, and onReq forwards a request to
 * MainActivity or shows a toast; both end the activity on every branch.
 */
package cn.garmevio.jane.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.blogcore.BlogConfig;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.share.ShareManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;
    private Context context;
    /**
     * Shared across instances and cleared on each onCreate, so it only describes the latest
     * launch.
     */
    public static boolean cancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelled = false;
        context = this;
        wxApi = WXAPIFactory.createWXAPI(this, BlogConfig.WEIXIN_APP_ID);

        wxApi.registerApp(BlogConfig.WEIXIN_APP_ID);
        wxApi.handleIntent(getIntent(), this);
        // Parsed straight from the launch extras, separately from the SDK dispatch above.
        SendAuth.Resp resp = new SendAuth.Resp(getIntent().getExtras());
        // Only an auth result whose state matches WeiXinBlog.authState and whose errCode is 0
        // stores its code in ShareManager.LAST_SHARE_TAG. Other responses leave it unchanged.
        if (resp != null && resp.state != null && resp.state.equals(WeiXinBlog.authState)) {
            if (resp.errCode == 0)
                ShareManager.LAST_SHARE_TAG = resp.code;
        }
        if (resp != null) {
            // Set for a cancel whether or not the state matched.
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
                cancelled = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents still reach onReq or onResp, but the auth-code and cancelled checks in
        // onCreate are not repeated for them.
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:

                Intent intent = new Intent(this, MainActivity.class);
                if (getIntent() != null) {
                    Bundle bundle = new Bundle();
                    // The original extras are nested under "bundle", and startBy "wx" tells
                    // MainActivity where the launch came from.
                    bundle.putBundle("bundle", getIntent().getExtras());
                    bundle.putString("startBy", "wx");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                // With no intent, MainActivity is not started, but the activity still closes.
                finish();

                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                Toast.makeText(this, "分享到微信成功", Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            // Denial, cancel and any code other than ERR_OK all report fail; if no shareCallback
            // is set, the result is dropped.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (ShareManager.shareCallback != null) {
                    ShareManager.shareCallback.fail();
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (ShareManager.shareCallback != null) {
                    ShareManager.shareCallback.success();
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
