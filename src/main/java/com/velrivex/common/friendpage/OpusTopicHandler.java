/*
 * Parses server JSON responses on the looper given to the constructor and posts the results to
 * resultHandler. A sender puts a JSONObject in msg.obj with one of the load codes. Recflow and
 * article loads both reply with MSG_RECFLOW_LOADED, but obj holds a RecflowOpusInfoList in one
 * case and a List<OpusArticleInfo> in the other. More-loads reply with MSG_RECFLOW_MORE_LOADED.
 * Other codes, MSG_LOAD_SPARE included, produce no reply.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;

import java.util.List;

import org.json.JSONObject;

public class OpusTopicHandler extends Handler {

    private Context context;
    private Handler resultHandler;
    /**
     * The LOAD codes are requests to this handler; the LOADED codes are replies sent to
     * resultHandler.
     */
    public static final int MSG_LOAD_RECFLOW = 125;
    public static final int MSG_RECFLOW_LOADED = 127;
    public static final int MSG_LOAD_ARTICLES = 128;
    public static final int MSG_LOAD_SPARE = 129;
    public static final int MSG_LOAD_RECFLOW_MORE = 130;
    public static final int MSG_RECFLOW_MORE_LOADED = 132;

    public OpusTopicHandler(Context context, Looper looper, Handler resultHandler) {
        // Parsing runs on this looper's thread, not on the sender's.
        super(looper);
        this.context = context;
        this.resultHandler = resultHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        Message nmsg = null;
        switch (msg.what) {
            case MSG_LOAD_RECFLOW: {
                // msg.obj must be a JSONObject, or this cast throws.
                JSONObject rspObj = (JSONObject) msg.obj;
                PageDataInfo.RecflowOpusInfoList list = ReqData.fetchRecflowOpusList(rspObj);
                // A new Message is built because the incoming one is recycled by the Looper once
                // this handler returns.
                nmsg = new Message();
                nmsg.obj = list;
                nmsg.what = MSG_RECFLOW_LOADED;
                resultHandler.sendMessage(nmsg);
            }
            break;
            case MSG_LOAD_ARTICLES: {
                JSONObject rspObj = (JSONObject) msg.obj;
                List<PageDataInfo.OpusArticleInfo> list = ServiceUtils.parseOpusArticleInfoList(rspObj);
                nmsg = new Message();
                nmsg.obj = list;
                // The reply code matches the recflow case, so the receiver must check the type of
                // obj.
                nmsg.what = MSG_RECFLOW_LOADED;
                resultHandler.sendMessage(nmsg);
            }
            break;
            case MSG_LOAD_RECFLOW_MORE: {
                JSONObject rspObj = (JSONObject) msg.obj;
                PageDataInfo.RecflowOpusInfoList list = ReqData.fetchRecflowOpusList(rspObj);
                nmsg = new Message();
                nmsg.obj = list;
                nmsg.what = MSG_RECFLOW_MORE_LOADED;
                resultHandler.sendMessage(nmsg);
            }
            break;
        }
        // The base Handler implementation does nothing, so this call has no effect.
        super.handleMessage(msg);

    }
}
