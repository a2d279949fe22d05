/*
 * Loads one special-subject detail by id on a background thread and delivers it to the view on the
 * main thread. loadDetail starts DetailRunnable, which fetches the credit face value and the
 * detail list, then builds a DetailTranformation from the first entry via buildDetail and
 * buildPreviewList. When share info is present, it starts a separate thread to download the share
 * image. It then sends the detail in a Bundle to a main-looper Handler, which calls
 * view.showDetail. detailThread, handler and view are shared by loadDetail, the worker and
 * release; release interrupts a running load and drops pending messages.
 */
package cn.garmevio.specialsubject.mvp.present;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.garmevio.adsense.utils.FullScreenJudgeAssist;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.api.credit.CreditReq;
import cn.garmevio.jane.common.util.DownloadUtils;
import cn.garmevio.specialsubject.api.SsApi;
import cn.garmevio.specialsubject.assist.SspConstant;
import cn.garmevio.specialsubject.entity.DetailTranformation;
import cn.garmevio.specialsubject.entity.SpecialSubjectDetailBean;
import cn.garmevio.specialsubject.mvp.viewi.SpecialSubjectViewI;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SpecialSubjectPresent {


    /**
     * DetailRunnable stores the detail under this key and the handler reads it back with the same
     * key, so both must stay equal.
     */
    private static final String DETAIL_KEY = "DetailTranformation";
    private static final int MSG_DETAIL = 111;


    /**
     * A main-looper handler, so showDetail runs on the UI thread. Returning false lets Handler's
     * default handleMessage run as well.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DETAIL: {
                    Bundle data = msg.getData();
                    if (data != null) {
                        // The cast relies on DetailRunnable having stored a DetailTranformation
                        // with putSerializable under the same key.
                        DetailTranformation detail = (DetailTranformation) data.getSerializable(DETAIL_KEY);
                        showDetail(detail);
                    }
                }
                break;
            }
            return false;
        }
    });
    private SpecialSubjectViewI view;
    /**
     * Holds only the most recent load. A second loadDetail replaces the reference without stopping
     * the earlier thread, so release can interrupt only the latest one.
     */
    private Thread detailThread;

    /**
     * Leaves view null. extractFileName touches neither the view nor the handler.
     */
    public SpecialSubjectPresent() {
    }

    public SpecialSubjectPresent(SpecialSubjectViewI view) {
        this.view = view;
    }

    /**
     * A null or empty id returns without starting a thread, so detailThread keeps its previous
     * value.
     */
    public void loadDetail(String detailId) {
        if (TextUtils.isEmpty(detailId)) {
            return;
        }
        detailThread = new Thread(new DetailRunnable(detailId));
        detailThread.start();
    }

    private void showDetail(DetailTranformation detail) {
        view.showDetail(detail);
    }

    public String extractFileName(String url) {
        String fileName = null;
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                try {
                    fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return fileName;
    }

    /**
     * Downloads the share image into SspConstant.cameraDirectory on its own thread. It derives the
     * file name the same way extractFileName does, and does nothing when no name results.
     */
    private class ShareImageRunnable implements Runnable {
        private String imageUrl;

        ShareImageRunnable(String url) {
            this.imageUrl = url;
        }

        @Override
        public void run() {

            String fileName = null;
            if (!TextUtils.isEmpty(imageUrl)) {
                if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                    try {
                        fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (!TextUtils.isEmpty(fileName)) {
                // ss:download the file only if it doesn't exist yet.
                File f = new File(SspConstant.cameraDirectory + fileName);
                if (!f.exists()) {
                    DownloadUtils.downloadFile(imageUrl, SspConstant.cameraDirectory, fileName);
                }
            }
        }
    }


    private class DetailRunnable implements Runnable {

        private String detailId;

        DetailRunnable(String id) {
            this.detailId = id;
        }

        @Override
        public void run() {
            // Repeats loadDetail's guard, for a runnable built with an empty id.
            if (TextUtils.isEmpty(detailId)) {
                return;
            }
            // Any exception from the fetch, the building or the posting is caught and printed. A
            // failed load therefore sends no message, and the view is not called.
            try {
                int facevalue = CreditReq.getSpecialSubjectFaceValue();
                List<SpecialSubjectDetailBean.ListBean> lists =
                        SsApi.fetchSpecialSubjectDetails(detailId);
                DetailTranformation detail = buildDetail(lists, facevalue);
                if (detail != null) {

                    // ss:download share image file.
                    DetailTranformation.UnlockOrShareInfoBean share = detail.getUnlockOrShareInfoBean();
                    if (share != null) {
                        String shareImageUrl = share.getShareImageUrl();
                        ShareImageRunnable runnable = new ShareImageRunnable(shareImageUrl);
                        // Runs as a separate thread so the download does not delay the message to
                        // the view. This thread is not tracked, and release does not interrupt it.
                        new Thread(runnable).start();
                    }

                    // obtainMessage binds the message to handler, so sendToTarget queues it on the
                    // main looper.
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_DETAIL;
                    Bundle data = new Bundle();
                    data.putSerializable(DETAIL_KEY, detail);
                    msg.setData(data);
                    msg.sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private DetailTranformation buildDetail(List<SpecialSubjectDetailBean.ListBean> lists,
                                            int faceValue) {
        // Only the first entry is used. A null list, an empty list or a null first entry gives
        // null, and DetailRunnable then sends nothing.
        if (lists == null || lists.isEmpty()) {
            return null;
        }
        SpecialSubjectDetailBean.ListBean bean = lists.get(0);
        if (bean == null) {
            return null;
        }
        DetailTranformation detail = new DetailTranformation();

        detail.setTitle(replaceBrTags(bean.getTitle()));
        detail.setContent(replaceBrTags(bean.getContent()));
        detail.setArtId(bean.getArt_id());
        detail.setStatId(bean.getStat_id());
        detail.setCoverUrl(bean.getCover());
        detail.setUnlockType(bean.getPreviewLock());
        // The face value comes from CreditReq, not from the bean.
        detail.setUnlockValue(faceValue);

        // ss:set share info
        SpecialSubjectDetailBean.ListBean.PreviewDicBean shareInfo = bean.getPreviewDic();
        if (shareInfo != null) {
            DetailTranformation.UnlockOrShareInfoBean share =
                    new DetailTranformation.UnlockOrShareInfoBean();
            share.setShareImageUrl(shareInfo.getShareImage());
            share.setSharelink(shareInfo.getSharelink());
            share.setShareText(shareInfo.getShareText());
            share.setShareTitle(shareInfo.getShareTitle());
            detail.setUnlockOrShareInfoBean(share);
        }

        List<TemplatePreview> previewList = buildPreviewList(bean.getGroup());
        detail.setTemplatePreviewList(previewList);
        return detail;
    }

    private List<TemplatePreview> buildPreviewList(Collection<SpecialSubjectDetailBean.ListBean.GroupBean> templates) {
        if (templates == null || templates.isEmpty()) {
            return null;
        }
        List<TemplatePreview> previewList = new ArrayList<>();
        // Read once for the whole group, so every template in one call uses the same mode.
        boolean isFullScreen = FullScreenJudgeAssist.isFullScreen();
        TemplatePreview preview;
        for (SpecialSubjectDetailBean.ListBean.GroupBean template : templates) {
            if (template == null) {
                continue;
            }
            String id = template.getId();
            String id21 = template.getId21();
            if (TextUtils.isEmpty(id) && TextUtils.isEmpty(id21)) {
                continue;
            }
            // Uses id unless the mode is full screen and id21 is non-empty. For example, full
            // screen with id "x" and id21 "y" looks up "y". When id is empty but id21 is set and
            // the mode is not full screen, the empty id is still looked up.
            if (!isFullScreen || TextUtils.isEmpty(id21)) {
                preview = TemplateManager.getTemplateOrRelated(id);
            } else {
                preview = TemplateManager.getTemplateOrRelated(id21);
            }
            if (preview != null) {
                // ss:set thumb url
                preview.setSsThumbUrl(template.getImg());
                previewList.add(preview);
            }
        }
        // An empty result becomes null, so callers get null both when there are no groups and when
        // no group resolves.
        return previewList.isEmpty() ? null : previewList;
    }


    /**
     * Turns each escaped br marker into a newline and maps null or empty input to null. The
     * contains check only skips the replaceAll call when there is nothing to replace.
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
     * Interrupts only a thread that is still alive and not already interrupted. detailThread is
     * cleared in that case or if the check throws, so a thread that has already finished stays
     * referenced. Removing handler messages afterwards drops a detail already posted, so the view
     * is not called after release.
     */
    public void release() {
        if (detailThread != null) {
            try {
                if (detailThread.isAlive() && !detailThread.isInterrupted()) {
                    detailThread.interrupt();
                    detailThread = null;
                }
            } catch (Exception e) {
                detailThread = null;
            }
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (view != null) {
            view = null;
        }
    }


}
