/*
 * Loads one special-subject detail by id on a background thread and delivers it to the view on the
 * main thread, with a download state for each template. loadDetail starts DetailRunnable, which
 * fetches the face value and the detail list, then builds the detail from the first entry through
 * buildDetail, buildPreviewList and buildDownloadStates. It always starts a share-image download
 * thread, then posts the detail in a Bundle to a main-looper Handler that calls view.showDetail.
 * buildRecommendList and buildRecommendPreviews convert recommendation beans the same way, and
 * showDetailWithList passes a detail and such a list to view.showDetailWithRecommend. handler,
 * view and detailThread are shared with release, which interrupts a running load and drops pending
 * messages.
 */
package cn.garmevio.specialsubject.mvp.present;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;

import cn.garmevio.adsense.utils.FullScreenJudgeAssist;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.api.credit.CreditReq;
import cn.garmevio.jane.common.util.DownloadUtils;
import cn.garmevio.specialsubject.api.SsApi;
import cn.garmevio.specialsubject.assist.SspConstant;
import cn.garmevio.specialsubject.entity.DetailTranformation;
import cn.garmevio.specialsubject.entity.MoreRecommendBean;
import cn.garmevio.specialsubject.entity.SpecialSubjectDetailBean;
import cn.garmevio.specialsubject.mvp.viewi.SpecialSubjectViewI;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SpecialSubjectPresent22 {


    /**
     * DetailRunnable writes under this key and the handler reads under it, so the two must stay
     * equal.
     */
    private static final String DETAIL_KEY = "DetailTranformation";
    private static final int MSG_DETAIL = 111;


    /**
     * Bound to the main looper so showDetail runs on the UI thread. Returning false lets Handler's
     * default handleMessage run too.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DETAIL: {
                    Bundle data = msg.getData();
                    if (data != null) {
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
     * Only the latest load is referenced, so release can interrupt only the thread from the most
     * recent loadDetail call.
     */
    private Thread detailThread;

    public SpecialSubjectPresent22(SpecialSubjectViewI view) {
        this.view = view;
    }

    /**
     * A null or empty id starts nothing and leaves detailThread unchanged.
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

    /**
     * Sends a detail and a recommendation list to the view in one call. Like showDetail, it needs
     * view to be non-null, which holds until release.
     */
    private void showDetailWithList(DetailTranformation detail, List<DetailTranformation> recommendList) {
        view.showDetailWithRecommend(detail, recommendList);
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
     * Downloads the share image on its own thread into SspConstant.cameraDirectory. It derives the
     * name like extractFileName and skips the download when the name is null or empty.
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
            if (TextUtils.isEmpty(detailId)) {
                return;
            }
            try {
                int facevalue = CreditReq.getSpecialSubjectFaceValue();
                List<SpecialSubjectDetailBean.ListBean> lists =
                        SsApi.fetchSpecialSubjectDetails(detailId);
                DetailTranformation detail = buildDetail(lists, facevalue);
                if (detail != null) {

                    // ss:download share image file.
                    DetailTranformation.UnlockOrShareInfoBean share = detail.getUnlockOrShareInfoBean();
                    // The thread is started even without share info. A null url makes
                    // ShareImageRunnable stop at its empty check, so nothing is downloaded.
                    String shareImageUrl = share != null ? share.getShareImageUrl() : null;
                    ShareImageRunnable runnable = new ShareImageRunnable(shareImageUrl);
                    new Thread(runnable).start();

                    // The message is bound to handler by obtainMessage, so sendToTarget queues it
                    // on the main looper.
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

    /**
     * Converts each non-null recommendation bean as buildDetail does, adding download states. Null
     * or empty input gives null, and a list of only null beans gives an empty list. The Void
     * parameter is never read.
     */
    private List<DetailTranformation> buildRecommendList(List<MoreRecommendBean.ListBean> lists,
                                                         int faceValue, Void v) {
        if (lists == null || lists.isEmpty()) {
            return null;
        }
        int size = lists.size();
        List<DetailTranformation> detailList = new ArrayList<>();
        MoreRecommendBean.ListBean bean;
        DetailTranformation detail;
        SparseIntArray downloadStates;
        List<TemplatePreview> previewList;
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


            // Recommendation previews get no thumb url. The download states are computed from this
            // same list, so their keys line up with its indexes.
            previewList = buildRecommendPreviews(bean.getGroup(), null);
            downloadStates = buildDownloadStates(previewList);
            detail.setTemplateDownloadState(downloadStates);
            detail.setTemplatePreviewList(previewList);
            detailList.add(detail);
        }
        return detailList;
    }

    private DetailTranformation buildDetail(List<SpecialSubjectDetailBean.ListBean> lists,
                                            int faceValue) {
        // Only the first entry is used. A null or empty list, or a null first entry, gives null,
        // and nothing is posted.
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
        // Computed from the same previewList that is stored, so each state key is an index into
        // the stored list.
        SparseIntArray downloadStates = buildDownloadStates(previewList);
        detail.setTemplatePreviewList(previewList);
        detail.setTemplateDownloadState(downloadStates);
        return detail;
    }

    /**
     * Keys are positions in previewList, not template ids. For example, [downloaded, null, not
     * downloaded] gives {0:111, 2:555}, leaving index 1 absent, so a lookup there returns
     * SparseIntArray's default of 0. Null input gives null; an empty list would give an empty
     * array.
     */
    private SparseIntArray buildDownloadStates(List<TemplatePreview> previewList) {
        if (previewList == null) {
            return null;
        }
        SparseIntArray downloadStates = new SparseIntArray();
        TemplatePreview preview;
        for (int i = 0; i < previewList.size(); i++) {
            preview = previewList.get(i);
            if (preview == null) {
                continue;
            }
            // 111: already downloaded, 555: not downloaded yet
            if (preview.isDownloaded()) {
                downloadStates.put(i, 111);
            } else {
                downloadStates.put(i, 555);
            }
        }
        return downloadStates;
    }


    /**
     * Looks up templates through TemplateManager.getTemplateOrRelated. If nothing resolves, the
     * result is null rather than an empty list. The Void parameter is never read.
     */
    private List<TemplatePreview> buildRecommendPreviews(
            Collection<MoreRecommendBean.ListBean.GroupBean> templates, Void v) {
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
            // Chooses id21 only in full screen and only when it is non-empty. For example, id "a"
            // with id21 "" looks up "a" either way, and isFullScreen is read again for each
            // template.
            if (FullScreenJudgeAssist.isFullScreen() && !TextUtils.isEmpty(id21)) {
                preview = TemplateManager.getTemplateOrRelated(id21);
            } else {
                preview = TemplateManager.getTemplateOrRelated(id);
            }
            if (preview != null) {
                previewList.add(preview);
            }
        }
        return previewList.isEmpty() ? null : previewList;
    }

    /**
     * Looks up previews through AppDataManager.findPreview rather than TemplateManager and sets no
     * thumb url. Otherwise it follows the same id choice, skipping rules and null-for-empty result
     * as buildRecommendPreviews.
     */
    private List<TemplatePreview> buildPreviewList(Collection<SpecialSubjectDetailBean.ListBean.GroupBean> templates) {
        if (templates == null || templates.isEmpty()) {
            return null;
        }
        List<TemplatePreview> previewList = new ArrayList<>();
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
            if (FullScreenJudgeAssist.isFullScreen() && !TextUtils.isEmpty(id21)) {
                preview = AppDataManager.getInstance().findPreview(id21);
            } else {
                preview = AppDataManager.getInstance().findPreview(id);
            }
            if (preview != null) {
                previewList.add(preview);
            }
        }
        return previewList.isEmpty() ? null : previewList;
    }


    /**
     * Null or empty input gives null. Otherwise each escaped br marker becomes a newline, and the
     * text is returned unchanged when no marker is present.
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
     * A thread is interrupted and its reference cleared only while it is alive and not yet
     * interrupted; an exception during the check also clears it. Clearing handler messages then
     * drops a detail already posted, so showDetail is not reached after release.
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
