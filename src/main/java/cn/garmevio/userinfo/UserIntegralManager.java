/*
 * Reports credit-earning actions and shows the points awarded. addIntegralForAction sends an
 * action id with the stored uid and token through CreditRequest, and each successful credit entry
 * in the reply becomes a handler message. The message text is split on "+" into the two parts of
 * the point toast, and arg1 carries the points. The handler then either adds those points to the
 * stored credit total or, when a callback is set, hands them to the callback instead. The
 * daily-open action also records the day of the month and posts a separate open-app request.
 */
package cn.garmevio.userinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.api.jane.login.hangzhou.CallbackListenerProxy;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.apiManage.credit.entity.CreditBodyInfo;
import cn.garmevio.apiManage.credit.entity.CreditIncomeInfo;
import cn.garmevio.api.jane.v1.req.CreditRequest;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.util.ToastUtils;

import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加用户积分
 */
public class UserIntegralManager {
    private static final String TAG = "UserIntegralManager";

    private static UserIntegralManager instance;

    private Context context;
    private Handler handler;
    private AddUserIntegralCallBack callBack;

    public static final String PRODUCT_JIANPIN = "jianpin";
    public static final String TEMPLATE_TYPE = "JNETemplate";
    public static final String FONT_TYPE = "JNETFont";

    /**
     * The message.what value the handler acts on; messages with any other what are ignored.
     */
    public static final int MSG_ADD_INTEGRAL = 0x10002;//添加积分消息

    public static final int CODE_1048 = 1048;
    public static final int CODE_1091 = 1091;

    /**
     * Maps each credit action to the numeric id that addIntegral passes on as a decimal string.
     */
    public enum IncomeActionId {
        ThirdPartLogin(1001),// 第三方登录
        UseMobilePhoneRegister(1002),// 使用手机注册
        ModifyGender(1003),// 填写性别
        ModifyArea(1004),// 填写地区
        ModifyBirthday(1005),// 填写生日
        OpenAppEveryday(1007),// 每天打开app
        DownloadBeautyCamera(1008),
        DownloadJane(1009),
        DownloadJanePlus(1012),
        DownloadPocoCamera(1013),
        DownloadPMix(1014),
        DownloadBabyCamera(1015),
        DownloadInterPhoto(1053),
        DownloadCircle(1054),
        RelateMobilePhone(1011),// 关联手机号
        ShareMaterialToFriendAndUnLock(1065),
        SharePhotoToThirdPart(1024),// 分享图片到第三方
        ShareVideoToThirdPart(1064),// 分享视频到第三方
        SharePhotoToZhaiYiQi(1086),
        ShareVideoToZhaiYiQi(1088),
        UserNewFunction(1025),
        UseNewMaterial(1026),// 用户使用某个新的素材
        InviteFriendDownloadApp(1027),// 邀请好友下载APP
        NewCloudAlbumFolder(1028),//新建用户的云相册
        ImportPhotoToCloudAlbum(1010),//导入照片到云相册
        WatchAD(1030),
        UseAndSaveMaterial(1051),//使用并保存了某素材后，上报积分
        SetNickAndHead(1083);//修改头像昵称上报积分

        public int mId;

        private IncomeActionId(int id) {
            mId = id;
        }
    }

    /**
     * Double-checked creation; only the context from the first call is kept.
     */
    public static UserIntegralManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserIntegralManager.class) {
                if(instance == null) {
                    instance = new UserIntegralManager(context);
                }
            }
        }
        return instance;
    }

    @SuppressLint("HandlerLeak")
    private UserIntegralManager(Context context) {
        this.context = context;
        // A Handler built without a looper binds to the looper of the thread running the
        // constructor, so the first getInstance call must come from a looper thread, normally the
        // main one.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages that add zero or fewer points, or carry no text, are ignored.
                if (msg.arg1 > 0 && msg.obj != null) {
                    switch (msg.what) {
                        case MSG_ADD_INTEGRAL: {
                            //保存
                            String[] texts = msg.obj.toString().split("\\+");
                            // Text without a "+" gives one part and is dropped. For example,
                            // "Share+5" splits into "Share" and "5" for the toast.
                            if (texts.length > 1) {
                                ToastUtils.showPointToast(UserIntegralManager.this.context, texts[0], texts[1]);

                                if (UserIntegralManager.this.callBack == null) {
                                    // With no callback, the points are added to the stored total.
                                    // For example, a stored "120" plus an arg1 of 5 is saved as
                                    // "125", and an empty stored value counts as 0.
                                    int credit = !TextUtils.isEmpty(Configure.getPocoIntegral()) ?
                                            Integer.parseInt(Configure.getPocoIntegral()) : 0;
                                    credit += msg.arg1;
                                    Configure.setPocoIntegral(String.valueOf(credit));
                                } else {
                                    // With a callback set, the stored total is left alone and the
                                    // callback receives only the points added.
                                    UserIntegralManager.this.callBack.onIntegralAdded(msg.arg1);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        };
    }

    public void addIntegral(UserIntegralManager.IncomeActionId actionId, String... models) {
        // Turns the enum into its decimal id; OpenAppEveryday, for example, becomes "1007".
        addIntegralForAction(actionId.mId + "", models);
    }

    /**
     * 添加积分
     */
    public void addIntegralForAction(String actionId, String... models) {
        Log.i(TAG, "actionId = " + actionId);

        String userId = Configure.getPocoUid();
        String accessToken = Configure.getPocoAccessToken();

        // Nothing is sent unless both a uid and an access token are stored.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken)) {
            // The daily-open action also starts the separate open-app record before the credit
            // request is issued.
            if ((IncomeActionId.OpenAppEveryday.mId + "").equals(actionId)) {
                recordOpenAppEveryday();
            }

            //执行添加积分操作
            CreditRequest.creditIncomeAsync(null, new RequestCallback() {
                @Override
                public void callback(Object info) {
                    // A null response means there is nothing to show.
                    CreditIncomeInfo response = (CreditIncomeInfo) info;
                    Log.d(TAG, "callback: the credit income info -> " + (response == null ? "null" : response.toString()));
                    if (response != null) {
                        // Each credit entry is reported separately. An entry is shown only when
                        // both the response code and that entry's code are 0.
                        for (CreditBodyInfo body : response.creditBodies) {
                            if (response.mCode == 0 && body.code == 0) {
                                // The toast and the update to the stored total run on the
                                // handler's thread, not in this callback. The handler reads what,
                                // obj and arg1, and arg2 holds the server's total.
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_ADD_INTEGRAL;
                                // The text is trimmed before the handler splits it on "+".
                                msg.obj = body.creditMsg.trim();
                                msg.arg1 = body.creditValue;//添加的积分
                                msg.arg2 = response.totalCredit;//总积分
                                msg.sendToTarget();

                            }
                        }
                    }
                }
            }, userId, accessToken, actionId, models);
        }
    }

    /**
     * Saves today's day of the month under "day" only when it is greater than the stored value,
     * which starts at 0, then posts the open-app record.
     */
    private void recordOpenAppEveryday() {
        String userId = Configure.getPocoUid();
        String accessToken = Configure.getPocoAccessToken();

        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken)) {
            Calendar cal = Calendar.getInstance();
            int day = cal.get(Calendar.DAY_OF_MONTH);
            SPUtils spUtils = SPUtils.getInstance("hangzhou_account");
            int preDay = spUtils.getInt("day", 0);
            if (day > preDay) {
                spUtils.put("day", day);
            }

            //统计积分
            String params = RequestParam.openAppRecord(Long.valueOf(userId), accessToken, "false");
            HttpRequest.getInstance().postRequest(LoginConstant.USER_LOGIN_ACTION, params,
                    CallbackListenerProxy.proxy(new CallbackListenerProxy.Simple() {
                        @Override
                        public void success(JSONObject result, String status) {
                            try {
                                // The reply's "data" field holds the points earned. They are added
                                // to the stored total the same way the handler does, then shown
                                // under the label "Sign in". An exception thrown before the total
                                // is written leaves it unchanged.
                                int points = result.getInteger("data");
                                int credit = !TextUtils.isEmpty(Configure.getPocoIntegral()) ?
                                        Integer.parseInt(Configure.getPocoIntegral()) : 0;
                                credit += points;
                                Configure.setPocoIntegral(String.valueOf(credit));
                                ToastUtils.showPointToast(UserIntegralManager.this.context, "Sign in", points + "");
                            } catch (Exception e) {
                            }
                        }
                    }),
                    "openAppRecord");
        }
    }

    /**
     * Reports the photo-share action once, two seconds later, on the Timer's own thread.
     * Cancelling the timer inside its task ends that thread after the single run.
     */
    public void scheduleSharePhotoIntegral() {
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                addIntegral(IncomeActionId.SharePhotoToThirdPart);
                timer.cancel();
            }
        };
        timer.schedule(timerTask, 2 * 1000);
    }

    /**
     * Receives only the points added, never the total.
     */
    public interface AddUserIntegralCallBack {
        void onIntegralAdded(int integralAdded);
    }

    public void setCallBack(AddUserIntegralCallBack callBack) {
        this.callBack = callBack;
    }

}
