/*
 * Runs server fetches on whatever looper it is built with and passes the results back through a
 * second handler. A caller posts a request object in msg.obj with one of the MSG_ codes.
 * handleMessage calls ServiceUtils directly, writes the result into that same object and sends it
 * to resultHandler under the same code. release detaches the result handler, after which later
 * requests post nothing back.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetDatasThreadHandler extends Handler {

    public static final int MSG_RECFLOW_OPUS = 0x01;
    public static final int MSG_CIRCLE = 0x03;
    public static final int MSG_RECFLOW_OPUS_REFRESH = 0x05;
    public static final int MSG_CIRCLE_REFRESH = 0x07;
    public static final int MSG_DEFAULT_OPUS = 0x0d;
    public static final int MSG_HOT_OPUS = 0x0f;

    protected Context context;
    protected Handler resultHandler;

    /**
     * The looper decides which thread the ServiceUtils calls run on; resultHandler's own looper
     * decides where replies are handled.
     */
    public GetDatasThreadHandler(Looper looper, Context context, Handler resultHandler) {
        super(looper);
        this.context = context;
        this.resultHandler = resultHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        // Copied to a local once per message, so a request already being handled when release
        // nulls the field still posts its result.
        final Handler resultHandler = this.resultHandler;

        switch (msg.what) {
            case MSG_RECFLOW_OPUS: {// 作品列表
                GetRecflowOpusDatasMsg opusMsg = (GetRecflowOpusDatasMsg) msg.obj;
                PageDataInfo.RecflowOpusInfoList opuses = ServiceUtils.getRecflowOpusList(opusMsg.params);

                // When the call returns null, opusMsg goes back with opusList as the caller left
                // it and pageTitle at its default, so receivers must check opusList.
                if (opuses != null) {
                    opusMsg.pageTitle = opuses.pageTitle;
                    opusMsg.pageIndex = opuses.pageIndex;
                    opusMsg.opusList = opuses;
                }

                if (resultHandler != null) {
                    Message resultMsg = resultHandler.obtainMessage();
                    resultMsg.obj = opusMsg;
                    resultMsg.what = MSG_RECFLOW_OPUS;
                    resultHandler.sendMessage(resultMsg);
                }

                break;
            }

            case MSG_CIRCLE: {// 话题列表
                GetCircleDatasMsg circleMsg = (GetCircleDatasMsg) msg.obj;
                ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> adapterInfos = ServiceUtils.getCircleTopicList(circleMsg.params);

                // Assigned even when null, so the receiver sees a null items list rather than any
                // earlier value.
                circleMsg.items = adapterInfos;

                if (resultHandler != null) {
                    Message resultMsg = resultHandler.obtainMessage();
                    resultMsg.obj = circleMsg;
                    resultMsg.what = MSG_CIRCLE;
                    resultHandler.sendMessage(resultMsg);
                }

                break;
            }

            // Identical to MSG_CIRCLE apart from the code sent back.
            case MSG_CIRCLE_REFRESH: {// 话题列表
                GetCircleDatasMsg circleMsg = (GetCircleDatasMsg) msg.obj;
                ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> adapterInfos = ServiceUtils.getCircleTopicList(circleMsg.params);

                circleMsg.items = adapterInfos;

                if (resultHandler != null) {
                    Message resultMsg = resultHandler.obtainMessage();
                    resultMsg.obj = circleMsg;
                    resultMsg.what = MSG_CIRCLE_REFRESH;
                    resultHandler.sendMessage(resultMsg);
                }

                break;
            }

            // Same fetch as MSG_RECFLOW_OPUS; only the code on the reply differs, which lets the
            // receiver tell the two apart.
            case MSG_RECFLOW_OPUS_REFRESH://刷新
            {
                GetRecflowOpusDatasMsg opusMsg = (GetRecflowOpusDatasMsg) msg.obj;
                PageDataInfo.RecflowOpusInfoList opuses = ServiceUtils.getRecflowOpusList(opusMsg.params);

                if (opuses != null) {
                    opusMsg.opusList = opuses;
                    opusMsg.pageTitle = opuses.pageTitle;
                    opusMsg.pageIndex = opuses.pageIndex;
                }

                if (resultHandler != null) {
                    Message resultMsg = resultHandler.obtainMessage();
                    resultMsg.obj = opusMsg;
                    resultMsg.what = MSG_RECFLOW_OPUS_REFRESH;
                    resultHandler.sendMessage(resultMsg);
                }

                break;
            }

            case MSG_DEFAULT_OPUS: {// 获取默认作品列表
                GetRecflowOpusDatasMsg opusMsg = (GetRecflowOpusDatasMsg) msg.obj;
                // Ignores opusMsg.params and fills only opusList, so pageTitle and pageIndex keep
                // whatever the caller set.
                PageDataInfo.RecflowOpusInfoList opuses = ServiceUtils.getDefaultRecflowOpusList();

                if (opuses != null) {
                    opusMsg.opusList = opuses;
                }

                if (resultHandler != null) {
                    Message resultMsg = resultHandler.obtainMessage();
                    resultMsg.obj = opusMsg;
                    resultMsg.what = MSG_DEFAULT_OPUS;
                    resultHandler.sendMessage(resultMsg);
                }

                break;
            }

            default:
                break;
        }
    }

    /**
     * 销毁资源
     */
    public void release() {
        if (resultHandler != null) {
            // Passing null drops every pending message and callback on resultHandler, including
            // results that have not yet been delivered.
            resultHandler.removeCallbacksAndMessages(null);
            resultHandler = null;
        }
    }


    /**
     * data class
     */
    public static class GetRecflowOpusDatasMsg {
        /**
         * Filled by the caller; the handler writes the other three fields on the reply.
         */
        public JSONObject params;
        public PageDataInfo.RecflowOpusInfoList opusList;
        public String pageTitle = "";
        public int pageIndex;
    }

    public static class GetHotOpusDatasMsg {
        public JSONObject params;
        public ArrayList<PageDataInfo.OpusInfo> opusList;
        public String pageTitle = "";
        public int pageIndex;
    }


    public static class GetCircleDatasMsg {
        /**
         * The caller sets params; handleMessage replaces items with the fetched list.
         */
        public JSONObject params;
        public ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> items;
    }

}
