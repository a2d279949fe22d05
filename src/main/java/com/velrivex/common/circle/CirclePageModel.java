/*
 * Builds request parameters for thread replies and new posts and passes them to ServiceUtils, and
 * drives the draft-box and speak publishing flows through the ThreadReleaseManager and
 * SpeakThreadManager singletons. Each publish flow registers a listener whose callbacks write the
 * outcome onto the draft or speak object, show a tip, log a TongJi event and dispatch an Event.
 * Failed drafts are also written back to the drafts database on a new thread. Draft images are
 * stored as ';'-joined local paths and URLs, and joinImageUrls and parseUploadData convert between
 * that form and MultiUploadData. The rest parses post content JSON, renders reply and post HTML,
 * starts bounce animations and opens the report page.
 */
package com.velrivex.common.circle;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.TextPicView.MixItem;
import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only. The static speaking flag gates sendSpeak and resendSpeak: both do nothing
 * while it is true, and every onResult path of their listeners sets it back to false.
 */
public class CirclePageModel {

    //====发言接口
    static boolean speaking = false;

    /**
     * 回复
     */
    public static PageDataInfo.ResultMessage sendThreadReply(int quan_id, int thread_id, String content, JSONArray imgList) {
        // Returns null when any put throws JSONException, because the service call is then
        // skipped. Otherwise it returns whatever ServiceUtils.createThreadPost gives back. user_id
        // is read from Configure on every call.
        PageDataInfo.ResultMessage model = null;
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("user_id", Configure.getUid());
            postParams.put("quan_id", quan_id);
            postParams.put("thread_id", thread_id);
            postParams.put("content", content);
            postParams.put("imgs", imgList);

            // The request is sent only after all five fields were put, so a partly built body
            // never reaches the service.
            model = ServiceUtils.createThreadPost(postParams);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 发帖
     *
     * @param title   标题
     * @param content 内容
     */
    public static PageDataInfo.CreatePost createPost(String title, String content, String quan_id, JSONArray imgList, JSONArray topics) {
        // Same shape as sendThreadReply, but quan_id is passed as a String. The post type is
        // always the literal "1", and topics goes in under the key "topic".
        PageDataInfo.CreatePost model = null;
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("user_id", Configure.getUid());
            postParams.put("quan_id", quan_id);
            postParams.put("title", title);
            postParams.put("content", content);
            postParams.put("type", "1");
            postParams.put("imgs", imgList);
            postParams.put("topic", topics);

            // Returns null on JSONException, since model keeps its initial null.
            model = ServiceUtils.fetchCreatePost(postParams);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }


    /**
     * 草稿箱 -- 本地发布
     */
    public static void publishDraft(final Context context, final CircleInfo.DraftsInfo draft, AliyunUploadManager.MultiUploadData uploadData) {
        // The draft takes the upload data before it is queued, so the manager and the listener
        // read draft.uploadData.photos. uploadData must not be null, because its photos list is
        // sized on the next line.
        draft.uploadData = uploadData;
        draft.imageCount = uploadData.photos.size();

        // The draft is added first and then looked up again by tagId, and whatever instance the
        // manager holds under that tag is the one published.
        ThreadReleaseManager publisher = ThreadReleaseManager.getInstance();
        publisher.addDraft(draft);

        // The callbacks get a draft argument that shadows the outer parameter. All writes below go
        // to the instance the manager reports.
        publisher.publish(publisher.findDraft(draft.tagId), new ThreadReleaseManager.ReleaseListener() {
            @Override
            public void onProgress(int progress, final CircleInfo.DraftsInfo draft) {
                // The database write runs on a new thread, and the LOADING event is dispatched at
                // once without waiting for it. Listeners can therefore see progress before the
                // joined URLs are stored.
                synchronized (this) {
                    // 更新草稿箱进度
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The ';'-joined URLs keep empty slots for photos not yet uploaded, so
                            // the stored string lines up with localPaths when parseUploadData
                            // reads it back.
                            draft.imageUrls = joinImageUrls(draft.uploadData.photos);
                            DraftsDatabaseHelper.updateDraftByTag(draft, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                        }
                    }).start();
                }
                // 分发本地草稿发布进度通知
                Event.dispatch(EventId.THREAD_SEND_LOADING, progress, draft);
            }

            @Override
            public void onResult(PageDataInfo.CreatePost result, final CircleInfo.DraftsInfo draft) {
                // Three outcomes. errorCode 0 means success. Any other code is a server failure
                // that keeps the server's message. A null result is a local failure recorded as
                // code -1 with the text "发布失败".
                if (result != null) {
                    draft.resultCode = result.errorCode;
                    draft.resultMessage = result.errorMsg;
                    if (result.errorCode == 0) {
                        // On success draftFlag is cleared and REFRESH_CIRCLE_NOTE_LIST is
                        // dispatched. This branch does not write to the database.
                        draft.draftFlag = 0;
                        TongJi.trackEventById(R.integer.圈子首页_圈子主页_发帖帖子成功);
                        DialogUtils.showTips(context, "发布成功", 0, 1);
                        // 分发草稿箱发布结果通知
                        Event.dispatch(EventId.REFRESH_CIRCLE_NOTE_LIST, draft);
                    } else {
                        // failFlag 1 marks the draft as failed. The row is rewritten by tag on a
                        // background thread so the failure outlives the process, and
                        // THREAD_SEND_FINISH_FAIL is then dispatched.
                        draft.failFlag = 1;

                        TongJi.trackEventById(R.integer.圈子首页_圈子主页_发帖帖子失败);
                        DialogUtils.showTips(context, result.errorMsg, 0, 0);
                        // 更新草稿箱数据
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DraftsDatabaseHelper.updateDraftByTag(draft, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                            }
                        }).start();
                        // 分发草稿箱发布结果通知
                        Event.dispatch(EventId.THREAD_SEND_FINISH_FAIL, draft);
                    }
                } else {
                    TongJi.trackEventById(R.integer.圈子首页_圈子主页_发帖帖子失败);
                    DialogUtils.showTips(context, "发布失败", 0, 0);
                    // 更新草稿箱数据
                    draft.resultCode = -1;
                    draft.resultMessage = "发布失败";
                    draft.failFlag = 1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DraftsDatabaseHelper.updateDraftByTag(draft, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                        }
                    }).start();
                    // 分发草稿箱发布结果通知
                    Event.dispatch(EventId.THREAD_SEND_FINISH_FAIL, draft);
                }
            }
        });
    }

    /**
     * 草稿箱 -- 保存并重新发布
     */
    public static void submitDraft(final Context context, final CircleInfo.DraftsInfo draft) {

        // The passed draft is saved by tag on a background thread before publishing starts. The
        // save is not awaited, so it runs at the same time as the publish steps below.
        new Thread(new Runnable() {
            @Override
            public void run() {

                DraftsDatabaseHelper.updateDraftByTag(draft, DraftsDatabaseHelper.DEFAULT_DB_DIR);

            }// 执行存储操作
        }).start();


        // When the manager already holds a task with this tagId, that instance is published and
        // the passed draft is not queued. For example, a retry of tag T while T is still listed
        // resets T's resultCode to 0, sendState and uploadState to 1, and failFlag to 0, and then
        // publishes it.
        ThreadReleaseManager publisher = ThreadReleaseManager.getInstance();
        // 已有同一任务时复用并重置其状态
        CircleInfo.DraftsInfo real = publisher.findDraft(draft.tagId);
        if (real == null) {
            publisher.addDraft(draft);
            real = draft;
        }else {
            real.resultCode = 0;
            real.sendState = 1;
            real.uploadState = 1;
            real.failFlag = 0;
        }

        // The listener matches publishDraft's, except that it logs one extra line after a failure
        // dispatch.
        publisher.publish(real, new ThreadReleaseManager.ReleaseListener() {
            @Override
            public void onProgress(int progress, final CircleInfo.DraftsInfo draft) {
                synchronized (this) {
                    // 更新草稿箱进度
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            draft.imageUrls = joinImageUrls(draft.uploadData.photos);
                            DraftsDatabaseHelper.updateDraftByTag(draft, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                        }
                    }).start();
                }
                // 分发本地草稿发布进度通知
                Event.dispatch(EventId.THREAD_SEND_LOADING, progress, draft);
            }

            @Override
            public void onResult(PageDataInfo.CreatePost result, final CircleInfo.DraftsInfo draft) {
                // As in publishDraft, only the failure branches persist the draft. The success
                // branch clears draftFlag and sends the refresh event.
                if (result != null) {
                    draft.resultCode = result.errorCode;
                    draft.resultMessage = result.errorMsg;
                    if (result.errorCode == 0) {
                        draft.draftFlag = 0;
                        TongJi.trackEventById(R.integer.圈子首页_圈子主页_发帖帖子成功);
                        DialogUtils.showTips(context, "发布成功", 0, 1);
                        // 分发草稿箱发布结果通知
                        Event.dispatch(EventId.REFRESH_CIRCLE_NOTE_LIST, draft);
                    } else {
                        draft.failFlag = 1;
                        TongJi.trackEventById(R.integer.圈子首页_圈子主页_发帖帖子失败);
                        DialogUtils.showTips(context, result.errorMsg, 0, 0);
                        // 更新草稿箱数据
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DraftsDatabaseHelper.updateDraftByTag(draft, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                            }
                        }).start();
                        // 分发草稿箱发布结果通知
                        Event.dispatch(EventId.THREAD_SEND_FINISH_FAIL, draft);
                        Log.i("drafttag","DraftsDatabaseHelper.updateByTagId");
                    }
                } else {
                    TongJi.trackEventById(R.integer.圈子首页_圈子主页_发帖帖子失败);
                    DialogUtils.showTips(context, "发布失败", 0, 0);
                    // 更新草稿箱数据
                    draft.resultCode = -1;
                    draft.resultMessage = "发布失败";
                    draft.failFlag = 1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DraftsDatabaseHelper.updateDraftByTag(draft, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                        }
                    }).start();
                    // 分发草稿箱发布结果通知
                    Event.dispatch(EventId.THREAD_SEND_FINISH_FAIL, draft);
                }
            }
        });
    }

    /**
     * 发言 -- 本地发布
     */
    public static void sendSpeak(final Context context, int type, int thread_id, String content, AliyunUploadManager.MultiUploadData uploadData) {
        // When speaking is true the call returns at once, and the content and upload data are
        // dropped.
        if (!speaking) {
            // A new SpeakInfo is built for every call from the type, thread id, text and upload
            // data. It is added to the manager's list before sending.
            SpeakThreadManager.SpeakInfo speak = new SpeakThreadManager.SpeakInfo();
            speak.type = type;
            speak.threadId = thread_id;
            speak.content = content;
            speak.uploadData = uploadData;

            SpeakThreadManager publisher = SpeakThreadManager.getInstance();
            publisher.addSpeakInfo(speak);

            // send is called only when the manager's list is non-null and not empty.
            final ArrayList<SpeakThreadManager.SpeakInfo> list = publisher.getSpeakInfos();
            if (list != null && list.size() > 0) {
                // onProgress gets newProgress and progress, but only progress is put into the
                // SPEAK_LOADING event.
                publisher.send(context, speak, new SpeakThreadManager.SpeakThreadManagerListener() {

                    @Override
                    public void onProgress(int newProgress, int progress, SpeakThreadManager.SpeakInfo speak) {
                        // 分发本地发言发布进度通知
                        Event.dispatch(EventId.SPEAK_LOADING, progress, speak);
                    }

                    @Override
                    public void onResult(PageDataInfo.ResultMessage result, SpeakThreadManager.SpeakInfo speak) {
                        // Success clears sending and dispatches REFRESH_CIRCLE_SPEAKING. A server
                        // error, or a null result recorded as code -1, sets failed and dispatches
                        // SPEAK_FINISH.
                        if (result != null) {
                            speak.resultCode = result.errorCode;
                            speak.resultMessage = result.errorMsg;
                            if (result.errorCode == 0) {
                                speak.sending = false;
                                TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_发言页_发布成功);
                                DialogUtils.showTips(context, "发布成功", 0, 1);
                                Event.dispatch(EventId.REFRESH_CIRCLE_SPEAKING, speak);
                            } else {
                                speak.failed = true;
                                TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_发言页_发布失败);
                                DialogUtils.showTips(context, result.errorMsg, 0, 0);
                                Event.dispatch(EventId.SPEAK_FINISH, speak);
                            }
                        } else {
                            TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_发言页_发布失败);
                            DialogUtils.showTips(context, "发布失败", 0, 0);
                            speak.resultCode = -1;
                            speak.resultMessage = "发布失败";
                            speak.failed = true;
                            Event.dispatch(EventId.SPEAK_FINISH, speak);
                        }
                        // The flag is reset after every outcome, success or failure, so the next
                        // sendSpeak or resendSpeak call can proceed.
                        speaking = false;
                    }

                });
            }
        }
    }

    /**
     * 发言 -- 重新发布
     */
    public static void resendSpeak(final Context context, SpeakThreadManager.SpeakInfo speak) {
        // Reuses the given SpeakInfo and does not build a new one. Its content and uploadData stay
        // as they were from the first attempt.
        if (!speaking) {
            // The flags are reset before the info is added and sent again. A stale failed or
            // finished value would otherwise reach listeners of the new attempt.
            speak.resend = true;
            speak.finished = false;
            speak.failed = false;
            SpeakThreadManager publisher = SpeakThreadManager.getInstance();
            publisher.addSpeakInfo(speak);

            final ArrayList<SpeakThreadManager.SpeakInfo> list = publisher.getSpeakInfos();
            if (list != null && list.size() > 0) {
                publisher.send(context, speak, new SpeakThreadManager.SpeakThreadManagerListener() {

                    @Override
                    public void onProgress(int newProgress, int progress, SpeakThreadManager.SpeakInfo speak) {
                        // 分发本地发言发布进度通知
                        Event.dispatch(EventId.SPEAK_LOADING, progress, speak);
                    }

                    @Override
                    public void onResult(PageDataInfo.ResultMessage result, SpeakThreadManager.SpeakInfo speak) {
                        if (result != null) {
                            speak.resultCode = result.errorCode;
                            speak.resultMessage = result.errorMsg;
                            if (result.errorCode == 0) {
                                speak.sending = false;
                                TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_发言页_发布成功);
                                DialogUtils.showTips(context, "发布成功", 0, 1);
                                Event.dispatch(EventId.REFRESH_CIRCLE_SPEAKING, speak);
                            } else {
                                speak.failed = true;
                                TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_发言页_发布失败);
                                DialogUtils.showTips(context, result.errorMsg, 0, 0);
                                Event.dispatch(EventId.SPEAK_FINISH, speak);
                            }
                        } else {
                            TongJi.trackEventById(R.integer.圈子首页_圈子主页_帖子主页_发言页_发布失败);
                            DialogUtils.showTips(context, "发布失败", 0, 0);
                            speak.resultCode = -1;
                            speak.resultMessage = "发布失败";
                            speak.failed = true;
                            Event.dispatch(EventId.SPEAK_FINISH, speak);
                        }
                        // As in sendSpeak, the flag is cleared on every result path.
                        speaking = false;
                    }

                });
            }
        }
    }

    /**
     * 连接图片地址数组
     */
    private static String joinImageUrls(ArrayList<PageDataInfo.AliyunUploadPhotoResultInfo> infoList) {
        // Returns "" for a null or empty list. For photos with URLs "a" and "b" the loop builds
        // "a;b;", and the trailing separator is then removed to give "a;b".
        String urls = "";
        if (infoList != null && infoList.size() > 0) {
            for (int i = 0, count = infoList.size(); i < count; i++) {
                // Empty URLs keep their place, so ["a", "", "b"] gives "a;;b" and parseUploadData
                // can pair URLs with the local paths by index.
                String url = infoList.get(i).url;
                urls += (url == null ? "" : url) + ";";
            }
            // Only the single separator added by the last loop pass is removed, so "a;;" from
            // ["a", "", ""] becomes "a;". The empty slots before it stay in place.
            if (urls.endsWith(";")) {
                urls = urls.substring(0, urls.length() - 1);
            }
        }
        return urls;
    }

    /**
     * 将所有状态为1的草稿标记为发布失败
     */
    public static void markDraftsFailed() {
        // The query and the updates run on a new thread, so the method returns before any draft is
        // changed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //取出状态为1的草稿
                ArrayList<CircleInfo.DraftsInfo> drafts = DraftsDatabaseHelper.getDraftsByState(DraftsDatabaseHelper.DEFAULT_DB_DIR, "1");

                // Every draft stored with state "1" gets code -1, the fixed failure text and
                // failFlag 1, and each one is written back by its tag.
                if (drafts != null && drafts.size() > 0) {
                    for (int i = 0, count = drafts.size(); i < count; i++) {
                        CircleInfo.DraftsInfo draft = drafts.get(i);
                        draft.resultCode = -1;
                        draft.resultMessage = "发布失败";
                        draft.failFlag = 1;
                        DraftsDatabaseHelper.updateDraftByTag(draft, DraftsDatabaseHelper.DEFAULT_DB_DIR);
                        Log.i("drafttag", "setThreadFail()");

                    }
                }
            }
        }).start();

    }

    /**
     * 把草稿的本地路径和图片url重新读取到UploadData
     */
    public static CircleInfo.DraftsInfo loadDraftData(CircleInfo.DraftsInfo info) {
        // Mutates and returns the same instance. A null argument is returned as null without any
        // parsing.
        CircleInfo.DraftsInfo draft = info;
        if (draft != null) {
            draft.uploadData = parseUploadData(draft.localPaths, draft.imageUrls);
        }
        return draft;
    }

    /**
     * Rebuilds upload data from the two ';'-joined strings, pairing path i with URL i. An empty or
     * null localPath gives a MultiUploadData whose photos this method never assigns. A URL is
     * attached only where one exists at that index.
     */
    public static AliyunUploadManager.MultiUploadData parseUploadData(String localPath, String imgUrl) {
        AliyunUploadManager.MultiUploadData data = new AliyunUploadManager.MultiUploadData();

        if (!TextUtils.isEmpty(localPath)) {
            data.photos = new ArrayList<PageDataInfo.AliyunUploadPhotoResultInfo>();
            // With a single path there is no split, and that path gets the whole imgUrl when
            // imgUrl is not empty.
            if (localPath.contains(";")) {
                String[] localPathArr = localPath.split(";");
                if (!TextUtils.isEmpty(imgUrl)) {
                    if (imgUrl.contains(";")) {
                        // String.split drops trailing empty strings, so stored URLs "u1;;" split
                        // to ["u1"]. For paths "p1;p2;p3" that gives p1→u1, and p2 and p3 keep a
                        // null url because of the length check.
                        String[] imgUrlArr = imgUrl.split(";");
                        for (int i = 0; i < localPathArr.length; i++) {
                            PageDataInfo.AliyunUploadPhotoResultInfo aliyunUploadResultInfo = new PageDataInfo.AliyunUploadPhotoResultInfo();
                            data.photos.add(aliyunUploadResultInfo);
                            aliyunUploadResultInfo.localPath = localPathArr[i];
                            if (imgUrlArr.length > i) {
                                aliyunUploadResultInfo.url = imgUrlArr[i];
                            }
                        }
                    } else {
                        // imgUrl holds one URL and there are several paths. Only the first path
                        // gets it. For paths "p1;p2" and URL "u1" the result is p1→u1, p2→null.
                        for (int i = 0; i < localPathArr.length; i++) {
                            PageDataInfo.AliyunUploadPhotoResultInfo aliyunUploadResultInfo = new PageDataInfo.AliyunUploadPhotoResultInfo();
                            data.photos.add(aliyunUploadResultInfo);
                            aliyunUploadResultInfo.localPath = localPathArr[i];
                            if (i == 0) {
                                aliyunUploadResultInfo.url = imgUrl;
                            }
                        }
                    }
                } else {
                    // With no URLs stored, each path becomes a photo with no url, so all of them
                    // still count as not uploaded.
                    for (int i = 0; i < localPathArr.length; i++) {
                        PageDataInfo.AliyunUploadPhotoResultInfo aliyunUploadResultInfo = new PageDataInfo.AliyunUploadPhotoResultInfo();
                        data.photos.add(aliyunUploadResultInfo);
                        aliyunUploadResultInfo.localPath = localPathArr[i];
                    }
                }
            } else {
                PageDataInfo.AliyunUploadPhotoResultInfo aliyunUploadResultInfo = new PageDataInfo.AliyunUploadPhotoResultInfo();
                data.photos.add(aliyunUploadResultInfo);
                aliyunUploadResultInfo.localPath = localPath;
                if (!TextUtils.isEmpty(imgUrl)) {
                    aliyunUploadResultInfo.url = imgUrl;
                }
            }
        }
        return data;
    }


    /**
     * Returns an empty list, never null, for null or empty input. Each ';'-separated piece becomes
     * one entry typed as CircleImageInfo but built as CollectThreadInfo. Because split drops
     * trailing empty strings, "a;b;" gives two entries and "a;;b" gives three, the middle one with
     * an empty url.
     */
    public static List<CircleInfo.CircleImageInfo> parseImageList(String images) {
        List<CircleInfo.CircleImageInfo> imgs = new ArrayList<CircleInfo.CircleImageInfo>();

        if (!TextUtils.isEmpty(images)) {
            if (images.contains(";")) {
                String[] imageArr = images.split(";");
                for (int i = 0; i < imageArr.length; i++) {
                    CircleInfo.CircleImageInfo img = new CircleInfo.CollectThreadInfo();
                    img.url = imageArr[i];
                    imgs.add(img);
                }
            } else {
                CircleInfo.CircleImageInfo img = new CircleInfo.CollectThreadInfo();
                img.url = images;
                imgs.add(img);
            }
        }
        return imgs;
    }

    public static void startBounceAnimation(ImageView imageView) {
        // Moves the view from 10px down up to its resting place and back over one second. A repeat
        // count of -1 is ValueAnimator.INFINITE, so it loops until cancelled, and the animator is
        // not returned to the caller.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "translationY", 10, 0, 10);
        animator.setDuration(1000);
        animator.setRepeatCount(-1);
        animator.start();
    }

    public static void startBounceAnimationReverse(ImageView imageView) {
        // Mirror image of startBounceAnimation: the view bounces from 10px above its resting
        // position.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "translationY", -10, 0, -10);
        animator.setDuration(1000);
        animator.setRepeatCount(-1);
        animator.start();
    }
    /**
     * 打开举报页面
     */
    public static void openReportPage(String cmp_content_id, String cmp_type, Context context) {
        // If a put fails, the exception is printed and the report URL is still built from whatever
        // params holds.
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", Configure.getUid() );
            params.put("cmp_type", cmp_type);
            params.put("cmp_content_id", cmp_content_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = ServiceUtils.reportComplaint(params);

        // The page is shown before loadUrl is called, so it appears first and then loads the
        // complaint URL built from the params.
        IPage page = PageLoader.createPage(1280188, context );
        CommunityLayout.instance.showPopupAnimated(page, true);
        page.callMethod("loadUrl",url);
    }

    /** A reply's HTML: its text, then each picture of imageUrls at the size bounds gives it. */
    public static String buildHtmlImages(String content, JSONArray imageUrls, ArrayList<PageDataInfo.ImageRect> bounds) throws JSONException {
        // The text comes first as one paragraph. Then every URL becomes an image, and its bounds
        // are taken from the same index. For 3 URLs and 2 bounds, the third image has no width or
        // height attributes. A null imageUrls gives only the text paragraph. getString can throw
        // JSONException to the caller.
        StringBuilder html = new StringBuilder();
        appendHtmlText(html, content);
        for (int i = 0; imageUrls != null && i < imageUrls.length(); i++) {
            appendHtmlImage(html, imageUrls.getString(i), bounds != null && i < bounds.size() ? bounds.get(i) : null, i);
        }
        return html.toString();
    }

    /** A post's HTML from its items in order: text items as paragraphs, picture items (type 1) as the uploaded imageUrls in turn. */
    public static String buildHtmlMix(List<MixItem> items, JSONArray imageUrls, ArrayList<PageDataInfo.ImageRect> bounds) throws JSONException {
        StringBuilder html = new StringBuilder();
        // image counts only the picture items, so URLs and bounds are used in upload order,
        // whatever the item positions are.
        int image = 0;
        for (int i = 0; items != null && i < items.size(); i++) {
            // For items [text, pic, text, pic] and one URL, the output is text, image 0, text. The
            // second picture is skipped because no URL is left. Items of any type other than 1 are
            // treated as text.
            if (items.get(i).type != 1) {
                appendHtmlText(html, items.get(i).text);
            } else if (imageUrls != null && image < imageUrls.length()) {
                appendHtmlImage(html, imageUrls.getString(image), bounds != null && image < bounds.size() ? bounds.get(image) : null, image);
                image++;
            }
        }
        return html.toString();
    }

    private static void appendHtmlText(StringBuilder html, String text) {
        // Empty or null text adds nothing, so there is no empty paragraph.
        if (!TextUtils.isEmpty(text)) {
            // Encoding comes before the newline replace. The <br/> tags inserted afterwards stay
            // real markup, while '<' typed by the user is escaped.
            html.append("<p>").append(TextUtils.htmlEncode(text).replace("\n", "<br/>")).append("</p>");
        }
    }

    /** The picture calls clickOnAndroid.clickImage with its index when tapped (JsToAndroidInterface). */
    private static void appendHtmlImage(StringBuilder html, String url, PageDataInfo.ImageRect rect, int index) {
        // The URL is HTML-encoded because it sits inside a double-quoted attribute.
        html.append("<p><img src=\"").append(TextUtils.htmlEncode(url)).append('"');
        // Size attributes are written only when both sides are positive. A zero or missing rect
        // lets the WebView use the picture's own size.
        if (rect != null && rect.width > 0 && rect.height > 0) {
            html.append(" width=\"").append(rect.width).append("\" height=\"").append(rect.height).append('"');
        }
        // index is the picture's position among the images, not its item position. In buildHtmlMix
        // the second picture therefore gets '1' even when it is the fourth item.
        html.append(" onclick=\"window.clickOnAndroid.clickImage('").append(index).append("')\"/></p>");
    }

    /**
     * Parsed form of a post's content JSON: its optional title and its ordered mix items.
     */
    public static class ContentInfo{
        public List<MixItem> items;
        public String title;
    }
    /**
     * Never returns null. A null input, a JSON error or missing keys leave title or items null.
     * items stays null when "content" is absent or empty, so callers must check it before
     * iterating.
     */
    public static ContentInfo parseContentInfo(String content_json){

        ContentInfo contentInfo = new ContentInfo();

        if (content_json != null){
            try {
                // A malformed string throws here, so neither title nor items is set.
                JSONObject jsonObject = new JSONObject(content_json.toString());
                if (jsonObject.has("title")){
                    contentInfo.title = jsonObject.getString("title");
                }
                if (jsonObject.has("content")){
                    JSONArray arr = jsonObject.getJSONArray("content");
                    if (arr.length()>0)
                    {
                        contentInfo.items = new ArrayList<MixItem>();
                        for (int i = 0;i<arr.length();i++){
                            JSONObject jo = arr.getJSONObject(i);
                            MixItem item = new MixItem();
                            // Each item is added before its fields are read. If an element lacks
                            // "src", "text" or "type", the exception stops the loop, and that item
                            // stays in the list with only the fields read so far.
                            contentInfo.items.add(item);
                            item.src = jo.getString("src");
                            item.text = jo.getString("text");
                            item.type = jo.getInt("type");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contentInfo;
    }

    /**
     * content_json must not be null, because length() is called on it. Returns "" for empty input,
     * malformed JSON or a missing or empty "content" array.
     */
    public static String getFirstText(String content_json){
        String ret = "";
        if (content_json.length()>0){

            try {
                JSONObject jsonObject = new JSONObject(content_json);

                if (jsonObject.has("content")){
                    JSONArray arr = jsonObject.getJSONArray("content");
                    if (arr.length()>0)
                    {
                        // Stops at the first item with non-empty text. For
                        // [{"text":""},{"text":"hi"}] it returns "hi". When every text is empty,
                        // the empty text of the last item read is returned.
                        for (int i = 0;i<arr.length();i++){
                            JSONObject jo = arr.getJSONObject(i);
                            ret = jo.getString("text");
                            if (!TextUtils.isEmpty(ret))
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
