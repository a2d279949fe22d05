/*
 * Shows one user's published works as a scrolling page with a header (avatar over a blurred cover,
 * an upload progress strip and list/grid mode buttons) above the works. The works come from a
 * MergeAdapter that switches between a detail list adapter and a grid adapter with three works per
 * row. MyOpusDataTask loads pages into opusList, using lastId as the paging cursor, and gridRows
 * is built from those same works; for other users, UserDataTask fetches the profile first. A
 * global Event listener and a PostOpusManagerV2 post listener keep opusList and the two upload
 * progress views (HeadList inside the list, FriendListHead floating under the title bar) in step,
 * with post callbacks routed through uiHandler as numbered messages. A bottom picker menu and a
 * publish entry page lead into the camera, album, clip and edit pages, and onClose unregisters
 * both listeners.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.mypage.MyInfo;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.share.ShareData;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.HorizontalProgressBar;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.listvideocontrol.ListVideoHelperV0;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SomeoneOpusPage extends BasePage {
    public static final int MP = -1;
    public static final int WC = -2;
    /**
     * Holds the last slide-down animation started on pickerMenu so onClose can cancel it.
     */
    private TranslateAnimation slideAnimation;
    private LinearLayout emptyContainer;
    private TextView emptyText;
    private RelativeLayout titleBar;
    private ImageView backButton;
    private TextView titleText;
    private ImageView publishButton;
    private ImageView coverImage;
    private FrameLayout coverLayout;
    private LinearLayout rightButtons;
    private ImageView homeButton;
    private LinearLayout pickerOverlay;
    private LinearLayout pickerMenu;
    private TextView beautyCameraItem;
    private TextView cameraItem;
    private TextView albumItem;
    private TextView cancelItem;
    /**
     * Visible row count from the most recent onScroll; handed to ListVideoHelperV0 both when
     * scrolling goes idle and when releasing videos scrolled out of view.
     */
    private int lastVisibleCount;
    private View placeholderView;
    /**
     * Blurred snapshot of this page used as the publish entry background; made in startPublish
     * only when missing or recycled, reused otherwise, and recycled in onClose.
     */
    private Bitmap blurBitmap;
    private ListView listView;
    private PullupRefreshListview refreshListView;
    /**
     * Image loader shared with gridAdapter, which receives it in buildLayout; loadPids sets its
     * memory cache and thread count, and it is released in both onStop and onClose.
     */
    private ListViewImgLoader imgLoader = new ListViewImgLoader();
    /**
     * Backing list of every loaded work. detailAdapter is given this same list instance in
     * buildLayout, so event handlers edit it in place and then notify the adapter; gridRows is
     * filled from the same works.
     */
    private List<PageDataInfo.OpusArticleInfo> opusList = new ArrayList<>();
    /**
     * Rows of up to three works for gridAdapter, which holds this list instance; produced by
     * structDataForGird and either rebuilt or extended as works arrive.
     */
    private List<OpusInfoListDataX3> gridRows = new ArrayList<>();
    /**
     * Avatar loader, created by HeadList.buildViews while buildLayout runs, so it exists once the
     * constructor returns; onStop shuts down its executors.
     */
    private DnImg imageLoader;
    private PageDataInfo.OpusArticleInfo firstOpus = new PageDataInfo.OpusArticleInfo();
    private PageDataInfo.OpusArticleInfo lastOpus = new PageDataInfo.OpusArticleInfo();
    /**
     * Latest successful page response. startPublish and the detail adapter's text click store it
     * in CommunityLayout.restoreInfo so setUserId can redraw the list from it without a request.
     */
    private PageDataInfo.FriendsOpusListInfoV2 lastResponse;
    private ProgressDialog progressDialog;
    private int visibleCount;
    /**
     * Ids parsed from the articleTitle of the first and last loaded work. lastId is the paging
     * cursor sent as the second request argument; while it is 0 no page has loaded and onLoadMore
     * does nothing.
     */
    private int firstId = 0;
    private int lastId = 0;
    /**
     * When true, the next successful MyOpusDataTask result replaces opusList and gridRows instead
     * of being appended; handleOpusResult resets it to false once it has done so.
     */
    private boolean needRefresh = false;
    /**
     * Whose works are shown; starts as the signed-in uid, and setUserId changes it only for a
     * different non-empty uid.
     */
    private String userId = Configure.getUid();
    private MyInfo myInfo;
    private FriendListHead friendHead;
    private HeadList headList;
    private MergeAdapter mergeAdapter;
    private UserPageGridViewAdapter gridAdapter;
    private OpusDetailListAdapter detailAdapter;
    /**
     * Set when a new work is published; onBack then dispatches REFRESH_MYPAGE_SHOWCOUNT before
     * leaving.
     */
    private boolean hasNewOpus = false;
    private boolean listMode = false;
    /**
     * Set after a successful post or a deleted work; onClose dispatches REFRESH_MYPAGE_SHOWCOUNT
     * when it is true.
     */
    private boolean needRefreshMyPage = false;
    /**
     * Capture target for both camera intents; openCamera and openBeautyCamera delete any old file
     * first, and onActivityResult_2 continues only when the file exists afterwards.
     */
    private String avatarTempPath = Utils.getExternalStoragePath() + Constant.cacheDir + "/avatartemp.jpg";
    /**
     * Receives callbacks from PostOpusManagerV2 posts and turns each into a uiHandler message, so
     * view changes run on the thread whose Looper created uiHandler rather than on the caller's
     * thread.
     */
    private PostOpusManagerV2.OnPostListener postListener = new PostOpusManagerV2.OnPostListener() {
        @Override
        public void onPostSuccess() {
            // needRefreshMyPage is set before message 2 is sent; the handler for that message
            // reloads the first page.
            SomeoneOpusPage.this.needRefreshMyPage = true;
            SomeoneOpusPage.this.uiHandler.sendEmptyMessage(2);
        }

        @Override
        public void onPostFailed() {
            Message message = new Message();
            message.what = 6;
            SomeoneOpusPage.this.uiHandler.sendMessage(message);
        }

        @Override
        public void onPostProgress(long done, long total) {
            Message message = new Message();
            // Percentage in obj, e.g. done 30 of total 120 gives 25; with total 0 the float
            // division yields NaN or Infinity, which the int cast turns into 0 or
            // Integer.MAX_VALUE. Message code 1 reads only arg1 and arg2.
            message.obj = (int) (done * 1.0F / (total * 1.0F) * 100.0F);
            message.what = 1;
            // arg1 carries the total and arg2 the done count, each narrowed from long to int.
            message.arg1 = (int) total;
            message.arg2 = (int) done;
            SomeoneOpusPage.this.uiHandler.sendMessage(message);
        }
    };
    /**
     * Reacts to app-wide events by patching entries of opusList, matched by comparing their
     * articleTitle with an id carried by the event. It ends by notifying detailAdapter for every
     * event it receives, including ones it has no branch for. Registered in loadPids and removed
     * in onClose.
     */
    Event.OnEventListener eventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId eventId, Object[] args) {
            // Loop counter used only by the CANCEL_FOLLOW branch.
            int index = 0;
            // needRefresh and hasNewOpus are set before the request so its reply replaces the list
            // and onBack later dispatches the count refresh. Requires myInfo to be set, since its
            // user id is the request argument.
            if (eventId == EventId.REFRESH_AFTER_NEW_OPUS) {
                SomeoneOpusPage.this.needRefresh = true;
                SomeoneOpusPage.this.hasNewOpus = true;
                new MyOpusDataTask().execute(new String[]{SomeoneOpusPage.this.myInfo.userInfo.userId, "0"});
            }

            // args[0] may be either an OpusArticleInfo or an OpusInfo; each shape is copied onto
            // the matching entry with its own field mapping.
            if (eventId == EventId.REFRESH_AFTER_CMT) {
                if (args[0] instanceof PageDataInfo.OpusArticleInfo) {
                    PageDataInfo.OpusArticleInfo info = (PageDataInfo.OpusArticleInfo) args[0];
                    if (info == null) {
                        return;
                    }

                    // Rebuilds the entry's comment preview from the incoming comments, skipping
                    // any whose cmtExtra is "2" and stopping at three. Example: incoming extras
                    // null, "2", null, null, null give a preview of the first, third and fourth
                    // comments.
                    for (int i = 0; i < SomeoneOpusPage.this.opusList.size(); i++) {
                        if (SomeoneOpusPage.this.opusList.get(i).articleTitle.equals(info.articleTitle)) {
                            if (info.commentsInfo != null && info.commentsInfo.comments != null) {
                                SomeoneOpusPage.this.opusList.get(i).commentsInfo.comments.clear();

                                for (int j = 0; j < info.commentsInfo.comments.size(); j++) {
                                    if (!"2".equals(info.commentsInfo.comments.get(j).cmtExtra)) {
                                        SomeoneOpusPage.this.opusList.get(i).commentsInfo.comments
                                                .add(info.commentsInfo.comments.get(j));
                                        if (SomeoneOpusPage.this.opusList.get(i).commentsInfo.comments.size() == 3) {
                                            break;
                                        }
                                    }
                                }
                            }

                            // Counters are copied as they arrive; hasMore becomes 1 when the
                            // comment count parses above 3 ("4" gives 1, "3" gives 0), and
                            // parseInt throws on a non-numeric count.
                            SomeoneOpusPage.this.opusList.get(i).actions.likeAction = info.actions.likeAction;
                            SomeoneOpusPage.this.opusList.get(i).stats.likeCount = info.stats.likeCount;
                            SomeoneOpusPage.this.opusList.get(i).stats.commentCount = info.stats.commentCount;
                            if (Integer.parseInt(info.stats.commentCount) > 3) {
                                SomeoneOpusPage.this.opusList.get(i).commentsInfo.hasMore = 1;
                                break;
                            }
                            SomeoneOpusPage.this.opusList.get(i).commentsInfo.hasMore = 0;
                            break;
                        }
                    }
                } else if (args[0] instanceof PageDataInfo.OpusInfo) {
                    PageDataInfo.OpusInfo info = (PageDataInfo.OpusInfo) args[0];
                    if (info == null || SomeoneOpusPage.this.opusList == null) {
                        return;
                    }

                    for (int i = 0; i < SomeoneOpusPage.this.opusList.size(); i++) {
                        // OpusInfo entries match on opusId. Its likeCount field goes to
                        // actions.likeAction, its city field is parsed into stats.likeCount, and
                        // its ext field becomes stats.commentCount and drives hasMore with the
                        // same threshold of 3.
                        if (SomeoneOpusPage.this.opusList.get(i).articleTitle.equals(info.opusId)) {
                            if (info.comments != null) {
                                SomeoneOpusPage.this.opusList.get(i).commentsInfo.comments.clear();
                                for (int j = 0; j < info.comments.size(); j++) {
                                    if (!"2".equals(info.comments.get(j).cmtExtra)) {
                                        SomeoneOpusPage.this.opusList.get(i).commentsInfo.comments.add(info.comments.get(j));
                                        if (SomeoneOpusPage.this.opusList.get(i).commentsInfo.comments.size() == 3) {
                                            break;
                                        }
                                    }
                                }
                            }

                            SomeoneOpusPage.this.opusList.get(i).actions.likeAction = info.likeCount;
                            SomeoneOpusPage.this.opusList.get(i).stats.likeCount = Integer.parseInt(info.city);
                            SomeoneOpusPage.this.opusList.get(i).stats.commentCount = info.ext;
                            if (Integer.parseInt(info.ext) > 3) {
                                SomeoneOpusPage.this.opusList.get(i).commentsInfo.hasMore = 1;
                                break;
                            }
                            SomeoneOpusPage.this.opusList.get(i).commentsInfo.hasMore = 0;
                            break;
                        }
                    }
                }
            }

            // Unlike the comment branch, the whole incoming comment list is copied, without the
            // three-item cap or the "2" filter, and hasMore is left as it was.
            if (eventId == EventId.REFRESH_AFTER_LIKE) {
                PageDataInfo.OpusArticleInfo info = (PageDataInfo.OpusArticleInfo) args[0];

                for (int i = 0; i < SomeoneOpusPage.this.opusList.size(); i++) {
                    if (SomeoneOpusPage.this.opusList.get(i).articleTitle.equals(info.articleTitle)) {
                        if (info.commentsInfo != null && info.commentsInfo.comments != null) {
                            SomeoneOpusPage.this.opusList.get(i).commentsInfo.comments.clear();
                            SomeoneOpusPage.this.opusList.get(i).commentsInfo.comments.addAll(info.commentsInfo.comments);
                        }

                        SomeoneOpusPage.this.opusList.get(i).actions.likeAction = info.actions.likeAction;
                        SomeoneOpusPage.this.opusList.get(i).stats.likeCount = info.stats.likeCount;
                        SomeoneOpusPage.this.opusList.get(i).stats.commentCount = info.stats.commentCount;
                        break;
                    }
                }
            }

            // args are the work id, the deleted comment id and the list of comments that remain.
            if (eventId == EventId.REFRESH_AFTER_DELETE_OPUS_CMT) {
                String opusId = (String) args[0];
                String cmtId = (String) args[1];
                ArrayList cmtList = (ArrayList) args[2];

                for (int i = 0; i < SomeoneOpusPage.this.opusList.size(); i++) {
                    if (SomeoneOpusPage.this.opusList.get(i).articleTitle.equals(opusId)) {
                        // With more than three remaining, the preview is rebuilt from the
                        // remaining list with the usual "2" filter and cap of three, and hasMore
                        // becomes 1. Otherwise hasMore becomes 0 and the deleted comment is taken
                        // out of the existing preview by cmtId.
                        if (cmtList.size() > 3) {
                            SomeoneOpusPage.this.opusList.get(i).commentsInfo.hasMore = 1;
                            SomeoneOpusPage.this.opusList.get(i).commentsInfo.comments.clear();

                            for (int j = 0; j < cmtList.size(); j++) {
                                if (!"2".equals(((PageDataInfo.CmtInfo) cmtList.get(j)).cmtExtra)) {
                                    ((List) SomeoneOpusPage.this.opusList.get(i).commentsInfo.comments).add(cmtList.get(j));
                                    if (SomeoneOpusPage.this.opusList.get(i).commentsInfo.comments.size() == 3) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            SomeoneOpusPage.this.opusList.get(i).commentsInfo.hasMore = 0;

                            for (int j = 0; j < SomeoneOpusPage.this.opusList.get(i).commentsInfo.comments.size(); j++) {
                                if (SomeoneOpusPage.this.opusList.get(i).commentsInfo.comments.get(j).cmtId.equals(cmtId)) {
                                    SomeoneOpusPage.this.opusList.get(i).commentsInfo.comments.remove(j);
                                    // With exactly three remaining comments and the third not marked
                                    // "2", that third one is added back after the removal.
                                    if (cmtList.size() == 3 && !"2".equals(((PageDataInfo.CmtInfo) cmtList.get(2)).cmtExtra)) {
                                        ((List) SomeoneOpusPage.this.opusList.get(i).commentsInfo.comments).add(cmtList.get(2));
                                    }
                                }
                            }
                        }

                        // commentCount is stored as a string, so it is parsed, lowered by one and
                        // written back, e.g. "5" becomes "4"; a non-numeric count throws
                        // NumberFormatException.
                        SomeoneOpusPage.this.opusList.get(i).stats.commentCount = String.valueOf(Integer.valueOf(SomeoneOpusPage.this.opusList.get(i).stats.commentCount).intValue() - 1);
                        break;
                    }
                }
            }

            // Removes the deleted work and rebuilds the grid rows from scratch, because removing
            // one work shifts every later work into a different row. If the id appears more than
            // once, only the last match is removed, since the scan keeps going after a hit.
            if (eventId == EventId.REFRESH_AFTER_DELETE_OPUS) {
                SomeoneOpusPage.this.needRefreshMyPage = true;
                String opusId = (String) args[0];
                int removeIndex = -1;

                for (int i = 0; i < SomeoneOpusPage.this.opusList.size(); i++) {
                    if (SomeoneOpusPage.this.opusList.get(i).articleTitle.equals(opusId)) {
                        removeIndex = i;
                    }
                }

                if (removeIndex != -1) {
                    SomeoneOpusPage.this.opusList.remove(removeIndex);
                }

                SomeoneOpusPage.this.gridRows.clear();
                for (OpusInfoListDataX3 row : SomeoneOpusPage.this.structDataForGird(SomeoneOpusPage.this.opusList)) {
                    SomeoneOpusPage.this.gridRows.add(row);
                }

                // With nothing left, the footer text is cleared and the empty-state view is
                // enabled in the merge adapter.
                if (SomeoneOpusPage.this.gridRows.size() <= 0) {
                    SomeoneOpusPage.this.refreshListView.clearText();
                }

                SomeoneOpusPage.this.gridAdapter.notifyDataSetChanged();
                if (SomeoneOpusPage.this.opusList.size() <= 0) {
                    SomeoneOpusPage.this.mergeAdapter.setViewEnabled(SomeoneOpusPage.this.emptyContainer, true);
                }
            }

            // Binds both progress views to the post just submitted, then walks every post the
            // manager holds. Status 3 gets the failure display and status 5 the resend state with
            // its counts, and each post in either state gets postListener attached.
            if (eventId == EventId.POST_OPUS) {
                // Kept so onClose can detach postListener from this post.
                SomeoneOpusPage.this.currentPostInfo = (PostOpusManagerV2.PostOpusInfo) args[0];
                SomeoneOpusPage.this.headList.progressLayout.setVisibility(View.VISIBLE);
                SomeoneOpusPage.this.friendHead.postLayout.setVisibility(View.VISIBLE);
                SomeoneOpusPage.this.headList.setSendData(SomeoneOpusPage.this.currentPostInfo);
                SomeoneOpusPage.this.friendHead.setSendData(SomeoneOpusPage.this.currentPostInfo);
                if (PulishShowPageV2.isPageIn == 1) {
                }

                ArrayList<PostOpusManagerV2.PostOpusInfo> postList = PostOpusManagerV2.getInstance().getPostOpusList();

                for (int i = 0; i < postList.size(); i++) {
                    if (postList.get(i).status == 3) {
                        SomeoneOpusPage.this.headList.showSendFailed();
                        SomeoneOpusPage.this.friendHead.upFail();
                        postList.get(i).addOnPostListener(SomeoneOpusPage.this.postListener);
                    } else if (postList.get(i).status == 5) {
                        SomeoneOpusPage.this.headList.setResend();
                        SomeoneOpusPage.this.friendHead.setResend();
                        SomeoneOpusPage.this.headList.setCompleteCount((int) postList.get(i).progressDone, (int) postList.get(i).progressTotal);
                        SomeoneOpusPage.this.friendHead.setCompleteCount((int) postList.get(i).progressDone, (int) postList.get(i).progressTotal);
                        postList.get(i).addOnPostListener(SomeoneOpusPage.this.postListener);
                    }
                }
            }

            // Marks every entry whose articleRemarkText equals the followed user id with
            // articleRemark "follow"; the CANCEL_FOLLOW branch below does the same with "none".
            // Null entries are skipped.
            if (eventId == EventId.ADD_FOLLOW) {
                String state = (String) args[0];
                String followUserId = (String) args[1];
                if ("follow".equals(state)) {
                    for (int i = 0; i < SomeoneOpusPage.this.opusList.size(); i++) {
                        if (SomeoneOpusPage.this.opusList.get(i) != null && followUserId.equals(SomeoneOpusPage.this.opusList.get(i).articleRemarkText)) {
                            SomeoneOpusPage.this.opusList.get(i).articleRemark = "follow";
                        }
                    }
                }
            }

            if (eventId == EventId.CANCEL_FOLLOW) {
                String state = (String) args[0];
                String followUserId = (String) args[1];
                if ("none".equals(state)) {
                    for (; index < SomeoneOpusPage.this.opusList.size(); index++) {
                        if (SomeoneOpusPage.this.opusList.get(index) != null && followUserId.equals(SomeoneOpusPage.this.opusList.get(index).articleRemarkText)) {
                            SomeoneOpusPage.this.opusList.get(index).articleRemark = "none";
                        }
                    }
                }
            }

            SomeoneOpusPage.this.detailAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Post most recently announced by POST_OPUS; onClose removes postListener from it.
     */
    private PostOpusManagerV2.PostOpusInfo currentPostInfo;
    /**
     * Applies upload state on the UI side. Codes: 1 progress with counts, 2 success (hide strips,
     * reload first page), 3 bind a post and its counts, 4 set the raw bar position, 5 reset the
     * bars to zero, 6 failure, 7 hide. Each branch updates headList and friendHead together so the
     * in-list header and the floating copy stay in step.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                SomeoneOpusPage.this.headList.progressLayout.setVisibility(View.VISIBLE);
                SomeoneOpusPage.this.friendHead.postLayout.setVisibility(View.VISIBLE);
                // setCompleteCount takes (done, total), so arg2 comes first.
                SomeoneOpusPage.this.headList.setCompleteCount(message.arg2, message.arg1);
                SomeoneOpusPage.this.friendHead.setCompleteCount(message.arg2, message.arg1);
            } else if (message.what == 2) {
                DialogUtils.showTips(SomeoneOpusPage.this.getContext(), "发布成功", 0, 1);
                SomeoneOpusPage.this.headList.progressLayout.setVisibility(View.GONE);
                SomeoneOpusPage.this.friendHead.postLayout.setVisibility(View.GONE);
                // Any open confirmation dialogs on either strip are dismissed once the post has
                // succeeded.
                SomeoneOpusPage.this.friendHead.dismissDialog();
                SomeoneOpusPage.this.headList.dismissDeleteDialog();
                SomeoneOpusPage.this.needRefresh = true;
                // Reloads from cursor "0" for userId with needRefresh set, so the reply replaces
                // the list instead of being appended.
                new MyOpusDataTask().execute(new String[]{SomeoneOpusPage.this.userId, "0"});
            } else if (message.what == 3) {
                SomeoneOpusPage.this.headList.progressLayout.setVisibility(View.VISIBLE);
                SomeoneOpusPage.this.headList.setSendData((PostOpusManagerV2.PostOpusInfo) message.obj);
                SomeoneOpusPage.this.friendHead.postLayout.setVisibility(View.VISIBLE);
                SomeoneOpusPage.this.friendHead.setSendData((PostOpusManagerV2.PostOpusInfo) message.obj);
                SomeoneOpusPage.this.headList.setCompleteCount(message.arg2, message.arg1);
                SomeoneOpusPage.this.friendHead.setCompleteCount(message.arg2, message.arg1);
            } else if (message.what == 4) {
                SomeoneOpusPage.this.headList.progressLayout.setVisibility(View.VISIBLE);
                // Codes 4 and 5 set the bars directly, skipping setCompleteCount's adjustment and
                // status text.
                SomeoneOpusPage.this.headList.uploadProgress.setProgress(message.arg2, message.arg1);
                SomeoneOpusPage.this.friendHead.postLayout.setVisibility(View.VISIBLE);
                SomeoneOpusPage.this.friendHead.progressBar.setProgress(message.arg2, message.arg1);
            } else if (message.what == 5) {
                SomeoneOpusPage.this.headList.progressLayout.setVisibility(View.VISIBLE);
                SomeoneOpusPage.this.headList.uploadProgress.setProgress(0.0F);
                SomeoneOpusPage.this.friendHead.postLayout.setVisibility(View.VISIBLE);
                SomeoneOpusPage.this.friendHead.progressBar.setProgress(0.0F);
            } else if (message.what == 6) {
                SomeoneOpusPage.this.headList.showSendFailed();
                SomeoneOpusPage.this.friendHead.upFail();
            } else if (message.what == 7) {
                SomeoneOpusPage.this.headList.progressLayout.setVisibility(View.GONE);
                SomeoneOpusPage.this.friendHead.postLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Package and activity of the external camera app; used as the market link id and as the
     * explicit component in openBeautyCamera. The picker launches it only when the installed
     * versionCode is above 160.
     */
    String beautyCameraPackage = "my.beautyCamera";
    String beautyCameraActivity = "my.beautyCamera.PocoCamera";

    /**
     * Field initialisers run before the constructor body, so imgLoader, the lists and uiHandler
     * already exist when loadPids builds the layout; all three constructors share this path.
     */
    public SomeoneOpusPage(Context context) {
        super(context);
        this.loadPids(context);
    }

    public SomeoneOpusPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadPids(context);
    }

    public SomeoneOpusPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.loadPids(context);
    }

    /**
     * Ignored unless info and its userInfo are present; otherwise fills the header and requests
     * the first page (cursor "0") for that user, appending to whatever opusList already holds.
     */
    public void setMyInfo(MyInfo info) {
        if (info != null && info.userInfo != null) {
            this.myInfo = info;
            this.headList.setInfo(info);
            new MyOpusDataTask().execute(new String[]{this.myInfo.userInfo.userId, "0"});
        }
    }

    /**
     * Chooses between showing someone else and the signed-in user. A different uid hides
     * publishing and loads the profile through UserDataTask, which then loads works. The signed-in
     * uid builds MyInfo from Configure and either restores a cached page from
     * CommunityLayout.restoreInfo or requests page one. An empty uid does nothing.
     */
    public void setUserId(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            if (!uid.equals(this.userId)) {
                this.userId = uid;
                this.publishButton.setVisibility(View.GONE);
                this.titleText.setText("TA的秀");
                new UserDataTask().execute(new String[]{uid});
            } else {
                MyInfo info = new MyInfo();
                info.userInfo = new PageDataInfo.UserInfo();
                info.userInfo.userId = Configure.getUid();
                info.userInfo.nickName = Configure.getNick();
                info.userInfo.avatar = Configure.getIcon();

                try {
                    // A kol value that fails to parse leaves vipLevel unchanged and is only
                    // logged.
                    info.userInfo.vipLevel = Integer.valueOf(Configure.getKol());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.myInfo = info;
                this.headList.setInfo(info);
                // A cached FriendsOpusListInfoV2 is used only when its key contains this uid;
                // startPublish and onTextClick store it under a key built from userId.
                if (CommunityLayout.restoreInfo != null && CommunityLayout.restoreInfo.hasValue && CommunityLayout.restoreInfo.value != null
                        && CommunityLayout.restoreInfo.value instanceof PageDataInfo.FriendsOpusListInfoV2) {
                    if (!CommunityLayout.restoreInfo.key.contains(uid)) {
                        // The cache belongs to another user, so fresh data is requested and the
                        // cache dropped.
                        new MyOpusDataTask().execute(new String[]{uid, "0"});
                        CommunityLayout.restoreInfo.clear();
                    } else {
                        this.mergeAdapter.setViewEnabled(this.emptyContainer, false);
                        this.refreshListView.setLoadTexVISI();
                        PageDataInfo.FriendsOpusListInfoV2 cached = (PageDataInfo.FriendsOpusListInfoV2) CommunityLayout.restoreInfo.value;
                        // Restoring expects a non-empty cached list and an empty opusList: the ids
                        // come from the first and last cached works, and the cache is appended
                        // rather than swapped in.
                        this.lastId = Integer.parseInt(cached.opuses.get(cached.opuses.size() - 1).articleTitle);
                        this.firstId = Integer.parseInt(cached.opuses.get(0).articleTitle);
                        this.opusList.addAll(cached.opuses);
                        this.detailAdapter.notifyDataSetChanged();

                        for (OpusInfoListDataX3 row : this.structDataForGird(cached.opuses)) {
                            this.gridRows.add(row);
                        }

                        this.gridAdapter.notifyDataSetChanged();
                        // Cleared after use, so the cache restores the list at most once.
                        CommunityLayout.restoreInfo.clear();
                    }
                } else {
                    new MyOpusDataTask().execute(new String[]{uid, "0"});
                }
            }
        }
    }

    /**
     * Only the "uid" parameter is read; it goes through setUserId.
     */
    @Override
    public void setParams(HashMap<String, String> params) {
        super.setParams(params);
        if (params.containsKey("uid")) {
            this.setUserId(params.get("uid"));
        }
    }

    /**
     * Requests page one without setting needRefresh, so the reply is appended to the current list.
     */
    public void refreshMyOpus(String uid) {
        new MyOpusDataTask().execute(new String[]{uid, "0"});
    }

    /**
     * Sets up the page once per constructor. buildLayout must run before the loop below, which
     * reaches into headList and friendHead; eventListener is registered here and removed in
     * onClose. Each post already known to PostOpusManagerV2 gets postListener and has its current
     * state replayed onto both progress views.
     */
    private void loadPids(Context context) {
        TongJi.trackEventById(R.integer.好朋友_点击自己的头像_我的秀);
        this.setBackgroundColor(-986896);
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setMessage("请稍后.....");
        this.imgLoader.setMemoryCacheSize(1048576);
        this.imgLoader.setMaxThreads(5);
        this.buildLayout(context);
        Event.addListener(this.eventListener);
        ArrayList<PostOpusManagerV2.PostOpusInfo> postList = PostOpusManagerV2.getInstance().getPostOpusList();

        for (int i = 0; i < postList.size(); i++) {
            if (postList.get(i) != null) {
                postList.get(i).addOnPostListener(this.postListener);
                switch (postList.get(i).status) {
                    // Status 1 is handled like a success callback: message 2 hides the strips and
                    // reloads page one.
                    case 1: {
                        Message message = new Message();
                        message.what = 2;
                        this.uiHandler.sendMessage(message);
                        break;
                    }
                    // Status 3 shows the post; a title starting with "http" sends code 4 with its
                    // done and total counts, and any other title sends code 5, which resets the
                    // bars to zero.
                    case 3: {
                        this.headList.setSendData(postList.get(i));
                        this.friendHead.setSendData(postList.get(i));
                        if (postList.get(i) != null && !TextUtils.isEmpty(postList.get(i).title) && postList.get(i).title.startsWith("http")) {
                            Message message = new Message();
                            message.obj = postList.get(i);
                            message.what = 4;
                            message.arg1 = (int) postList.get(i).progressTotal;
                            message.arg2 = (int) postList.get(i).progressDone;
                            this.uiHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.obj = postList.get(i);
                            message.what = 5;
                            this.uiHandler.sendMessage(message);
                        }
                        break;
                    }
                    // Status 5 replays the counts through code 1, that is through
                    // setCompleteCount.
                    case 5: {
                        this.headList.setSendData(postList.get(i));
                        this.friendHead.setSendData(postList.get(i));
                        Message message = new Message();
                        message.what = 1;
                        message.arg1 = (int) postList.get(i).progressTotal;
                        message.arg2 = (int) postList.get(i).progressDone;
                        this.uiHandler.sendMessage(message);
                        break;
                    }
                    // Status 8 sets both bars synchronously instead of through uiHandler.
                    case 8:
                        this.headList.progressLayout.setVisibility(View.VISIBLE);
                        this.headList.setSendData(postList.get(i));
                        this.headList.uploadProgress.setProgress((int) postList.get(i).progressDone, (int) postList.get(i).progressTotal);
                        this.friendHead.postLayout.setVisibility(View.VISIBLE);
                        this.friendHead.setSendData(postList.get(i));
                        this.friendHead.progressBar.setProgress((int) postList.get(i).progressDone, (int) postList.get(i).progressTotal);
                        break;
                    default:
                        break;
                }
            }
        }

        // The beauty camera entry in the picker menu is visible only when Configure.getIsUse()
        // returns "1".
        if (Configure.getIsUse().equals("1")) {
            this.beautyCameraItem.setVisibility(View.VISIBLE);
        } else {
            this.beautyCameraItem.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the page. refreshListView fills it and shows mergeAdapter, whose sections are
     * headList, detailAdapter, gridAdapter and emptyContainer in that order. coverLayout with the
     * title bar sits on top, friendHead below it, and pickerOverlay is added last so it draws over
     * everything.
     */
    private void buildLayout(Context context) {
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.listView = new ListView(context);
        this.gridAdapter = new UserPageGridViewAdapter(context, this.gridRows, this.imgLoader);
        this.mergeAdapter = new MergeAdapter();
        this.detailAdapter = new OpusDetailListAdapter(context, this.opusList, 102);
        this.listView.setAdapter(this.detailAdapter);
        this.headList = new HeadList(context);
        this.mergeAdapter.addView(this.headList);
        this.mergeAdapter.addAdapter(this.detailAdapter);
        this.mergeAdapter.addAdapter(this.gridAdapter);
        // List mode is the starting state, matching the selected list button drawn in
        // HeadList.buildViews.
        this.mergeAdapter.setAdapterEnabled(this.detailAdapter, true);
        this.mergeAdapter.setAdapterEnabled(this.gridAdapter, false);
        this.emptyContainer = new LinearLayout(context);
        this.emptyContainer.setOrientation(LinearLayout.VERTICAL);
        this.emptyContainer.setGravity(Gravity.CENTER);
        this.emptyText = new TextView(context);
        LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        emptyParams.topMargin = Utils.scaleDp(200);
        this.emptyText.setGravity(Gravity.CENTER);
        this.emptyText.setText("暂时没有发布过秀！");
        this.emptyText.setTextColor(-5066062);
        this.emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
        this.emptyContainer.addView(this.emptyText, emptyParams);
        this.mergeAdapter.addView(this.emptyContainer);
        // Hidden until a request returns nothing or the last work is deleted.
        this.mergeAdapter.setViewEnabled(this.emptyContainer, false);
        this.refreshListView = new PullupRefreshListview(context);
        this.refreshListView.setBackgroundColor(-986896);
        this.refreshListView.setDivider(null);
        this.refreshListView.setSelector(new ColorDrawable(0));
        this.refreshListView.setAdapter(this.mergeAdapter);
        this.addView(this.refreshListView, listParams);
        this.coverLayout = new FrameLayout(context);
        // The id is needed because friendHead is placed BELOW this layout.
        this.coverLayout.setId(R.id.user_opus_page_flayout_id);
        // The frame is only as tall as the title bar while coverImage inside it is scaleDp(450)
        // tall, so just the top strip of the cover shows; the scroll listener drives its alpha.
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(-1,
                (int) this.getResources().getDimension(R.dimen.custom_titlebar_height));
        coverParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(this.coverLayout, coverParams);
        this.coverImage = new ImageView(context);
        this.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams coverImageParams = new FrameLayout.LayoutParams(-1, Utils.scaleDp(450));
        this.coverLayout.addView(this.coverImage, coverImageParams);
        FrameLayout.LayoutParams titleBarParams = new FrameLayout.LayoutParams(-1, Utils.scaleDp(96));
        this.titleBar = new RelativeLayout(context);
        this.titleBar.setLayoutParams(titleBarParams);
        this.coverLayout.addView(this.titleBar);
        this.backButton = new ImageView(context);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.backButton.setImageResource(R.drawable.back_btn_img_selector);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.backButton.setBackgroundColor(16777215);
        this.titleBar.addView(this.backButton, backParams);
        this.rightButtons = new LinearLayout(context);
        this.rightButtons.setOrientation(LinearLayout.HORIZONTAL);
        this.rightButtons.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.titleBar.addView(this.rightButtons, rightParams);
        this.publishButton = new ImageView(context);
        this.publishButton.setId(R.id.userpage_ivpulish_id);
        this.publishButton.setImageResource(R.drawable.post_opus_btn);
        LinearLayout.LayoutParams publishParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.rightButtons.addView(this.publishButton, publishParams);
        this.homeButton = new ImageView(context);
        this.homeButton.setId(R.id.userpage_ivpulish_id);
        this.homeButton.setImageResource(R.drawable.framework_home_icon_white);
        this.homeButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        homeParams.rightMargin = Utils.scaleDp(8);
        homeParams.leftMargin = Utils.scaleDp(4);
        this.rightButtons.addView(this.homeButton, homeParams);
        this.titleText = new TextView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_BASELINE, this.publishButton.getId());
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.titleText.setTextColor(-1);
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0F);
        this.titleText.setText("我的秀");
        this.titleBar.addView(this.titleText, titleParams);
        this.friendHead = new FriendListHead(context);
        this.friendHead.setVisibility(View.GONE);
        RelativeLayout.LayoutParams friendHeadParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        friendHeadParams.addRule(RelativeLayout.BELOW, this.coverLayout.getId());
        this.addView(this.friendHead, friendHeadParams);
        // Full-page dim layer with the menu at its bottom. cancelItem, a tap on the layer itself
        // and onBack all slide the menu down, and the layer is hidden when that animation ends.
        this.pickerOverlay = new LinearLayout(context);
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        overlayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.pickerOverlay.setBackgroundColor(2130706432);
        this.pickerOverlay.setVisibility(View.GONE);
        this.pickerOverlay.setGravity(Gravity.BOTTOM);
        this.pickerOverlay.setLayoutParams(overlayParams);
        this.pickerMenu = new LinearLayout(context);
        RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.pickerMenu.setBackgroundColor(-1315861);
        this.pickerMenu.setOrientation(LinearLayout.VERTICAL);
        this.pickerMenu.setLayoutParams(menuParams);
        this.beautyCameraItem = new TextView(context);
        this.beautyCameraItem.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams beautyCameraParams = new LinearLayout.LayoutParams(-1, Utils.scaleDp(110));
        beautyCameraParams.bottomMargin = Utils.scaleDp(2);
        this.beautyCameraItem.setText("使用「美人相机」拍照");
        this.beautyCameraItem.setTextColor(-16777216);
        this.beautyCameraItem.setBackgroundColor(-131587);
        this.beautyCameraItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0F);
        this.pickerMenu.addView(this.beautyCameraItem, beautyCameraParams);
        this.cameraItem = new TextView(context);
        this.cameraItem.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams cameraParams = new LinearLayout.LayoutParams(-1, Utils.scaleDp(110));
        cameraParams.bottomMargin = Utils.scaleDp(2);
        this.cameraItem.setText("拍照");
        this.cameraItem.setTextColor(-16777216);
        this.cameraItem.setBackgroundColor(-131587);
        this.cameraItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0F);
        this.pickerMenu.addView(this.cameraItem, cameraParams);
        this.albumItem = new TextView(context);
        this.albumItem.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams albumParams = new LinearLayout.LayoutParams(-1, Utils.scaleDp(110));
        albumParams.bottomMargin = Utils.scaleDp(10);
        this.albumItem.setText("从手机相册选择");
        this.albumItem.setTextColor(-16777216);
        this.albumItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0F);
        this.albumItem.setBackgroundColor(-131587);
        this.pickerMenu.addView(this.albumItem, albumParams);
        this.cancelItem = new TextView(context);
        this.cancelItem.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(-1, Utils.scaleDp(110));
        cancelParams.bottomMargin = Utils.scaleDp(2);
        this.cancelItem.setText(this.getContext().getString(R.string.cancel));
        this.cancelItem.setTextColor(-10066330);
        this.cancelItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0F);
        this.cancelItem.setBackgroundColor(-131587);
        this.pickerMenu.addView(this.cancelItem, cancelParams);
        this.pickerOverlay.addView(this.pickerMenu);
        this.addView(this.pickerOverlay);
        // Listeners are attached only after every view above exists.
        this.bindListeners(context);
        this.bindHomeButton();
    }

    /**
     * The home button gets a click handler only when Community.appType is not 1; the handler
     * clears popups and goes back through CommunityLayout.main.
     */
    private void bindHomeButton() {
        if (Community.appType != 1) {
            this.homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CircleShenCeStat.trackEventRes(R.string.个人空间_个人空间页面_点击回到APP首页);
                    CommunityLayout.main.clearPopups();
                    CommunityLayout.main.onBack();
                }
            });
        }
    }

    private void bindListeners(final Context context) {
        this.refreshListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
            @Override
            public void onLoadMore() {
                // Paging needs a loaded page (lastId not 0) and a known user id; lastId is sent as
                // the cursor, and the footer shows loading until handleOpusResult calls
                // finishLoading.
                if (SomeoneOpusPage.this.lastId != 0 && SomeoneOpusPage.this.myInfo != null
                        && !TextUtils.isEmpty(SomeoneOpusPage.this.myInfo.userInfo.userId)) {
                    new MyOpusDataTask().execute(new String[]{SomeoneOpusPage.this.myInfo.userInfo.userId, "" + SomeoneOpusPage.this.lastId});
                    SomeoneOpusPage.this.refreshListView.startLoading();
                }
            }
        });
        // Switches the merge adapter to the grid section and regroups all of opusList into fresh
        // rows of three, which also evens out rows left short by paging.
        this.headList.gridModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CircleShenCeStat.trackEventRes(R.string.Ta的作品or我的作品_Ta的作品or我的作品页面_点击九宫格显示);
                TongJi.trackEventById(R.integer.好朋友_点击自己的头像_我的秀_九宫格显示);
                SomeoneOpusPage.this.listMode = false;
                SomeoneOpusPage.this.mergeAdapter.setAdapterEnabled(SomeoneOpusPage.this.detailAdapter, false);
                SomeoneOpusPage.this.mergeAdapter.setAdapterEnabled(SomeoneOpusPage.this.gridAdapter, true);
                SomeoneOpusPage.this.headList.listModeButton.setImageResource(R.drawable.user_page_list_mode_btn_normal);
                SomeoneOpusPage.this.headList.gridModeButton.setImageResource(R.drawable.user_page_gird_mode_btn_selected);
                SomeoneOpusPage.this.headList.listModeButton.clearColorFilter();
                SomeoneOpusPage.this.headList.gridModeButton.clearColorFilter();
                Utils.applyThemeFilter(context, SomeoneOpusPage.this.headList.gridModeButton);
                SomeoneOpusPage.this.gridRows.clear();
                for (OpusInfoListDataX3 row : SomeoneOpusPage.this.structDataForGird(SomeoneOpusPage.this.opusList)) {
                    SomeoneOpusPage.this.gridRows.add(row);
                }

                SomeoneOpusPage.this.gridAdapter.notifyDataSetChanged();
                SomeoneOpusPage.this.refreshListView.clearText();
            }
        });
        // Switching back needs no rebuild because detailAdapter reads opusList directly.
        this.headList.listModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CircleShenCeStat.trackEventRes(R.string.Ta的作品or我的作品_Ta的作品or我的作品页面_点击列表显示);
                TongJi.trackEventById(R.integer.好朋友_点击自己的头像_我的秀_单列显示);
                SomeoneOpusPage.this.listMode = true;
                SomeoneOpusPage.this.mergeAdapter.setAdapterEnabled(SomeoneOpusPage.this.gridAdapter, false);
                SomeoneOpusPage.this.mergeAdapter.setAdapterEnabled(SomeoneOpusPage.this.detailAdapter, true);
                SomeoneOpusPage.this.headList.listModeButton.setImageResource(R.drawable.user_page_list_mode_btn_selected);
                SomeoneOpusPage.this.headList.gridModeButton.setImageResource(R.drawable.user_page_gird_mode_btn_normal);
                SomeoneOpusPage.this.headList.listModeButton.clearColorFilter();
                SomeoneOpusPage.this.headList.gridModeButton.clearColorFilter();
                Utils.applyThemeFilter(context, SomeoneOpusPage.this.headList.listModeButton);
            }
        });
        // Swallows clicks so they don't reach the list below the title bar.
        this.coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Records the click, then opens the publish entry only when
        // ViewOnClickAction.checkPermission allows it.
        this.publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CircleShenCeStat.trackClick(R.string.Ta的作品or我的作品_Ta的作品or我的作品页面_点击发布,
                        R.string.页面_我的_Ta的作品or我的作品页面);
                if (ViewOnClickAction.checkPermission(R.integer.好朋友_点击自己的头像_我的秀_发布照片)) {
                    SomeoneOpusPage.this.startPublish();
                }
            }
        });
        // Slides the menu out; the listener from doDownAnimation hides the overlay when the slide
        // ends.
        this.cancelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SomeoneOpusPage.this.slideAnimation = SomeoneOpusPage.this.doDownAnimation();
                SomeoneOpusPage.this.pickerMenu.startAnimation(SomeoneOpusPage.this.slideAnimation);
            }
        });
        // Hides the picker first. An installed beauty camera with versionCode above 160 is
        // launched for capture; an older one shows a toast and opens its market page, and a
        // missing one goes straight to the market page. Either market attempt shows a toast when
        // no activity can handle the link.
        this.beautyCameraItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SomeoneOpusPage.this.pickerOverlay.setVisibility(View.GONE);
                PackageInfo packageInfo = Utils.getPackageInfoOrNull(SomeoneOpusPage.this.getContext(), SomeoneOpusPage.this.beautyCameraPackage);
                if (packageInfo != null) {
                    if (packageInfo.versionCode > 160) {
                        SomeoneOpusPage.this.openBeautyCamera();
                    } else {
                        Toast.makeText(SomeoneOpusPage.this.getContext(), "美人相机版本过低", Toast.LENGTH_SHORT).show();

                        try {
                            Uri uri = Uri.parse("market://details?id=" + SomeoneOpusPage.this.beautyCameraPackage);
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            SomeoneOpusPage.this.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(SomeoneOpusPage.this.getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + SomeoneOpusPage.this.beautyCameraPackage);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        SomeoneOpusPage.this.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(SomeoneOpusPage.this.getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        });
        // The camera and album entries hide the overlay at once, without the slide animation.
        this.cameraItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SomeoneOpusPage.this.pickerOverlay.setVisibility(View.GONE);
                SomeoneOpusPage.this.openCamera();
            }
        });
        this.albumItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SomeoneOpusPage.this.pickerOverlay.setVisibility(View.GONE);
                SomeoneOpusPage.this.openPhotoPicker();
            }
        });
        this.pickerOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SomeoneOpusPage.this.slideAnimation = SomeoneOpusPage.this.doDownAnimation();
                SomeoneOpusPage.this.pickerMenu.startAnimation(SomeoneOpusPage.this.slideAnimation);
            }
        });
        // Closes this page as a popup through CommunityLayout.main.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CircleShenCeStat.trackEventRes(R.string.Ta的作品or我的作品_Ta的作品or我的作品页面_点击返回);
                SomeoneOpusPage page = SomeoneOpusPage.this;
                CommunityLayout.main.closePopupPage(page);
            }
        });
        // The two progress views mirror each other: cancelling in one hides the other, and
        // resending in one puts the other into the resend state.
        this.headList.setOnCancelClick(new OnSomethingClickListener() {
            @Override
            public void onItemClick(View view, Object... extras) {
                SomeoneOpusPage.this.friendHead.postLayout.setVisibility(View.GONE);
            }
        });
        this.friendHead.setOnCancelClick(new OnSomethingClickListener() {
            @Override
            public void onItemClick(View view, Object... extras) {
                SomeoneOpusPage.this.headList.progressLayout.setVisibility(View.GONE);
            }
        });
        this.headList.setOnResendClick(new OnSomethingClickListener() {
            @Override
            public void onItemClick(View view, Object... extras) {
                SomeoneOpusPage.this.friendHead.setResend();
            }
        });
        this.friendHead.setOnResendClick(new OnSomethingClickListener() {
            @Override
            public void onItemClick(View view, Object... extras) {
                SomeoneOpusPage.this.headList.setResend();
            }
        });
        // Drives video playback, GIF playback and the header cover effect from scrolling.
        this.refreshListView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // State 0 is SCROLL_STATE_IDLE: when scrolling stops, videos among the last
                    // visible rows may start playing.
                    case 0:
                        ListVideoHelperV0.autoPlayVideos(view, SomeoneOpusPage.this.lastVisibleCount);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs on every scroll callback: GIFs are updated, the visible count is saved, and
                // videos scrolled out of view are released.
                SomeoneOpusPage.this.updateGifPlayback(view, visibleItemCount);
                SomeoneOpusPage.this.lastVisibleCount = visibleItemCount;
                ListVideoHelperV0.releaseIfScrolledOut(SomeoneOpusPage.this.lastVisibleCount);
                // Only while the header row is the first visible item does its offset set the
                // cover's alpha. Example: if scaleDp(354) comes to 354 px and the header top is at
                // -177, alpha is 0.5 and friendHead stays hidden; past 354 px the cover is opaque
                // and friendHead appears.
                if (firstVisibleItem == 0) {
                    SomeoneOpusPage.this.visibleCount = visibleItemCount;

                    for (int i = 0; i < SomeoneOpusPage.this.visibleCount; i++) {
                        if (i == 0) {
                            View child = view.getChildAt(i);
                            // Fade the cover in while the header scrolls up.
                            if (-child.getTop() <= Utils.scaleDp(354)) {
                                SomeoneOpusPage.this.coverImage.setAlpha(-child.getTop() * 1.0F / (Utils.scaleDp(354) * 1.0F));
                                SomeoneOpusPage.this.friendHead.setVisibility(View.GONE);
                            } else {
                                SomeoneOpusPage.this.coverImage.setAlpha(1.0F);
                                SomeoneOpusPage.this.friendHead.setVisibility(View.VISIBLE);
                            }
                        } else if (i == 1) {
                            View child = view.getChildAt(i);
                            if (child != null && child.getTop() < Utils.scaleDp(5)) {
                                SomeoneOpusPage.this.coverImage.setAlpha(1.0F);
                            }
                        }
                    }
                } else {
                    SomeoneOpusPage.this.coverImage.setAlpha(1.0F);
                    SomeoneOpusPage.this.friendHead.setVisibility(View.VISIBLE);
                }
            }
        });
        // Only onTextClick acts here: it saves lastResponse in restoreInfo under the same key
        // startPublish uses, so a later setUserId for this user can restore the list.
        this.detailAdapter.setOnOpenDetailPageListener(new OpusDetailListAdapter.OnOpenDetailPageClickListener() {
            @Override
            public void onArticleClick(PageDataInfo.OpusArticleInfo info) {
            }

            @Override
            public void onActiveClick(PageDataInfo.OpusAcitiveInfo info) {
            }

            @Override
            public void onPostClick(PageDataInfo.OpusPostInfo info) {
            }

            @Override
            public void onSoftTextClick(PageDataInfo.OpusSoftTextInfo info) {
            }

            @Override
            public void onTextClick(String text) {
                CommunityLayout.restoreInfo.put(Utils.buildSnsUrl(String.valueOf(1280065), "uid", SomeoneOpusPage.this.userId),
                        SomeoneOpusPage.this.lastResponse);
            }
        });
    }

    /**
     * Static helper that shows a notice dialog built from the private-dialog string resources; a
     * null context is ignored.
     */
    public static void showPrivateDialogForJane(Context context) {
        if (context != null) {
            DialogUtils.showNoticeDialog(context, context.getString(R.string.my_opus_private_dialog_msg),
                    context.getString(R.string.my_opus_private_dialog_tips),
                    context.getString(R.string.my_opus_private_dialog_btn_text), null, null);
        }
    }

    /**
     * On confirm, ReqData.fetchDefaultResult runs on a new thread and the outcome is posted back
     * through uiHandler: a null result shows a network tip, otherwise the server's message is
     * shown.
     */
    private void showRetryDialog(final Context context) {
        if (context != null) {
            DialogUtils.showConfirmDialog(context, context.getString(R.string.my_opus_private_dialog_msg), false, true,
                    context.getString(R.string.my_opus_private_dialog_btn_text), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final PageDataInfo.ResultMessageV2 result = ReqData.fetchDefaultResult();
                            SomeoneOpusPage.this.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result == null) {
                                        DialogUtils.showTipsDuration(context, "网络不给力,请检查网络!", 0);
                                    } else {
                                        DialogUtils.showTipsDuration(context, result.message, 0);
                                    }
                                }
                            });
                        }
                    }).start();
                }
            });
        }
    }

    // Only the second visible row plays its GIF cover; the others are stopped.
    private void updateGifPlayback(AbsListView view, int visibleItemCount) {
        // Skipped when one row or fewer is visible. Index 1 counts within the visible window, not
        // the adapter, and a failure on one child is logged while the loop continues.
        if (visibleItemCount > 1) {
            for (int i = 0; i < visibleItemCount; i++) {
                try {
                    View child = view.getChildAt(i);
                    if (child instanceof OpusDetailShowView) {
                        Drawable drawable = ((OpusDetailShowView) child).getCoverImageView().getDrawable();
                        if (i == 1) {
                            if (drawable instanceof GifDrawable) {
                                ((GifDrawable) drawable).start();
                            }
                        } else if (drawable instanceof GifDrawable) {
                            ((GifDrawable) drawable).stop();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Slide-in for the picker menu, 300 ms with acceleration and deceleration, keeping its final
     * position.
     */
    public TranslateAnimation doUpAnimation() {
        TranslateAnimation animation = (TranslateAnimation) AnimationUtils.loadAnimation(this.getContext(),
                R.anim.animated_slide_bottom_in);
        animation.setDuration(300L);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Slide-out for the picker menu; fillAfter keeps the menu off-screen until the end callback
     * hides the whole overlay.
     */
    public TranslateAnimation doDownAnimation() {
        TranslateAnimation animation = (TranslateAnimation) AnimationUtils.loadAnimation(this.getContext(),
                R.anim.animated_slide_bottom_out);
        animation.setDuration(300L);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                SomeoneOpusPage.this.pickerOverlay.setVisibility(View.GONE);
            }
        });
        return animation;
    }

    // Splits the list into rows of at most three items for the grid adapter.
    public List<OpusInfoListDataX3> structDataForGird(List<PageDataInfo.OpusArticleInfo> list) {
        // Example: seven works give rows of 3, 3 and 1; a null or empty list gives an empty
        // result. A new list is returned, so callers copy it into gridRows, the list gridAdapter
        // holds.
        List<OpusInfoListDataX3> rows = new ArrayList<>();
        if (list != null && list.size() > 0 && this.gridRows != null) {
            OpusInfoListDataX3 row = new OpusInfoListDataX3();
            rows.add(row);

            for (int i = 0; i < list.size(); i++) {
                if (row.articles.size() >= 3) {
                    row = new OpusInfoListDataX3();
                    rows.add(row);
                }

                row.articles.add(list.get(i));
            }
        }

        return rows;
    }

    /**
     * Stores lastResponse in restoreInfo before leaving, so the list can be restored without a
     * request on return. Choosing photos closes the entry page and opens the picker, and a single
     * path result goes to handleSelectedImages.
     */
    private void startPublish() {
        CommunityLayout.restoreInfo.put(Utils.buildSnsUrl(String.valueOf(1280065), "uid", this.userId), this.lastResponse);
        final PublishEntryPageV2 publishPage = (PublishEntryPageV2) PageLoader.createPage(1280010004, this.getContext());
        // The blurred background is made only when missing or recycled; onClose recycles it.
        if (this.blurBitmap == null || this.blurBitmap.isRecycled()) {
            this.blurBitmap = Utils.getViewBlurBitmap(this, -603979777);
        }

        publishPage.setGaoSiBgk(this.blurBitmap);
        publishPage.setPublishType(1);
        publishPage.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {
            @Override
            public void onPhotosClick() {
                CommunityLayout.main.closePopupPage(publishPage);
                SomeoneOpusPage.this.openPhotoPicker();
            }
        });
        publishPage.setOnResultListener(new PublishEntryPageV2.OnResultListener() {
            @Override
            public void onResult(String path) {
                SomeoneOpusPage.this.handleSelectedImages(new String[]{path}, null);
            }
        });
        CommunityLayout.main.popupPage(publishPage, 5);
    }

    /**
     * Opens the photo picker popup allowing up to nine images; chosen paths close the picker and
     * go to handleSelectedImages with no extra info.
     */
    private void openPhotoPicker() {
        final MPhotoPickerPage pickerPage = (MPhotoPickerPage) PageLoader.createPage(1280021111, this.getContext());
        pickerPage.setChooseMaxNumber(9);
        pickerPage.setMode(1, true, true);
        CommunityLayout.main.popupPage(pickerPage, 3);
        pickerPage.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancelClick(View view) {
            }
        });
        pickerPage.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onImagesChosen(String[] paths) {
                CommunityLayout.main.closePopupPage(pickerPage);
                SomeoneOpusPage.this.handleSelectedImages(paths, null);
            }
        });
    }

    /**
     * Starts the system capture intent writing to avatarTempPath with request code 1, which
     * onActivityResult_2 handles. The cache directory is created if needed and an old temp file
     * deleted, so the existence check afterwards reflects this capture. getContext() must be an
     * Activity for the cast.
     */
    private void openCamera() {
        PulishShowPageV2.isPageIn = 1;
        File dir = new File(Utils.getExternalStoragePath() + Constant.cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File tempFile = new File(this.avatarTempPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        Uri uri = Uri.fromFile(tempFile);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("orientation", 0);
        intent.putExtra("output", uri);
        ((Activity) this.getContext()).startActivityForResult(intent, 1);
    }

    /**
     * Same steps as openCamera, but the intent is bound to the beauty camera component.
     */
    private void openBeautyCamera() {
        PulishShowPageV2.isPageIn = 1;
        File dir = new File(Utils.getExternalStoragePath() + Constant.cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File tempFile = new File(this.avatarTempPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        Uri uri = Uri.fromFile(tempFile);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("orientation", 0);
        intent.putExtra("output", uri);
        intent.setComponent(new ComponentName(this.beautyCameraPackage, this.beautyCameraActivity));
        ((Activity) this.getContext()).startActivityForResult(intent, 1);
    }

    /**
     * Null or empty input does nothing. Otherwise marks the publish flow active, opens the clip
     * page with the paths and any share extra info, and when all clips finish opens the edit page
     * with the resulting images. Any exception while opening pages is logged.
     */
    private void handleSelectedImages(String[] paths, ShareData.ShareExtraInfo extraInfo) {
        int i = 0;
        if (paths != null && paths.length > 0) {
            PulishShowPageV2.isPageIn = 1;

            try {
                IPage page = PageLoader.createPage(1280310, this.getContext());
                CommunityLayout.main.openPage(page, true);
                List list = new ArrayList<>();

                for (; i < paths.length; i++) {
                    list.add(paths[i]);
                }

                page.callMethod("setData", list, true);
                page.callMethod("setExtraInfo", extraInfo);
                page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
                    @Override
                    public void onClipComplete(String path, int width, int height) {
                    }

                    @Override
                    public void onClipsComplete(List<PageDataInfo.EditImageInfo> images) {
                        IPage editPage = PageLoader.createPage(1280185, SomeoneOpusPage.this.getContext());
                        CommunityLayout.main.openPage(editPage, true);
                        if (images != null) {
                            editPage.callMethod("setData", images);
                        }
                    }
                });
                CommunityLayout.main.openPage(page, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles request code 1 from the camera methods. A resultCode of -1 (Activity.RESULT_OK) with
     * the temp file present registers the file with the media scanner and sends its single path
     * through the clip and edit pages. Returns true for every request code.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            File tempFile = new File(this.avatarTempPath);
            if (resultCode == -1 && tempFile.exists()) {
                try {
                    Utils.scanMediaFile(this.getContext(), this.avatarTempPath);
                    IPage page = PageLoader.createPage(1280310, this.getContext());
                    CommunityLayout.main.openPage(page, true);
                    List list = new ArrayList<>();
                    list.add(this.avatarTempPath);
                    page.callMethod("setData", list, true);
                    page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
                        @Override
                        public void onClipComplete(String path, int width, int height) {
                        }

                        @Override
                        public void onClipsComplete(List<PageDataInfo.EditImageInfo> images) {
                            IPage editPage = PageLoader.createPage(1280185, SomeoneOpusPage.this.getContext());
                            CommunityLayout.main.openPage(editPage, true);
                            if (images != null) {
                                editPage.callMethod("setData", images);
                            }
                        }
                    });
                    CommunityLayout.main.openPage(page, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Pages that return files land here. paths must be non-null, and an empty array does nothing;
     * an "extra" entry is parsed into share info. For appType 2 or 3 the files go to
     * CommunityLayout.main.sendSharedImages; otherwise type 1 starts the image flow and type 2
     * opens the video cut page with the first path.
     */
    @Override
    public void onPageResult(int type, String[] paths, HashMap<String, Object> data) {
        super.onPageResult(type, paths, data);
        if (paths.length > 0) {
            ShareData.ShareExtraInfo extraInfo;
            if (data != null && data.containsKey("extra")) {
                extraInfo = Utils.parseExtraInfo(data.get("extra").toString());
            } else {
                extraInfo = null;
            }

            if (Community.appType != 2 && Community.appType != 3) {
                if (type == 1) {
                    this.handleSelectedImages(paths, extraInfo);
                } else if (type == 2) {
                    CutVideoPage page = (CutVideoPage) PageLoader.createPage(1280010003, this.getContext());
                    page.setVideoUrl(paths[0]);
                    page.setVideoExtraInfo(extraInfo);
                    CommunityLayout.main.openPage(page);
                }
            } else {
                CommunityLayout.main.sendSharedImages(paths, extraInfo, type, "", null);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // Video playback follows the page lifecycle: paused here and resumed in onResume.
        ListVideoHelperV0.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        ListVideoHelperV0.play();
        super.onResume();
    }

    @Override
    public void onStop() {
        // Stopping releases the list image loader and shuts down the avatar loader's executors.
        super.onStop();
        this.imgLoader.release();
        if (this.imageLoader != null) {
            this.imageLoader.shutdownExecutors();
        }
    }

    /**
     * An open picker consumes back by sliding its menu down (visibility 0 is View.VISIBLE).
     * Otherwise a pending show-count refresh is dispatched and the base class decides.
     */
    @Override
    public boolean onBack() {
        boolean handled;
        if (this.pickerOverlay.getVisibility() == 0) {
            this.slideAnimation = this.doDownAnimation();
            this.pickerMenu.startAnimation(this.slideAnimation);
            handled = true;
        } else {
            if (this.hasNewOpus) {
                Event.dispatch(EventId.REFRESH_MYPAGE_SHOWCOUNT);
            }

            handled = super.onBack();
        }

        return handled;
    }

    public void closeItem() {
        // Releases only the detail rows currently attached to the list view.
        int childCount = this.refreshListView.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = this.refreshListView.getChildAt(i);
            if (child != null && child instanceof OpusDetailShowView) {
                ((OpusDetailShowView) child).release();
            }
        }
    }

    /**
     * Releases visible rows, images and the blur bitmap, and unregisters the event listener so
     * this page receives no events after closing. postListener is removed from currentPostInfo
     * and from every post the manager still holds.
     */
    @Override
    public void onClose() {
        // Visible rows are released first, before the adapters release their own resources further
        // down.
        this.closeItem();
        if (this.needRefreshMyPage) {
            Event.dispatch(EventId.REFRESH_MYPAGE_SHOWCOUNT);
        }

        if (this.blurBitmap != null) {
            this.blurBitmap.recycle();
            this.blurBitmap = null;
        }

        if (this.imgLoader != null) {
            this.imgLoader.release();
        }

        if (this.currentPostInfo != null && this.postListener != null) {
            this.currentPostInfo.removeOnPostListener(this.postListener);
        }

        ArrayList<PostOpusManagerV2.PostOpusInfo> postList = PostOpusManagerV2.getInstance().getPostOpusList();
        for (int i = 0; i < postList.size(); i++) {
            if (postList.get(i) != null) {
                postList.get(i).removeOnPostListener(this.postListener);
            }
        }

        if (this.gridAdapter != null) {
            this.gridAdapter.releaseImages();
        }

        if (this.detailAdapter != null) {
            this.detailAdapter.release();
        }

        if (this.eventListener != null) {
            Event.removeListener(this.eventListener);
        }

        if (this.slideAnimation != null) {
            this.slideAnimation.cancel();
        }

        // Video resources are released last, just before the base class closes the page.
        ListVideoHelperV0.releaseVideo();
        super.onClose();
    }

    /**
     * One grid row; structDataForGird puts at most three works in each.
     */
    public static class OpusInfoListDataX3 {
        public List<PageDataInfo.OpusArticleInfo> articles = new ArrayList<>();
    }

    /**
     * Loads one page of works. Parameters are the user id and a cursor: "0" for the first page,
     * otherwise the id of the last loaded work. The request runs in doInBackground and the result
     * is applied on the UI thread in onPostExecute.
     */
    private class MyOpusDataTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return this.requestOpusList((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.handleOpusResult((PageDataInfo.FriendsOpusListInfoV2) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected PageDataInfo.FriendsOpusListInfoV2 requestOpusList(String... params) {
            return ReqData.fetchFriendOpusList(params[0], params[1]);
        }

        /**
         * Applies a page: stops the footer spinner, then either reports a non-zero code and stops
         * paging, replaces everything when needRefresh is set, or appends. An empty or missing
         * result stops paging and shows the empty view only if nothing is shown yet.
         */
        protected void handleOpusResult(PageDataInfo.FriendsOpusListInfoV2 result) {
            SomeoneOpusPage.this.refreshListView.finishLoading();
            if (result != null && result.opuses != null && result.opuses.size() > 0) {
                if (result.code != 0) {
                    DialogUtils.showTips(SomeoneOpusPage.this.getContext(), result.message, 0, 0);
                    SomeoneOpusPage.this.refreshListView.setHasMore(false);
                } else {
                    if (SomeoneOpusPage.this.needRefresh) {
                        SomeoneOpusPage.this.refreshListView.setHasMore(true);
                        SomeoneOpusPage.this.needRefresh = false;
                        // REFRESH_FRIEND_OPUS is dispatched before this page's list is cleared and
                        // refilled.
                        Event.dispatch(EventId.REFRESH_FRIEND_OPUS);
                        SomeoneOpusPage.this.opusList.clear();
                        SomeoneOpusPage.this.mergeAdapter.setViewEnabled(SomeoneOpusPage.this.emptyContainer, false);
                        SomeoneOpusPage.this.refreshListView.setLoadTexVISI();
                        // lastOpus and lastId take the last work of this reply and firstId the
                        // first; articleTitle must parse as an int.
                        SomeoneOpusPage.this.lastOpus = result.opuses.get(result.opuses.size() - 1);
                        SomeoneOpusPage.this.lastResponse = result;
                        SomeoneOpusPage.this.lastId = Integer.parseInt(SomeoneOpusPage.this.lastOpus.articleTitle);
                        SomeoneOpusPage.this.firstId = Integer.parseInt(result.opuses.get(0).articleTitle);
                        SomeoneOpusPage.this.opusList.addAll(result.opuses);
                        SomeoneOpusPage.this.detailAdapter.notifyDataSetChanged();
                        SomeoneOpusPage.this.gridRows.clear();
                        for (OpusInfoListDataX3 row : SomeoneOpusPage.this.structDataForGird(SomeoneOpusPage.this.opusList)) {
                            SomeoneOpusPage.this.gridRows.add(row);
                        }

                        SomeoneOpusPage.this.gridAdapter.notifyDataSetChanged();
                    } else {
                        // Appended pages are grouped into rows on their own, so a short last row
                        // stays short: four works (rows 3, 1) plus three more give rows 3, 1, 3
                        // until grid mode is re-entered and regroups everything.
                        SomeoneOpusPage.this.lastResponse = result;
                        SomeoneOpusPage.this.mergeAdapter.setViewEnabled(SomeoneOpusPage.this.emptyContainer, false);
                        SomeoneOpusPage.this.refreshListView.setLoadTexVISI();
                        SomeoneOpusPage.this.lastId = Integer.parseInt(result.opuses.get(result.opuses.size() - 1).articleTitle);
                        SomeoneOpusPage.this.firstId = Integer.parseInt(result.opuses.get(0).articleTitle);
                        SomeoneOpusPage.this.opusList.addAll(result.opuses);
                        SomeoneOpusPage.this.detailAdapter.notifyDataSetChanged();
                        for (OpusInfoListDataX3 row : SomeoneOpusPage.this.structDataForGird(result.opuses)) {
                            SomeoneOpusPage.this.gridRows.add(row);
                        }

                        SomeoneOpusPage.this.gridAdapter.notifyDataSetChanged();
                    }

                    // When Configure reports the help flag still needed, the flag is added and
                    // saved before the dialog is shown.
                    if (Configure.isHelpNeededInMode3("show_private_dialog_for_jane")) {
                        Configure.addHelpFlag("show_private_dialog_for_jane");
                        Configure.saveConfig(SomeoneOpusPage.this.getContext());
                        SomeoneOpusPage.showPrivateDialogForJane(SomeoneOpusPage.this.getContext());
                    } else {
                        super.onPostExecute(result);
                    }
                }
            } else {
                SomeoneOpusPage.this.refreshListView.setHasMore(false);
                if (SomeoneOpusPage.this.opusList == null || SomeoneOpusPage.this.opusList.size() <= 0) {
                    SomeoneOpusPage.this.mergeAdapter.setViewEnabled(SomeoneOpusPage.this.emptyContainer, true);
                    SomeoneOpusPage.this.refreshListView.clearText();
                }
            }
        }
    }

    /**
     * Fetches another user's profile, as seen by the signed-in uid, for the uid in params[0]. On
     * success the info becomes myInfo, the first page of their works is requested and the header
     * is filled; a null result leaves the page unchanged.
     */
    private class UserDataTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return this.requestUserInfo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.handleUserInfo((MyInfo) result);
        }

        protected MyInfo requestUserInfo(String... params) {
            return ReqData.fetchUserInfo(Configure.getUid(), params[0]);
        }

        protected void handleUserInfo(MyInfo info) {
            if (info != null) {
                SomeoneOpusPage.this.myInfo = info;
                new MyOpusDataTask().execute(new String[]{info.userInfo.userId, "0"});
                SomeoneOpusPage.this.headList.setInfo(info);
                super.onPostExecute(info);
            }
        }
    }

    /**
     * Header row of the merge adapter: avatar over a blurred cover, the upload progress strip
     * inflated from XML, and the list/grid mode buttons. Its public fields are driven by the outer
     * page and kept in step with friendHead.
     */
    public class HeadList extends LinearLayout {
        /**
         * Set through setOnCancelClick and setOnResendClick; called after a confirmed cancel or a
         * resend so the outer page can update friendHead.
         */
        OnSomethingClickListener cancelListener;
        OnSomethingClickListener resendListener;
        private MyInfo info;
        private LayoutInflater inflater;
        /**
         * Confirmation dialog from the cancel button; dismissDeleteDialog closes it after a
         * successful post.
         */
        private CustomGenericDialog deleteDialog;
        private RelativeLayout avatarLayout;
        private ImageView masterIcon;
        private ImageView coverBlur;
        private ImageView avatarImage;
        private TextView nicknameText;
        private LinearLayout avatarContainer;
        private LinearLayout headerRow;
        public TextView titleText;
        private TextView blankText;
        private Button spareButton;
        private ImageView spareIcon;
        private LinearLayout spareRow;
        private LinearLayout spareColumn;
        private ImageView thumbThree;
        private ImageView thumbTwo;
        private ImageView thumbOne;
        private ImageView videoPlayIcon;
        private ImageView reReleaseButton;
        private ImageView cancelButton;
        private TextView progressContent;
        private TextView progressState;
        public RelativeLayout progressLayout;
        public HorizontalProgressBar uploadProgress;
        private LinearLayout modeButtonsLayout;
        public ImageView listModeButton;
        public ImageView gridModeButton;
        /**
         * Post shown in the strip; set by setSendData and needed by setCompleteCount and both
         * buttons.
         */
        private PostOpusManagerV2.PostOpusInfo pendingPost;
        private PageDataInfo.FollowStateInfo followState;
        public ImageButton actionButton;

        /**
         * Only the one-argument constructor, the one buildLayout uses, also binds the resend and
         * cancel click handlers.
         */
        public HeadList(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            this.buildViews(context);
        }

        public HeadList(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.buildViews(context);
        }

        public HeadList(Context context) {
            super(context);
            this.buildViews(context);
            this.bindActions(context);
        }

        /**
         * Builds the header views and also creates the outer page's imageLoader, which setInfo
         * uses.
         */
        private void buildViews(Context context) {
            this.setBackgroundColor(-986896);
            this.setOrientation(LinearLayout.VERTICAL);
            this.inflater = LayoutInflater.from(context);
            SomeoneOpusPage.this.imageLoader = new DnImg();
            LinearLayout.LayoutParams avatarLayoutParams = new LinearLayout.LayoutParams(-1, Utils.scaleDp(450));
            this.avatarLayout = new RelativeLayout(context);
            this.avatarLayout.setLayoutParams(avatarLayoutParams);
            this.coverBlur = new ImageView(context);
            this.coverBlur.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.coverBlur.setBackgroundColor(-5658199);
            LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(-1, Utils.scaleDp(450));
            this.avatarLayout.addView(this.coverBlur, coverParams);
            this.avatarContainer = new LinearLayout(context);
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            this.avatarContainer.setOrientation(LinearLayout.VERTICAL);
            containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            containerParams.topMargin = Utils.scaleDp(121);
            this.avatarContainer.setLayoutParams(containerParams);
            RelativeLayout avatarFrame = new RelativeLayout(context);
            avatarFrame.setBackgroundResource(R.drawable.opus_list_avatar_bg);
            LinearLayout.LayoutParams avatarFrameParams = new LinearLayout.LayoutParams(Utils.scaleDp(190), Utils.scaleDp(190));
            avatarFrameParams.gravity = 17;
            this.avatarContainer.addView(avatarFrame, avatarFrameParams);
            this.avatarImage = new ImageView(context);
            this.avatarImage.setBackgroundResource(R.drawable.opus_list_avatar_border);
            this.avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.avatarImage.setPadding(Utils.scaleDp(2), Utils.scaleDp(2), Utils.scaleDp(2), Utils.scaleDp(2));
            RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(Utils.scaleDp(140), Utils.scaleDp(140));
            avatarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.avatarImage.setImageResource(R.drawable.avatar_icon_default_bg);
            avatarFrame.addView(this.avatarImage, avatarParams);
            this.masterIcon = new ImageView(context);
            this.masterIcon.setImageResource(R.drawable.master_round_icon);
            RelativeLayout.LayoutParams masterParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            masterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            masterParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            masterParams.bottomMargin = Utils.scaleDp(30);
            masterParams.rightMargin = Utils.scaleDp(30);
            this.masterIcon.setVisibility(View.GONE);
            avatarFrame.addView(this.masterIcon, masterParams);
            this.nicknameText = new TextView(context);
            LinearLayout.LayoutParams nicknameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            nicknameParams.topMargin = Utils.scaleDp(9);
            this.nicknameText.setTextColor(-1);
            this.nicknameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
            this.nicknameText.setText("   ");
            this.nicknameText.setGravity(Gravity.CENTER);
            nicknameParams.leftMargin = Utils.scaleDp(50);
            nicknameParams.rightMargin = Utils.scaleDp(50);
            nicknameParams.gravity = 17;
            this.avatarContainer.addView(this.nicknameText, nicknameParams);
            this.avatarLayout.addView(this.avatarContainer);
            this.addView(this.avatarLayout);
            View progressView = this.inflater.inflate(R.layout.opus_upload_progress_bar, null);
            LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            progressView.setBackgroundColor(-1);
            this.addView(progressView, progressParams);
            this.progressLayout = (RelativeLayout) progressView.findViewById(R.id.progress_layout_opus);
            this.progressContent = (TextView) progressView.findViewById(R.id.progress_content_opus);
            this.progressState = (TextView) progressView.findViewById(R.id.progress_state_opus);
            this.blankText = (TextView) progressView.findViewById(R.id.tv_blank_opus);
            this.blankText.setVisibility(View.GONE);
            this.thumbThree = (ImageView) progressView.findViewById(R.id.progress_imageview01_opus);
            this.thumbTwo = (ImageView) progressView.findViewById(R.id.progress_imageview02_opus);
            this.thumbOne = (ImageView) progressView.findViewById(R.id.progress_imageview03_opus);
            this.videoPlayIcon = (ImageView) progressView.findViewById(R.id.progress_video_play_icon);
            this.reReleaseButton = (ImageView) progressView.findViewById(R.id.progress_re_release_opus);
            this.cancelButton = (ImageView) progressView.findViewById(R.id.progress_cancel_opus);
            this.uploadProgress = (HorizontalProgressBar) progressView.findViewById(R.id.upload_progressbar_opus);
            this.uploadProgress.setArcColor(-6903600);
            // A non-zero theme colour replaces the default arc colour.
            if (Utils.getThemeColor() != 0) {
                this.uploadProgress.setArcColor(Utils.getThemeColor());
            }

            Utils.applyThemeFilter(context, this.reReleaseButton);
            RelativeLayout modeRow = new RelativeLayout(context);
            LinearLayout.LayoutParams modeRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.modeButtonsLayout = new LinearLayout(context);
            RelativeLayout.LayoutParams modeButtonsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            modeButtonsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.modeButtonsLayout.setBackgroundColor(-986896);
            this.modeButtonsLayout.setLayoutParams(modeButtonsParams);
            this.modeButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            modeRow.addView(this.modeButtonsLayout, modeButtonsParams);
            this.listModeButton = new ImageView(context);
            LinearLayout.LayoutParams listModeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.listModeButton.setImageResource(R.drawable.user_page_list_mode_btn_selected);
            Utils.applyThemeFilter(context, this.listModeButton);
            this.modeButtonsLayout.addView(this.listModeButton, listModeParams);
            this.gridModeButton = new ImageView(context);
            LinearLayout.LayoutParams gridModeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.gridModeButton.setImageResource(R.drawable.user_page_gird_mode_btn_normal);
            this.modeButtonsLayout.addView(this.gridModeButton, gridModeParams);
            this.addView(modeRow, modeRowParams);
        }

        public MyInfo getInfo() {
            return this.info;
        }

        /**
         * Null info is ignored, and the nickname is replaced only when non-empty. The avatar is
         * requested twice: a small copy cropped to a circle for the avatar, and a larger copy
         * blurred and set on both this header's cover and the page's coverImage, so the title bar
         * matches the header.
         */
        public void setInfo(MyInfo info) {
            if (info != null) {
                this.info = info;
                if (info.userInfo != null) {
                    if (!TextUtils.isEmpty(info.userInfo.nickName)) {
                        this.nicknameText.setText(info.userInfo.nickName);
                    }

                    // vipLevel 1 shows the master badge; any other value hides it.
                    if (this.info.userInfo.vipLevel == 1) {
                        this.masterIcon.setVisibility(View.VISIBLE);
                    } else {
                        this.masterIcon.setVisibility(View.GONE);
                    }

                    SomeoneOpusPage.this.imageLoader.load(info.userInfo.avatar, Utils.scaleDp(180), new DnImg.OnDnImgListener() {
                        @Override
                        public void onProgress(String url, int current, int total) {
                        }

                        @Override
                        public void onLoaded(String url, String path, Bitmap bitmap) {
                            if (bitmap != null) {
                                Bitmap circle = BitmapUtil.toCircle(bitmap);
                                HeadList.this.avatarImage.setImageBitmap(circle);
                            }
                        }
                    });
                    SomeoneOpusPage.this.imageLoader.load(info.userInfo.avatar, Utils.scaleDp(360), new DnImg.OnDnImgListener() {
                        @Override
                        public void onProgress(String url, int current, int total) {
                        }

                        @Override
                        public void onLoaded(String url, String path, Bitmap bitmap) {
                            if (bitmap != null) {
                                int width = bitmap.getWidth();
                                bitmap.getHeight();
                                float scale = 1.0F * Utils.getShortSide() / width;
                                Bitmap blurred = BitmapUtil.applyFakeGlassWithColor(bitmap, 25, 855638016);
                                HeadList.this.coverBlur.setImageBitmap(blurred);
                                SomeoneOpusPage.this.coverImage.setImageBitmap(blurred);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Remembers the post for resend and cancel, shows its tag when non-empty, sets the state
         * text for statuses 5 and 3, and loads up to three thumbnails decoded from the remoteUrl
         * of editImages.
         */
        public void setSendData(PostOpusManagerV2.PostOpusInfo post) {
            if (post != null) {
                this.pendingPost = post;
                if (TextUtils.isEmpty(post.tag)) {
                    this.progressContent.setVisibility(View.GONE);
                } else {
                    this.progressContent.setVisibility(View.VISIBLE);
                    this.progressContent.setText(post.tag);
                }

                if (post.status == 5) {
                    this.progressState.setText("正在发送");
                    this.progressState.setTextColor(-13421773);
                } else if (post.status == 3) {
                    this.reReleaseButton.setVisibility(View.VISIBLE);
                    this.progressState.setTextColor(-39322);
                    this.progressState.setText("发送失败");
                }

                // One image hides thumbTwo and thumbThree; two images hide only thumbThree.
                if (post.editImages.size() < 2) {
                    this.thumbTwo.setVisibility(View.GONE);
                    this.thumbThree.setVisibility(View.GONE);
                } else if (post.editImages.size() < 3) {
                    this.thumbThree.setVisibility(View.GONE);
                }

                for (int i = 0; i < post.editImages.size(); i++) {
                    if (i == 0) {
                        this.thumbOne.setImageBitmap(BitmapUtil.decodeScaledBitmap(post.editImages.get(0).remoteUrl, Utils.scaleDp(76)));
                    } else if (i == 1) {
                        this.thumbTwo.setImageBitmap(BitmapUtil.decodeScaledBitmap(post.editImages.get(1).remoteUrl, Utils.scaleDp(76)));
                    } else if (i == 2) {
                        this.thumbThree.setImageBitmap(BitmapUtil.decodeScaledBitmap(post.editImages.get(2).remoteUrl, Utils.scaleDp(76)));
                    }
                }

                if (this.pendingPost.postType == 2) {
                    this.videoPlayIcon.setVisibility(View.VISIBLE);
                } else {
                    this.videoPlayIcon.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Failure display: resend button shown and bar reset to zero.
         */
        public void showSendFailed() {
            this.reReleaseButton.setVisibility(View.VISIBLE);
            this.progressState.setText("发送失败");
            this.uploadProgress.setProgress(0.0F);
            this.progressState.setTextColor(-39322);
        }

        public void setResend() {
            this.reReleaseButton.setVisibility(View.GONE);
            this.progressState.setText("正在发送");
            this.progressState.setTextColor(-16777216);
        }

        public void dismissDeleteDialog() {
            if (this.deleteDialog != null) {
                this.deleteDialog.dismiss();
            }
        }

        /**
         * Does nothing until setSendData has stored a post. Example: done 3, total 5 sets the bar
         * to 3 of 5 and the text to 2/3; done 0, total 0 raises total to 3, giving a bar at 1 of 3
         * and text 0/1. The bar runs one step ahead of the shown count, and the shown total is two
         * less than the bar total.
         */
        public void setCompleteCount(int done, int total) {
            if (this.pendingPost != null) {
                if (done > 0) {
                    done--;
                }

                if (this.pendingPost.postType == 2) {
                    this.videoPlayIcon.setVisibility(View.VISIBLE);
                } else {
                    this.videoPlayIcon.setVisibility(View.GONE);
                }

                if (total < 3) {
                    total = 3;
                }

                this.uploadProgress.setProgress(done + 1, total);
                this.progressState.setText("正在发送   " + done + "/" + (total - 2));
            }
        }

        /**
         * Resend reposts the stored post through PostOpusManagerV2, resets the state text and
         * notifies resendListener. Cancel asks for confirmation; confirming cancels the post,
         * hides the strip and notifies cancelListener. Both buttons do nothing while no post is
         * stored.
         */
        private void bindActions(Context context) {
            this.reReleaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (HeadList.this.pendingPost != null) {
                        PostOpusManagerV2.getInstance().postOpus(HeadList.this.pendingPost);
                        HeadList.this.reReleaseButton.setVisibility(View.GONE);
                        SomeoneOpusPage.this.headList.progressState.setText("正在发送");
                        SomeoneOpusPage.this.headList.progressState.setTextColor(-16777216);
                        if (HeadList.this.resendListener != null) {
                            HeadList.this.resendListener.onItemClick(view);
                        }
                    }
                }
            });
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (HeadList.this.pendingPost != null) {
                        HeadList.this.deleteDialog = new CustomGenericDialog(HeadList.this.getContext());
                        HeadList.this.deleteDialog.setTitleAndMessage("", "确认删除");
                        HeadList.this.deleteDialog.setConfirmButton(HeadList.this.getContext().getString(R.string.ensure),
                                new View.OnClickListener() {
                            @Override
                            public void onClick(View confirmView) {
                                HeadList.this.pendingPost.cancelPublish();
                                HeadList.this.progressLayout.setVisibility(View.GONE);
                                HeadList.this.progressState.setText("正在发送");
                                HeadList.this.progressState.setTextColor(-16777216);
                                if (HeadList.this.cancelListener != null) {
                                    HeadList.this.cancelListener.onItemClick(confirmView);
                                }
                            }
                        });
                        HeadList.this.deleteDialog.setCancelButton(HeadList.this.getContext().getString(R.string.cancel),
                                (View.OnClickListener) null);
                        HeadList.this.deleteDialog.show();
                    }
                }
            });
        }

        /**
         * One listener per action; setting one replaces the previous.
         */
        public void setOnCancelClick(OnSomethingClickListener listener) {
            this.cancelListener = listener;
        }

        public void setOnResendClick(OnSomethingClickListener listener) {
            this.resendListener = listener;
        }
    }
}
