/*
 * Test screen with four buttons, each sending the same share content to a different social network
 * through the listener held by the JaneLoginCall singleton. One ShareValueHZCommon built in
 * initData is reused: every click sets its network and passes it, with this activity, to onShare.
 * Outcomes are read back in onActivityResult from the result code.
 */
package com.elnenor.janelogin;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elnenor.hzbeautycommonlib.ShareValueHZCommon;

public class JaneShareTestActivity extends LoginBaseActivity implements View.OnClickListener {
    private Button wechatButton;
    private Button momentsButton;
    private Button weiboButton;
    private Button qzoneButton;
    private RelativeLayout rootLayout;
    /**
     * Created with WECHAT_MOMENT, but each click overwrites the network before sharing, so the
     * initial value never reaches onShare.
     */
    private ShareValueHZCommon shareValue;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_share_text);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root_share_jane);
        wechatButton = (Button) findViewById(R.id.btn_wxhy_login_jane);
        momentsButton = (Button) findViewById(R.id.btn_wxpyq_login_jane);
        weiboButton = (Button) findViewById(R.id.btn_xlwb_login_jane);
        qzoneButton = (Button) findViewById(R.id.btn_qqkj_login_jane);
    }

    @Override
    protected void initData() {
        shareValue = new ShareValueHZCommon("分享title", "分享内容……", "https://www.baidu.com/img/bd_logo1.png", "https://www.baidu.com/", ShareValueHZCommon.SocialNetwork.WECHAT_MOMENT, ShareValueHZCommon.HZSDKDistinguish.BeautyMall);

    }

    @Override
    protected void initListener() {
        wechatButton.setOnClickListener(this);
        momentsButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checked on every click rather than once, so a listener registered after this screen
        // opens is still used; without one, a message is shown over rootLayout and nothing is
        // shared.
        if (JaneLoginCall.getInstance().getOnShareListenter_janeLogin() == null) {
            showDialog("接口没有被赋值！", rootLayout);
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_wxhy_login_jane) {
            shareValue.setSocialNetwork(ShareValueHZCommon.SocialNetwork.WECHAT);
            // The network is set before the call, so the listener receives WECHAT here.
            JaneLoginCall.getInstance().getOnShareListenter_janeLogin().onShare(this, shareValue);
        } else if (id == R.id.btn_wxpyq_login_jane) {
            shareValue.setSocialNetwork(ShareValueHZCommon.SocialNetwork.WECHAT_MOMENT);
            JaneLoginCall.getInstance().getOnShareListenter_janeLogin().onShare(this, shareValue);
        } else if (id == R.id.btn_xlwb_login_jane) {
            shareValue.setSocialNetwork(ShareValueHZCommon.SocialNetwork.WEIBO);
            JaneLoginCall.getInstance().getOnShareListenter_janeLogin().onShare(this, shareValue);
        } else if (id == R.id.btn_qqkj_login_jane) {
            shareValue.setSocialNetwork(ShareValueHZCommon.SocialNetwork.QZONE);
            JaneLoginCall.getInstance().getOnShareListenter_janeLogin().onShare(this, shareValue);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode alone and ignores requestCode: 1001 shows a success toast, 1002 a
        // failure toast, and 0 (RESULT_CANCELED) or any other code does nothing.
        switch (resultCode) {
            case 0: {
                break;
            }
            case 1001: {
                Toast.makeText(JaneShareTestActivity.this, "分享成功...", Toast.LENGTH_SHORT).show();
                break;
            }
            case 1002: {
                Toast.makeText(JaneShareTestActivity.this, "分享失败...", Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                break;
            }
        }

    }
}
