/*
 * Asks the topic service for its latest update time. Depending on the caller, it then either
 * compares that time with two stored times to decide on a red-point reminder, or saves it as a new
 * stored time. The three public entry points share one private request method and choose its
 * behaviour through RedPointAction. The stored values live in SpUtils under "lastTopic" and
 * "lastSlide". Saving happens only in the async success callback, so a failed request leaves them
 * unchanged.
 */
package com.elnenor.beautymall.commutils;

import android.content.Context;
import android.support.annotation.Nullable;

import com.elnenor.beautymall.bean.beauty_mall.TopicUpdataTime;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.utils.SpUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/*
 * Note: 专题有无新内容的业务相关逻辑方法提取<br>
 */

public class BMCheckNewTopic {
    /**
     * The browse and slide times and the listener are read only for REMIND, so the other actions
     * pass null for all three.
     */
    private static void getUpdataTime(final Context context, @Nullable final TopicUpdataListener topicUpdataListener, @Nullable final Long lastUpdataTimeBrowse, @Nullable final Long lastUpdataTimeSlide, final RedPointAction redPointAction) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("timestamp", timestamp);
        urlParams.put("channel", BeautyUser.appSourceCode);
        // The sign covers only timestamp and channel, the same two values placed beside it in the
        // JSON body.
        String sign = SignUtils.sign(urlParams);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("channel", BeautyUser.appSourceCode);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply arrives later on the callback, so every stored write and listener call below
        // happens after this method has returned.
        RetrofitManager.getInstance(RetrofitManager.Status.TOPIC).requestTopicUpdateTime(String.valueOf(jsonObject), new RetrofitManager.ResultCallback<TopicUpdataTime>() {
            @Override
            public void onSuccess(Call<TopicUpdataTime> call, Response<TopicUpdataTime> response) {
                // Acts only when both the HTTP status and the body's own code are 200 and data is
                // present; any other reply does nothing.
                if (response.code() == 200 && response.body().getCode() == 200) {
                    TopicUpdataTime.DataBean data = response.body().getData();
                    if (data != null) {
                        String bottomText = data.getBottomText();
                        String topRightCornerText = data.getTopRightCornerText();
                        long time = data.getTime();
                        switch (redPointAction) {
                            case REMIND:
                                if (topicUpdataListener != null)
                                    topicUpdataListener.isApperaRedPoint(time > lastUpdataTimeBrowse && time > lastUpdataTimeSlide, time > lastUpdataTimeBrowse, topRightCornerText, bottomText);
                                break;
                            case BROWSE:
                                SpUtils.putValue(context, "lastTopic", time);
                                break;
                            case SLIDE:
                                SpUtils.putValue(context, "lastSlide", time);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onError(Call<TopicUpdataTime> call, Throwable t) {
            }
        });
    }

    /**
     * Note：检测有无新话题， 有更新的回调
     */
    public static void checkNewTopic(Context context, TopicUpdataListener l) {
        // Missing keys read as -1, so on a first run any server time above -1 turns both flags
        // true. A null context skips the request, and the listener is never called.
        if (context != null)
            getUpdataTime(context, l, (Long) SpUtils.getValue(context, "lastTopic", -1L), (Long) SpUtils.getValue(context, "lastSlide", -1L), RedPointAction.REMIND);
    }

    /**
     * Note：话题页面
     */
    public static void browseNewTopic(Context context) {
        // Stores the server time as lastTopic, so a later check returns a false refresh flag until
        // the server time moves past it.
        getUpdataTime(context, null, null, null, RedPointAction.BROWSE);
    }

    /**
     * Note：首页滑动
     */
    public static void slideHost(Context context) {
        // Stores the server time as lastSlide, so a later check shows no red point until the
        // server time moves past it.
        getUpdataTime(context, null, null, null, RedPointAction.SLIDE);
    }

    private enum RedPointAction {
        REMIND, BROWSE, SLIDE
    }

    public interface TopicUpdataListener {
        void isApperaRedPoint(boolean isApperaRedPoint, boolean isRefreshRecycView, String topRightCornerText, String bottomText);
    }
}
