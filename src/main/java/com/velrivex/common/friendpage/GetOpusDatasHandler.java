/*
 * Runs list fetches on the Looper passed in and reports each one to a second handler. A request
 * message carries a ReqOpusParam in obj. handleMessage calls ReqData for it, stores the list on
 * that same object and sends it back under the matching response code (110 to 113, 111 to 114, 112
 * to 115). Unknown codes are ignored, and an exception is printed rather than rethrown, so that
 * request gets no reply.
 */
package com.velrivex.common.friendpage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;

/**
 * 请求作品列表，并把结果发回给 resultHandler
 **/

public class GetOpusDatasHandler extends Handler {
    public static final int MSG_REQ_DEFAULT = 110;//请求默认
    public static final int MSG_REQ_PAGE = 111;//请求分页
    public static final int MSG_REQ_PAGE_NEXT = 112;//请求下一页


    public static final int MSG_RESP_DEFAULT = 113;
    public static final int MSG_RESP_PAGE = 114;
    public static final int MSG_RESP_PAGE_NEXT = 115;
    /**
     * Receiver of every response; set in the constructor and cleared by clearHandler.
     */
    private Handler resultHandler;

    public GetOpusDatasHandler(Looper looper, Handler handler) {
        super(looper);
        this.resultHandler = handler;
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            switch (msg.what) {
                case MSG_REQ_DEFAULT: {
                    ReqOpusParam param = (ReqOpusParam) msg.obj;
                    PageDataInfo.FriendsOpusListInfoV2 listInfo = ReqData.fetchRecommendOpusList();
                    // A null fetch result leaves listInfo as the caller set it, and the reply is
                    // still sent, so the receiver has to check the list itself.
                    if (listInfo != null) {
                        param.listInfo = listInfo;
                    }
                    Message msgResp = new Message();
                    msgResp.what = MSG_RESP_DEFAULT;
                    msgResp.obj = param;
                    resultHandler.sendMessage(msgResp);
                }
                break;
                case MSG_REQ_PAGE: {
                    ReqOpusParam param = (ReqOpusParam) msg.obj;
                    // Reads opusType and pageToken from the request; the default request above
                    // uses neither.
                    PageDataInfo.FriendsOpusListInfoV2 listInfo = ReqData.fetchOpusListPage(param.opusType, param.pageToken);
                    if (listInfo != null) {
                        param.listInfo = listInfo;
                    }
                    Message msgResp = new Message();
                    msgResp.what = MSG_RESP_PAGE;
                    msgResp.obj = param;
                    resultHandler.sendMessage(msgResp);
                }
                break;
                // Same fetch as MSG_REQ_PAGE; only the reply code differs, which lets the receiver
                // tell the two apart.
                case MSG_REQ_PAGE_NEXT: {
                    ReqOpusParam param = (ReqOpusParam) msg.obj;
                    PageDataInfo.FriendsOpusListInfoV2 listInfo = ReqData.fetchOpusListPage(param.opusType, param.pageToken);
                    if (listInfo != null) {
                        param.listInfo = listInfo;
                    }
                    Message msgResp = new Message();
                    msgResp.what = MSG_RESP_PAGE_NEXT;
                    msgResp.obj = param;
                    resultHandler.sendMessage(msgResp);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once this runs, a request handled later fails on the null receiver inside the try block, so
     * its exception is printed and no reply is sent.
     */
    public void clearHandler() {
        if (resultHandler != null) {
            this.resultHandler = null;
        }
    }
}
