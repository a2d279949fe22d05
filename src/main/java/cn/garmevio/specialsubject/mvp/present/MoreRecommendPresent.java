/*
 * Loads the recommendation list off the main thread and hands it to the view on the main thread.
 * fetchData runs NetDataCallable on a new single-thread executor. Its call path, requestRecommend,
 * fetches the list and the credit face value, converts each entry with buildDetailList and
 * buildPreviewList, and posts the result as MSG_RECOMMEND_LIST. A main-looper Handler receives
 * that message and forwards it to showRecommendList. release drops pending messages and the view
 * reference, so a list posted before it is not delivered.
 */
package cn.garmevio.specialsubject.mvp.present;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.adsense.utils.FullScreenJudgeAssist;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.api.credit.CreditReq;
import cn.garmevio.specialsubject.api.SsApi;
import cn.garmevio.specialsubject.entity.DetailTranformation;
import cn.garmevio.specialsubject.entity.MoreRecommendBean;
import cn.garmevio.specialsubject.mvp.viewi.MoreRecommendViewI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MoreRecommendPresent {


    /**
     * The callback handles only this value; any other what value falls through the switch and is
     * ignored.
     */
    private static final int MSG_RECOMMEND_LIST = 1234;


    /**
     * Built on the main looper, so handleMessage and therefore view.showRecommendList run on the
     * UI thread, whichever thread sent the message. Returning false lets Handler's own
     * handleMessage run as well.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECOMMEND_LIST: {
                    // msg.obj may be null, because buildDetailList returns null for a missing or
                    // empty list, and that null is passed on to the view unchanged.
                    List<DetailTranformation> des = (List<DetailTranformation>) msg.obj;
                    showRecommendList(des);
                }
                break;
            }
            return false;
        }
    });

    private MoreRecommendViewI view;

    public MoreRecommendPresent(MoreRecommendViewI view) {
        this.view = view;
    }

    /**
     * Each call creates its own executor. Calling shutdown right after submit still lets the
     * queued task run to completion, and then the worker thread ends. The returned Future is
     * discarded, so an exception thrown inside the task stays in it and is not reported.
     */
    public void fetchData() {
        Callable<Void> di5Callable = new NetDataCallable();
        ExecutorService executors = Executors.newSingleThreadExecutor();
        executors.submit(di5Callable);
        executors.shutdown();
    }

    /**
     * The null check covers a result handled after release has cleared the view.
     */
    private void showRecommendList(List<DetailTranformation> des) {
        if (view != null) {
            view.showRecommendList(des);
        }
    }


    /**
     * call delegates to callFetch, which does the blocking work on the executor thread and always
     * returns null.
     */
    private class NetDataCallable implements Callable {

        @Override
        public Object call() throws Exception {
            return callFetch();
        }

        public Void callFetch() throws Exception {
            requestRecommend();


            return null;
        }
    }// end NetDataCallable


    /**
     * Runs on the executor thread. The network fetch and the credit lookup block here, and only
     * the finished list crosses to the main thread through the handler.
     */
    private void requestRecommend() {
        List<MoreRecommendBean.ListBean> list = SsApi.fetchMoreRecommendList();
        int facevalue = CreditReq.getSpecialSubjectFaceValue();
        List<DetailTranformation> des = buildDetailList(list, facevalue);
        Message msg = handler.obtainMessage();
        msg.what = MSG_RECOMMEND_LIST;
        msg.obj = des;
        msg.sendToTarget();
    }

    private List<DetailTranformation> buildDetailList(List<MoreRecommendBean.ListBean> lists,
                                                      int faceValue) {
        // Null or empty input gives null. A list whose entries are all null gives an empty list
        // instead, because null beans are skipped, so the view can receive either.
        if (lists == null || lists.isEmpty()) {
            return null;
        }
        int size = lists.size();
        List<DetailTranformation> detailList = new ArrayList<>();
        MoreRecommendBean.ListBean bean;
        DetailTranformation detail;
        for (int i = 0; i < size; i++) {
            bean = lists.get(i);
            if (bean == null) {
                continue;
            }
            detail = new DetailTranformation();

            detail.setTitle(replaceBrTags(bean.getTitle()));
            detail.setContent(replaceBrTags(bean.getContent()));
            detail.setArtId(bean.getArt_id());
            detail.setStatId(bean.getStat_id());
            detail.setCoverUrl(bean.getCover());
            detail.setUnlockType(bean.getPreviewLock());
            // Every entry gets the same face value, fetched once in requestRecommend.
            detail.setUnlockValue(faceValue);

            // ss:set share info
            MoreRecommendBean.ListBean.PreviewDicBean shareInfo = bean.getPreviewDic();
            if (shareInfo != null) {
                DetailTranformation.UnlockOrShareInfoBean share =
                        new DetailTranformation.UnlockOrShareInfoBean();
                share.setShareImageUrl(shareInfo.getShareImage());
                share.setSharelink(shareInfo.getSharelink());
                share.setShareText(shareInfo.getShareText());
                share.setShareTitle(shareInfo.getShareTitle());
                detail.setUnlockOrShareInfoBean(share);
            }

            // May be null when the bean has no group or when none of its ids resolves to a
            // preview.
            List<TemplatePreview> previewList = buildPreviewList(bean.getGroup());
            detail.setTemplatePreviewList(previewList);
            detailList.add(detail);
        }
        return detailList;
    }

    private List<TemplatePreview> buildPreviewList(Collection<MoreRecommendBean.ListBean.GroupBean> templates) {
        if (templates == null || templates.isEmpty()) {
            return null;
        }
        List<TemplatePreview> previewList = new ArrayList<>();
        TemplatePreview preview;
        for (MoreRecommendBean.ListBean.GroupBean template : templates) {
            if (template == null) {
                continue;
            }
            String id = template.getId();
            String id21 = template.getId21();
            if (TextUtils.isEmpty(id) && TextUtils.isEmpty(id21)) {
                continue;
            }
            // The id21 lookup is used only in full-screen mode and only when id21 is non-empty.
            // For example, id "a" with id21 "" looks up "a" even in full screen. isFullScreen is
            // read again for each template.
            if (FullScreenJudgeAssist.isFullScreen() && !TextUtils.isEmpty(id21)) {
                preview = AppDataManager.getInstance().findPreview(id21);
            } else {
                preview = AppDataManager.getInstance().findPreview(id);
            }
            if (preview != null) {
                // ss:set thumb url
                preview.setSsThumbUrl(template.getImg());
                previewList.add(preview);
            }
        }
        // A group in which nothing resolves gives null rather than an empty list, the same result
        // as empty input.
        return previewList.isEmpty() ? null : previewList;
    }


    /**
     * Null or "" gives null. replaceAll takes a regex, but the marker has no regex metacharacters,
     * so it matches literally. For example, "a&lt;br rel=auto&gt;b" becomes "a\nb".
     */
    private String replaceBrTags(String data) {
        if (!TextUtils.isEmpty(data)) {
            String result = data;
            String ORIGINAL = "&lt;br rel=auto&gt;";
            if (result.contains(ORIGINAL)) {
                result = result.replaceAll(ORIGINAL, "\n");
            }
            return result;
        }
        return null;
    }


    /**
     * All callbacks and messages are removed before the reference is cleared, so a list already
     * posted but not yet handled never reaches the view.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (view != null) {
            view = null;
        }
    }


}
