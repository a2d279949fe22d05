/*
 * Backs a list view of thread replies, one floor per row, where each row is a ThreadPostItem built
 * in code showing avatar, name, gender, time, smiley-parsed text, an image grid, like and comment
 * buttons and a nested comment list. getView reuses a convertView only when it is a
 * ThreadPostItem, then setData binds one ReplyListInfo taken by position from the shared
 * replyList. Like, unlike and delete requests run on new threads and post their results back
 * through the adapter's Handler, so the adapter must be constructed on the thread that should
 * apply those results. A successful delete mutates replyList, refreshes the adapter and tells the
 * static listener whether any replies remain. pauseImages, resumeImages and clearImages forward to
 * the image loader that all rows share.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CircleInfo.PostBaseInfo;
import com.velrivex.common.circle.CircleInfo.ReplayNoteInfo;
import com.velrivex.common.circle.CircleInfo.ReplyListInfo;
import com.velrivex.common.circle.CircleInfo.YONSuccessInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ThreadPostAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance shares one context and each construction overwrites it;
     * getView builds rows with it and setData builds its SmileyParser from it.
     */
    private static Context context;
    /**
     * Holds the caller's list reference as passed, so removals made after a delete also change the
     * caller's list.
     */
    public List<CircleInfo.ReplyListInfo> replyList;
    /**
     * One loader for all rows; loadAvatar queues every avatar request through it.
     */
    public ListViewImgLoader imgLoader = new ListViewImgLoader();
    /**
     * Created in the constructor and bound to that thread's looper; worker threads post network
     * results here.
     */
    private Handler handler = null;
    private String pendingId = null;
    /**
     * Popup anchor for the long-press menu; when it is null, showMoreMenu shows nothing.
     */
    private View anchorView;
    /**
     * Static, so one listener serves every adapter instance and each call to
     * setDeleteReplayListener replaces it.
     */
    private static DeleteReplayListener3 replyListener;
    /**
     * Shown while a delete request runs and dismissed when its result is posted back.
     */
    private ProgressDialog progressDialog;


    /**
     * Builds the loader settings, the Handler and the progress dialog once, so the constructor has
     * to run on the UI thread for the dialog and posted callbacks to work.
     */
    public ThreadPostAdapter(Context context, List<CircleInfo.ReplyListInfo> replyList, View anchorView) {
        this.context = context;
        this.replyList = replyList;
        // 1024 * 1024 is 1,048,576, passed as the loader's cache size in whatever unit the loader
        // uses.
        imgLoader.setCacheSize(1024 * 1024);
        imgLoader.setThreadCount(6);
        handler = new Handler();
        this.anchorView = anchorView;

        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        // The dialog can be cancelled by the user, but the delete thread keeps running and its
        // result is still handled.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("");
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position.
        return replyList != null ? replyList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this does no bounds check, so a position outside the list throws from
        // List.get.
        return replyList != null ? replyList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever a deletion removes an earlier entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView = convertView;
        // A recycled view of another type is discarded, because setData exists only on
        // ThreadPostItem.
        if (resultView == null || !(resultView instanceof ThreadPostItem)) {
            resultView = new ThreadPostItem(context);
        }

        // Binding goes straight to replyList, so getCount and this lookup must see the same list
        // contents.
        ReplyListInfo info = replyList.get(position);
        ((ThreadPostItem) resultView).setData(info, position);
        return resultView;
    }

    /**
     * Called after a successful delete with true when replyList still has entries and false when
     * it is empty or null.
     */
    public static interface DeleteReplayListener3 {
        public void onResult(boolean isExistComments);
    }

    public void setDeleteReplayListener(DeleteReplayListener3 listener) {
        replyListener = listener;
    }

    /**
     * Short aliases for the FrameLayout size constants; RelativeLayout and LinearLayout params use
     * the same values.
     */
    private static final int wrapContent = FrameLayout.LayoutParams.WRAP_CONTENT;
    private static final int matchParent = FrameLayout.LayoutParams.MATCH_PARENT;

    /**
     * Inner, non-static row class, so each row reaches the adapter's handler, image loader,
     * progress dialog and replyList directly.
     */
    public class ThreadPostItem extends LinearLayout {
        public ImageView avatarView;
        public TextView nameView;
        public ImageView genderView;
        public TextView timeView;
        public TextView contentView;
        public MultiImageView imageGrid;
        TextView praiseCountView;
        private ImageView praiseButton;


        private TextView gotoCommentView;
        private CommentListView commentListView;
        private LinearLayout commentContainer;
        private ImageView masterIcon;
        private View dividerLine;
        private ImageView commentButton;

        /**
         * Local like counter seeded by setData and changed at once on each tap, before the server
         * answers.
         */
        private int praiseCount;
        /**
         * The entry currently bound; click handlers and the delete and like requests read its ids.
         */
        private ReplyListInfo replyInfo;
        private AnimationSet animationSet;
        private CustomAnimationListener animationListener;
        private AnimationDrawable drawableAnimation;

        /**
         * Mirrors whether the current user likes this entry; the praise click reads it to choose
         * between like and unlike.
         */
        boolean liked = false;
        /**
         * Cleared when a like or unlike starts and set again when the result comes back.
         */
        boolean enabled = true;

        /**
         * Every constructor builds the same view tree through initViews.
         */
        public ThreadPostItem(Context context) {
            super(context);
            initViews(context);
        }

        public ThreadPostItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews(context);
        }

        public ThreadPostItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initViews(context);
        }

        /**
         * Builds the whole row in code; ids are assigned to views that RelativeLayout rules such
         * as BELOW and RIGHT_OF refer to, so the ids must be set before those rules are added.
         */
        private void initViews(Context context) {
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(matchParent, matchParent);
            RelativeLayout layoutContent = new RelativeLayout(context);
            layoutContent.setBackgroundColor(Color.WHITE);
            this.addView(layoutContent, mLayoutParams);
            // Any long press on the row body opens the more menu for the bound thread; returning
            // false reports the long press as not consumed.
            layoutContent.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showMoreMenu(replyInfo.threadId);
                    return false;
                }
            });

            //user container
            RelativeLayout.LayoutParams REWC_PARAMS = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            REWC_PARAMS.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            RelativeLayout userContainer = new RelativeLayout(context);
            // The content text is placed BELOW this id, so the header must keep it.
            userContainer.setId(R.id.circle_replay_topic_usercontainer);
            userContainer.setPadding(Utils.scaleWidthPx(28),
                    Utils.scaleWidthPx(50), Utils.scaleWidthPx(20), Utils.scaleWidthPx(20));
            layoutContent.addView(userContainer, REWC_PARAMS);

            RelativeLayout.LayoutParams mRLayoutParams = new RelativeLayout.LayoutParams(matchParent, wrapContent);
            LinearLayout userMessageLayout = new LinearLayout(context);
            userMessageLayout.setOrientation(LinearLayout.HORIZONTAL);
            userContainer.addView(userMessageLayout, mRLayoutParams);

            // The avatar frame is 70 scaled pixels and the avatar inside it 68, which leaves room
            // for the master badge overlaid at the bottom right.
            int w = Utils.scaleWidthPx(70);
            int h = Utils.scaleWidthPx(70);
            mLayoutParams = new LinearLayout.LayoutParams(w, h);

            FrameLayout avatarFrameLayout = new FrameLayout(context);
            userMessageLayout.addView(avatarFrameLayout, mLayoutParams);

            w = Utils.scaleWidthPx(68);
            h = Utils.scaleWidthPx(68);
            FrameLayout.LayoutParams mFLayoutParams = new FrameLayout.LayoutParams(w, h);
            avatarView = new ImageView(context);
            avatarView.setScaleType(ScaleType.CENTER_CROP);
            avatarFrameLayout.addView(avatarView, mFLayoutParams);
            // Avatar taps are routed to the shared actionListener, which tells the views apart by
            // identity.
            avatarView.setOnClickListener(actionListener);

            mFLayoutParams = new FrameLayout.LayoutParams(wrapContent, wrapContent);
            mFLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            masterIcon = new ImageView(context);
            masterIcon.setImageResource(R.drawable.master_round_icon);
            avatarFrameLayout.addView(masterIcon, mFLayoutParams);


            LinearLayout.LayoutParams mLLayoutParams = new LinearLayout.LayoutParams(matchParent, wrapContent);
            mLLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            RelativeLayout nameTimeLayout = new RelativeLayout(context);
            // Left padding separates the name column from the avatar.
            nameTimeLayout.setPadding(Utils.scaleWidthPx(18), 0, 0, 0);
            userMessageLayout.addView(nameTimeLayout, mLLayoutParams);


            RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(
                    wrapContent, wrapContent);
            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.name_size));
            nameView.setSingleLine(true);
            nameView.setEllipsize(TruncateAt.END);
            // Long nicknames are cut to one line with a trailing ellipsis at 350 scaled pixels.
            nameView.setMaxWidth(Utils.scaleWidthPx(350));
            nameView.setTextColor(Color.BLACK);
            nameView.getPaint().setFakeBoldText(true);
            // The gender icon sits RIGHT_OF this id and the time BELOW it.
            nameView.setId(R.id.thread_post_adapter_name);
            nameTimeLayout.addView(nameView, rlayoutParams);

            rlayoutParams = new RelativeLayout.LayoutParams(
                    wrapContent, wrapContent);
            rlayoutParams.leftMargin = Utils.scaleWidthPx(6);
            rlayoutParams.topMargin = Utils.scaleWidthPx(5);
            rlayoutParams.addRule(RelativeLayout.RIGHT_OF, nameView.getId());
            genderView = new ImageView(context);
            nameTimeLayout.addView(genderView, rlayoutParams);

            rlayoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
            rlayoutParams.addRule(RelativeLayout.BELOW, nameView.getId());
            rlayoutParams.topMargin = Utils.scaleWidthPx(6);
            timeView = new TextView(context);
            timeView.setTextColor(0xFF898989);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            nameTimeLayout.addView(timeView, rlayoutParams);

            //赞icon
            rlayoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
            // The comment and like controls are pinned to the right edge and centred vertically in
            // the name block.
            rlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            LinearLayout actionButtonLayout = new LinearLayout(context);
            actionButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
            actionButtonLayout.setGravity(Gravity.CENTER_VERTICAL);
            nameTimeLayout.addView(actionButtonLayout, rlayoutParams);

            w = Utils.scaleWidthPx(40);
            h = Utils.scaleWidthPx(40);
            mLLayoutParams = new LinearLayout.LayoutParams(w, h);
            // The 54-pixel gap keeps the comment button apart from the like button on its right.
            mLLayoutParams.rightMargin = Utils.scaleWidthPx(54);
            commentButton = new ImageView(context);
            commentButton.setImageResource(R.drawable.all_comment_icon_selector);
            commentButton.setOnClickListener(actionListener);
            actionButtonLayout.addView(commentButton, mLLayoutParams);

            w = Utils.scaleWidthPx(40);
            h = Utils.scaleWidthPx(40);
            mLLayoutParams = new LinearLayout.LayoutParams(w, h);
            mLLayoutParams.rightMargin = Utils.scaleWidthPx(6);
            praiseButton = new ImageView(context);
            praiseButton.setImageResource(R.drawable.zan_mini_dark_selector);
            praiseButton.setOnClickListener(actionListener);
            actionButtonLayout.addView(praiseButton, mLLayoutParams);

            // The like count sits last, just right of the like button, and is blank when the count
            // is zero or less.
            mLLayoutParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
            praiseCountView = new TextView(context);
            praiseCountView.setTextColor(0xFF666666);
            praiseCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            actionButtonLayout.addView(praiseCountView, mLLayoutParams);

            //content
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                    wrapContent, wrapContent);
            // The 115-pixel left margin lines the text up with the name column rather than the
            // avatar.
            rParams.setMargins(Utils.scaleWidthPx(115), 0, Utils.scaleWidthPx(30), Utils.scaleWidthPx(0));
            rParams.addRule(RelativeLayout.BELOW, userContainer.getId());
            rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            contentView = new TextView(context);

            contentView.setTextColor(0xFF515151);
            // The image grid is placed BELOW this id, even when the text view is GONE.
            contentView.setId(R.id.circle_replay_topic_tv_content);
            contentView.setLineSpacing(Utils.scaleWidthPx(10), 1.0f);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            layoutContent.addView(contentView, rParams);

            //image
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, contentView.getId());
            // The bottom margin of 6 is in raw pixels, unlike the scaled margins on the other
            // sides.
            lp.setMargins(Utils.scaleWidthPx(116), Utils.scaleWidthPx(22), Utils.scaleWidthPx(20), 6);
            imageGrid = new MultiImageView(getContext());
            imageGrid.setId(R.id.circle_replay_topic_webview);
            layoutContent.addView(imageGrid, lp);

            //divider line
            RelativeLayout.LayoutParams rrlParams = new RelativeLayout.LayoutParams(matchParent, Utils.scaleWidthPx(1));
            // The divider uses the same left inset as the content and is one scaled pixel high.
            rrlParams.leftMargin = Utils.scaleWidthPx(115);
            rrlParams.rightMargin = Utils.scaleWidthPx(28);
            rrlParams.topMargin = Utils.scaleWidthPx(34);
            rrlParams.bottomMargin = Utils.scaleWidthPx(22);
            rrlParams.addRule(RelativeLayout.BELOW, imageGrid.getId());

            dividerLine = new View(context);
            dividerLine.setId(R.id.circle_replay_topic_line);
            dividerLine.setBackgroundColor(0xFFefefef);
            // Starts INVISIBLE rather than GONE, so it keeps its space; updateLineVisibility shows
            // it when the reply count is positive.
            dividerLine.setVisibility(View.INVISIBLE);
            layoutContent.addView(dividerLine, rrlParams);

            //评论:全部评论,点击查看全部评论,评论列表
            RelativeLayout.LayoutParams commentlp = new RelativeLayout.LayoutParams(matchParent, wrapContent);
            // The comment block hangs below the divider, so it keeps its position whether or not
            // the line is drawn.
            commentlp.addRule(RelativeLayout.BELOW, dividerLine.getId());
            commentlp.leftMargin = Utils.scaleDp(95);

            //添加评论view
            commentContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.thread_main_detailinfo_comment_layout, null);
            // Gives the inflated container an id inside this row's RelativeLayout.
            commentContainer.setId(R.id.circle_thread_detail_info_item_comment);
            layoutContent.addView(commentContainer, commentlp);

            // Both views come from the inflated layout, so that layout must contain goto_comment
            // and commentList with these types.
            gotoCommentView = (TextView) commentContainer.findViewById(R.id.goto_comment);
            commentListView = (CommentListView) commentContainer.findViewById(R.id.commentList);
            // Reply text colour and the 50-pixel used margin are handed to CommentListView, whose
            // layout rules are its own.
            commentListView.setReplyTextColor(context.getResources().getColor(R.color.comment_replay_text));
            commentListView.setUsedMargin(Utils.scaleWidthPx(50));

            // Tapping a nested comment runs a permission check and then opens that comment's reply
            // page.
            commentListView.setOnItemClickListener(new CommentListView.OnItemClickListener() {
                @Override
                public void onItemClick(ReplayNoteInfo replayNoteInfo) {
                    if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点评论)) {
                        openReplyDetail(replayNoteInfo);
                    }
                }
            });

            // The goto-comment view shares the listener with the comment button and both open the
            // same page.
            gotoCommentView.setOnClickListener(actionListener);
        }

        /**
         * Hides the keyboard, then builds a bottom popup: the copy entry is always added, delete
         * only when the entry's canDelete is 1, and report only when the entry's author differs
         * from the current user id.
         */
        private void showMoreMenu(final String id) {
            // CommunityLayout.appContext is cast to Activity here, so it must be an Activity when
            // the menu opens.
            Utils.hideKeyboard((Activity) CommunityLayout.appContext);
            if (anchorView != null && UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_举报内容)) {
                final BottomPopuWindow bottomPopu = new BottomPopuWindow(getContext());

                bottomPopu.addButton("", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomPopu.dismiss();
                        // Copies the displayed text, which is the smiley-parsed form, and copies
                        // nothing when the text view is empty.
                        ClipboardManager cManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        if (!TextUtils.isEmpty(contentView.getText())) {
                            cManager.setText(contentView.getText());
                        }
                    }
                });

                if (replyInfo.canDelete == 1) {
                    bottomPopu.addButton("", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomPopu.dismiss();
                            // Asks for confirmation before deleting; only the dialog's confirm
                            // callback starts deleteThread.
                            DialogUtils.showManageMemberDialog(getContext(), "", "确定要删除该帖子吗？",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            deleteThread(id);
                                        }
                                    });
                        }
                    });
                }
                if (!replyInfo.userId.equals(Configure.getUid())) {
                    bottomPopu.addButton("", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bottomPopu.dismiss();
                            if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_举报内容)) {
                                // The report page is given the thread id and the type
                                // "thread_complain".
                                CirclePageModel.openReportPage(id, "thread_complain", getContext());
                            }
                        }
                    });
                }

                // The popup is shown against the adapter's anchor view, not against this row.
                bottomPopu.show(anchorView);
            }
        }

        /**
         * Shows the progress dialog on the calling thread, then sends the delete request on a new
         * thread with thread id, user id and access token.
         */
        private void deleteThread(final String id) {
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    JSONObject params = new JSONObject();
                    try {
                        params.put("thread_id", id);
                        params.put("user_id", Configure.getUid());
                        params.put("access_token", Configure.getToken());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final YONSuccessInfo info = ServiceUtils.deleteNote(params);
                    // The result is posted to the Handler, so the dialog is dismissed and the list
                    // is changed on the Handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            onDeleteResult(info, id);
                        }
                    });
                }
            }).start();
        }

        /**
         * Code 0 shows a success tip and removes the entry; any other code shows the server's msg;
         * a null result, such as a failed request, shows a generic tip.
         */
        private void onDeleteResult(YONSuccessInfo info, final String id) {
            if (info != null) {
                if (info.code == 0) {
                    DialogUtils.showTips(getContext(), "", 0, 1);
                    removeReplyById(id);
                } else {
                    DialogUtils.showTips(getContext(), info.msg, 0, 0);
                }
            } else {
                String tips = "";
                DialogUtils.showTips(getContext(), tips, 0, 0);
            }
        }

        /**
         * Walks replyList and removes an entry whenever its threadId equals the deleted id, then
         * refreshes the adapter and reports to the static listener.
         */
        private void removeReplyById(String id) {
            for (int i = 0; i < replyList.size(); i++) {
                ReplyListInfo mInfo = replyList.get(i);
                if (mInfo.threadId.equals(id)) {
                    replyList.remove(i);
                }
            }
            // Without this notify, the list view would keep showing rows for entries that were
            // removed.
            ThreadPostAdapter.this.notifyDataSetChanged();
            // true means replies remain, false means the list is now empty or null.
            if (replyList != null && replyList.size() > 0) {
                if (replyListener != null) {
                    replyListener.onResult(true);
                }
            } else {
                if (replyListener != null) {
                    replyListener.onResult(false);
                }
            }
        }

        /**
         * One listener for the comment button, goto-comment view, avatar and like button; it tells
         * them apart by view identity.
         */
        private OnClickListener actionListener = new OnClickListener() {
            public void onClick(View view) {
                // Records a statistics event, hides the keyboard and, if permitted, opens page
                // 1280113 with a PostBaseInfo carrying this entry's threadId and postId via
                // setPostInfo.
                if (view == gotoCommentView || view == commentButton) {
                    CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_点击查看全部评论);
                    Utils.hideKeyboardContext(CommunityLayout.appContext);
                    if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点评论)) {
                        IPage mPage = PageLoader.createPage(1280113, getContext());
                        PostBaseInfo post = new PostBaseInfo();
                        post.threadId = replyInfo.threadId;
                        post.postId = replyInfo.postId;
                        mPage.callMethod("setPostInfo", post);
                        CommunityLayout.instance.openPage(mPage, true);
                    }
                } else if (view == avatarView) {
                    if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点头像)) {
                        if (replyInfo != null) {
                            CircleShenCeStat.trackEventRes(R.string.帖子_帖子详情页面_点击评论用户头像_昵称);
                            openUserPage(replyInfo.userId);
                        }
                    }
                } else if (view == praiseButton) {
                    // Like path: the count and icon change at once through updatePraise(true), and
                    // onPraiseResult undoes that if the request fails.
                    if (liked == false) {  //点赞
                        if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点赞)) {
                            enabled = false;
                            updatePraise(true);
                            likeThread(replyInfo.threadId);

                            // Scales from 1.0 to 1.2 around the centre over 300 ms, repeats once
                            // in reverse, so the button grows and shrinks over 600 ms in all.
                            ScaleAnimation animationIn = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            animationIn.setDuration(300);
                            animationIn.setRepeatCount(1);
                            animationIn.setRepeatMode(Animation.REVERSE);
                            animationIn.setInterpolator(new LinearInterpolator());
                            praiseButton.startAnimation(animationIn);
                        }
                    } else {
                        // Unlike path: the same order in reverse, with an immediate decrement that
                        // onPraiseResult undoes on failure.
                        if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点赞)) {
                            enabled = false;
                            updatePraise(false);
                            unlikeThread(replyInfo.threadId);

                            ScaleAnimation animationIn = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            animationIn.setDuration(300);
                            animationIn.setRepeatCount(1);
                            animationIn.setRepeatMode(Animation.REVERSE);
                            animationIn.setInterpolator(new LinearInterpolator());
                            praiseButton.startAnimation(animationIn);
                        }
                    }
                }
            }
        };


        /**
         * Only the reply count decides the divider: visible when positive, INVISIBLE otherwise so
         * the layout below does not move.
         */
        private void updateLineVisibility(int likeCount, int replayCount) {
            if (replayCount > 0) {
                dividerLine.setVisibility(View.VISIBLE);
            } else {
                dividerLine.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Binds one entry; returns at once when info is null or is the same object already bound,
         * so rebinding that object keeps the row's current views, including any like change made
         * on it.
         */
        public void setData(ReplyListInfo info, int position) {
            if (info == null || replyInfo == info) {
                Log.i("", "info == listInfo return");
                return;
            }
            replyInfo = info;
            loadAvatar(avatarView, info.avatarUrl);
            nameView.setText(info.nickname);

            // Text is hidden unless the content is non-empty after trimming; the SmileyParser
            // output is shown with 32 passed as its size argument.
            contentView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(info.content) && !TextUtils.isEmpty(info.content.trim())) {
                contentView.setVisibility(View.VISIBLE);
                SmileyParser parser = new SmileyParser(context);
                contentView.setText(parser.parse(info.content, 32));
            }

            // Only isLiked == 1 counts as liked; any other value shows the unliked icon.
            if (info.isLiked == 1) {
                liked = true;
                praiseButton.setImageResource(R.drawable.zan_mini_icon);
            } else {
                liked = false;
                praiseButton.setImageResource(R.drawable.zan_mini_dark_selector);
            }

            //赞
            praiseCount = TextUtils.isEmpty(info.likeCount) ? 0 :
                    Integer.parseInt(info.likeCount.trim());
            // praiseCount is parsed from likeCount after trimming, with an empty value as 0; a
            // value of " 12 " gives 12, while zero or less leaves the label blank.
            if (praiseCount > 0) {
                praiseCountView.setText(praiseCount + "");
            } else {
                praiseCountView.setText("");
            }


            // The reply count is parsed with Integer.parseInt, so it must be an integer string;
            // the label text is set only when it is positive.
            if (Integer.parseInt(info.replyCount) > 0) {
                gotoCommentView.setText(info.replyCount + "" + "");
            }

            //是否显示底部横线
            updateLineVisibility(praiseCount, Integer.parseInt(info.replyCount));

            if (info.sex.equals("")) {
                genderView.setImageResource(R.drawable.user_male_icon);
            } else {
                genderView.setImageResource(R.drawable.user_female_icon);
            }

            // Time is shown exactly as it arrives, with no formatting here.
            timeView.setText(info.time);

            //comment
            commentContainer.setVisibility(View.GONE);
            // Both comment views are hidden first and shown again only when the entry has
            // comments, so a reused row drops the last entry's comments.
            commentListView.setVisibility(View.GONE);

            if (info.comments != null && info.comments.size() > 0) {
                commentContainer.setVisibility(View.VISIBLE);
                commentListView.setVisibility(View.VISIBLE);
                commentListView.setDatas(info.comments);
            }

            //comment more detail
            if (info.hasMoreComments == 1) {
                // The goto-comment view shows only when hasMoreComments is 1.
                gotoCommentView.setVisibility(View.VISIBLE);
            } else {
                gotoCommentView.setVisibility(View.GONE);
            }

            // Only 0 and 1 are handled; any other value leaves the badge as the row's last binding
            // set it.
            if (info.isMaster == 0) {
                masterIcon.setVisibility(View.INVISIBLE);
            } else if (info.isMaster == 1) {
                masterIcon.setVisibility(View.VISIBLE);
            }

            //image grid
            imageGrid.removeAllViews();
            // The grid is cleared and hidden before rebinding, so a reused row never shows the
            // last entry's images.
            imageGrid.setVisibility(View.GONE);
            if (info.images != null && info.images.size() > 0) {
                imageGrid.setVisibility(View.VISIBLE);
                List<String> imgUrlList = new ArrayList<String>();

                // When singleImageFlag is "1" and singleImage exists, only that URL is shown,
                // sized by its own dimensions when both are positive; an 800 by 600 image gives
                // setSingleImgSize(800, 600).
                if ("1".equals(info.singleImageFlag) && info.singleImage != null) {
                    imgUrlList.add(info.singleImage.url);
                    if (info.singleImage.width > 0 && info.singleImage.height > 0) {
                        imageGrid.setSingleImgSize(info.singleImage.width, info.singleImage.height);
                    } else {
                        // -2 for both sizes, the value of LayoutParams.WRAP_CONTENT, is used when
                        // the single image has no usable dimensions.
                        imageGrid.setSingleImgSize(-2, -2);
                    }
                } else {
                    // Otherwise every image URL is added in list order, with the same -2 size
                    // passed.
                    imageGrid.setSingleImgSize(-2, -2);
                    for (int i = 0; i < info.images.size(); i++) {
                        imgUrlList.add(info.images.get(i).url);
                    }
                }
                imageGrid.setList(imgUrlList);

                // The tap handler captures this bind's URL list, so the image browser opens on the
                // URLs shown and the tapped position.
                imageGrid.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                    @Override
                    public void onItemClick(MultiImageView multiImageView, ImageView v, int position) {
                        Utils.hideKeyboardContext(CommunityLayout.appContext);
                        ImageBrowserNoTitle.show(getContext(), imgUrlList.toArray(new String[0]), position);
                    }
                });
            }
        }

        /**
         * Clears the old bitmap and sets the placeholder background first, so a reused row does
         * not show the last avatar while loading.
         */
        private void loadAvatar(final ImageView imageView, final String url) {
            imageView.setImageBitmap(null);
            imageView.setBackgroundResource(R.drawable.notice_user_img_bg);
            if (!TextUtils.isEmpty(url)) {
                int w = Utils.scaleWidthPx(200);
                // The request is keyed by the ImageView's hashCode, so each row's view has one key
                // in the loader across rebinds.
                int id = imageView.hashCode();
                // Requests a 200-scaled-pixel version of the image through the shared loader;
                // onProgress is ignored.
                imgLoader.loadImage(id, url, w, new DnImg.OnDnImgListener() {
                    @Override
                    public void onProgress(String src, int p, int max) {
                    }

                    @Override
                    public void onLoaded(String src, String path, Bitmap bitmap) {
                        // A bitmap is applied only if it belongs to the URL asked for in this
                        // call; BitmapUtil.toCircle crops it round before display.
                        if (bitmap != null && src.equals(url)) {

                            Bitmap avatar = BitmapUtil.toCircle(bitmap);
                            imageView.setImageBitmap(avatar);
                        }
                    }
                });
            } else {
                // With no URL, the row keeps only the placeholder background.
                imageView.setBackgroundResource(R.drawable.notice_user_img_bg);
            }
        }


        /*
           * 内容点赞
           */
        private void likeThread(final String id) {
            // Sends only the thread id on a new thread and posts the result to the Handler, where
            // onPraiseResult handles it as a like.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("thread_id", id); //帖子id
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final YONSuccessInfo info = ServiceUtils.likeThread(params);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPraiseResult(info, true);
                        }
                    });
                }
            }).start();
        }

        /*
         * 帖子取消赞
         */
        private void unlikeThread(final String id) {
            // Same flow as likeThread, calling unlikeThread on the service and reporting the
            // result as an unlike.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("thread_id", id); //帖子id
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final YONSuccessInfo info = ServiceUtils.unlikeThread(params);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPraiseResult(info, false);
                        }
                    });
                }
            }).start();
        }

      /*
             * 帖子点赞结果
             */

        private void onPraiseResult(final YONSuccessInfo info, boolean isLike) {
            // On code 0 the new state is written back into replyInfo, so a later setData with this
            // entry shows the same like state and count.
            enabled = true;
            if (info != null) {
                if (info.code == 0) {
                    replyInfo.isLiked = isLike ? 1 : 0;
                    replyInfo.likeCount = String.valueOf(praiseCount);
                    return;
                } else {
                    DialogUtils.showTips(getContext(), info.msg, 0, 0);
                }
            } else {
                String tips = isLike?"":"";
                DialogUtils.showTips(getContext(), tips, 0, 0);
            }

            // On failure the optimistic change is undone: with 5 likes, a like shows 6, and the
            // failed result calls updatePraise(false) to return to 5 and unliked.
            updatePraise(!isLike);
        }

        /**
         * Changes praiseCount by one, updates the label and icon, and flips liked on every call
         * whatever the argument; a count that falls to 0 or below leaves the label blank, so 1
         * becomes empty on unlike.
         */
        public void updatePraise(boolean isLike) {
            if (isLike) {
                praiseCount++;
                praiseCountView.setText(praiseCount + "");
                praiseButton.setImageResource(R.drawable.zan_mini_icon);
            } else {
                praiseCount--;
                if (praiseCount > 0) {
                    praiseCountView.setText(praiseCount + "");
                } else {
                    praiseCountView.setText("");
                }
                praiseButton.setImageResource(R.drawable.zan_mini_dark_selector);
            }
            liked = !liked;
        }

        /**
         * Hides the keyboard and, if permitted, opens page 1280175 with the user id passed through
         * setData.
         */
        private void openUserPage(String uid) {
            Utils.hideKeyboardContext(CommunityLayout.appContext);
            if (ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点头像)) {
                IPage lPage = PageLoader.createPage(1280175, getContext());
                lPage.callMethod("setData", uid);
                CommunityLayout.instance.openPage(lPage, 1);
            }
        }

        /**
         * Ignores a null comment; otherwise opens page 1280113 through setPara with this row's
         * thread id, the tapped comment's reply id, user id and nickname, and reply type "0".
         */
        private void openReplyDetail(ReplayNoteInfo replayNoteInfo) {
            if (replayNoteInfo != null) {
                PostBaseInfo info = new PostBaseInfo();
                info.threadId = replyInfo.threadId;
                info.replyId = replayNoteInfo.replyId;
                info.replyType = "0";
                info.replyUserId = replayNoteInfo.userId;
                info.nickname = replayNoteInfo.nickname;
                IPage mPage = PageLoader.createPage(1280113, getContext());
                mPage.callMethod("setPara", info);
                CommunityLayout.instance.openPage(mPage, true);
            }
        }
    }

    /**
     * Forwards to the shared loader; imgLoader is set at declaration but is public, hence the null
     * check.
     */
    public void pauseImages() {
        if (imgLoader != null) {
            imgLoader.pause();
        }
    }

    /**
     * Lets the shared loader continue after pauseImages.
     */
    public void resumeImages() {
        if (imgLoader != null) {
            imgLoader.resume();
        }
    }

    /**
     * Closes the shared loader; every row of this adapter loads avatars through it.
     */
    public void clearImages() {
        if (imgLoader != null) {
            imgLoader.close();
        }
    }

}
