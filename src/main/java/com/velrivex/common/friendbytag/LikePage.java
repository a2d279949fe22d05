/*
 * Shows a popup for two users who like each other, with both avatars and buttons to start a chat,
 * follow or unfollow, or dismiss. Each constructor inflates the layout in loadPids, which creates
 * updateHandler, so setdata can run afterwards and post message 291; the handler then loads the
 * avatars and styles the follow button from cared. Follow toggling runs on a worker thread, then
 * CheckFollowStateTask restyles the button. Back, cancel and onBack share exitPending, so the exit
 * slide starts once and its end hides the popup through CommunityLayout. onClose recycles the
 * supplied bitmap and releases the image loader.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import org.json.JSONObject;

/**
 * 互相喜欢弹窗
 */
public class LikePage extends BasePage {
    /**
     * Created inside loadPids on the constructing thread's looper, so setdata can only post to it
     * after construction, and the UI update runs on that thread.
     */
    Handler updateHandler;

    RelativeLayout backLayout;

    LinearLayout cancelLayout;
    LinearLayout chatLayout;
    LinearLayout careLayout;

    ImageView mypicView;
    ImageView otherPicView;
    TextView startChatText;
    TextView careText;
    RelativeLayout likeBgkLayout;//弹框背景布局

    /**
     * True when the current user follows the other user. setdata seeds it, the follow thread flips
     * it only after a successful request, and both the handler and CheckFollowStateTask read it to
     * pick the button style.
     */
    boolean cared = false;
    /**
     * Read once from Configure when the page is built.
     */
    String myUserId = Configure.getUid();
    String otherUserId;
    /**
     * Stays true until the first dismissal request. Clearing it after the exit slide starts stops
     * repeated taps from restarting the animation and calling hidePopup more than once.
     */
    boolean exitPending = true;

    String otherNickname;
    String otherPicUrl;

    /**
     * Owned by the page once passed in, because onClose recycles it, so the caller must not draw
     * it after the page closes.
     */
    Bitmap avatarBitmap;

    Context context;

    /**
     * Configured in loadPids and released in onClose.
     */
    private ListViewImgLoader imgLoader = new ListViewImgLoader();

    public LikePage(Context context) {
        super(context);
        this.context = context;

        loadPids(context);
    }

    public LikePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        loadPids(context);
    }

    public LikePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        loadPids(context);
    }

    /**
     * Stores the other user's details, then sends message 291 so the avatar loading and button
     * styling run in updateHandler instead of on the caller's thread.
     */
    public void setdata(boolean cared, String otherUserId, String otherPicUrl, Bitmap avatarBitmap, String otherNickname) {
        this.cared = cared;
        this.otherUserId = otherUserId;
        this.otherPicUrl = otherPicUrl;
        this.avatarBitmap = avatarBitmap;
        this.otherNickname = otherNickname;
        updateHandler.sendEmptyMessage(291);
    }

    /**
     * Builds the view tree and wires every control. It must finish before setdata because it
     * creates updateHandler.
     */
    void loadPids(Context context) {
        RelativeLayout linearLayout1 = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.like, null);
        this.addView(linearLayout1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // 1024 * 1024 gives a memory cache size of 1,048,576, shared by the two avatar loads.
        imgLoader.setMemoryCacheSize(1024 * 1024);
        imgLoader.setThreadCount(2);

        mypicView = (ImageView) linearLayout1.findViewById(R.id.mypic);
        RelativeLayout.LayoutParams par1 = (RelativeLayout.LayoutParams) mypicView.getLayoutParams();
        // Places the avatars side by side: the own picture at left margin 106 and the other at
        // 338, both passed through Utils.getRealPixel.
        par1.leftMargin = Utils.getRealPixel(106);
        mypicView.setLayoutParams(par1);

        otherPicView = (ImageView) linearLayout1.findViewById(R.id.otherpic);
        RelativeLayout.LayoutParams par2 = (RelativeLayout.LayoutParams) otherPicView.getLayoutParams();
        par2.leftMargin = Utils.getRealPixel(338);
        otherPicView.setLayoutParams(par2);

        likeBgkLayout = (RelativeLayout) linearLayout1.findViewById(R.id.like_bgk_layout);
        cancelLayout = (LinearLayout) linearLayout1.findViewById(R.id.like_cancel);
        startChatText = (TextView) linearLayout1.findViewById(R.id.start_chat);
        careText = (TextView) linearLayout1.findViewById(R.id.like_care);

        chatLayout = (LinearLayout) linearLayout1.findViewById(R.id.three);
        careLayout = (LinearLayout) linearLayout1.findViewById(R.id.four);
        Mylistener listener = new Mylistener();
        chatLayout.setOnClickListener(listener);
        careLayout.setOnClickListener(listener);

        // Looked up on the page itself, which works because the inflated layout was already added
        // as a child.
        backLayout = (RelativeLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(listener);
        cancelLayout.setOnClickListener(listener);

        // Handles only message 291. A followed state gets the grey text and the cared icon;
        // otherwise the selector colour and the add icon are used. Each drawable gets bounds set
        // because setCompoundDrawables draws nothing without them.
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    if (avatarBitmap != null) {
                    }
                    refreshAvatars();
                    if (cared) {
                        careText.setText("取消关注");
                        careText.setTextColor(0xff666666);
                        Drawable drawableLeft = context.getResources().getDrawable(R.drawable.cupid_cared_icon);
                        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                        careText.setCompoundDrawables(drawableLeft, null, null, null);
                    } else {
                        careText.setText("加关注");
                        careText.setTextColor(getResources().getColor(R.color.cupid_start_chat_txt_selector));
                        Drawable drawableLeft = context.getResources().getDrawable(R.drawable.near_more_add_img_selector);
                        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                        careText.setCompoundDrawables(drawableLeft, null, null, null);
                    }
                }
            }
        };

        // The enter slide starts as soon as the page is built, before any data arrives.
        playEnterAnimation();
    }

    /**
     * Slides the dialog background from one full own height below (fromY 1 relative to self) up to
     * its place over 500 ms. No fill-after, so the view ends at its layout position.
     */
    private void playEnterAnimation() {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        anim.setDuration(500);
        anim.setFillAfter(false);
        likeBgkLayout.startAnimation(anim);
    }

    /**
     * Mirror of the enter slide, moving down by one own height over 500 ms. Only when it ends is
     * the popup removed through CommunityLayout.hidePopup.
     */
    private void playExitAnimation() {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        anim.setDuration(500);
        anim.setFillAfter(false);
        likeBgkLayout.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                CommunityLayout.instance.hidePopup(LikePage.this);
            }
        });
    }

    /**
     * Shared click handler that branches on the clicked view's id.
     */
    class Mylistener implements OnClickListener {
        @Override
        public void onClick(View v) {
            LikePage page = LikePage.this;
            int id = v.getId();
            if (id == R.id.back) {
                if (exitPending) {
                    playExitAnimation();
                    exitPending = false;
                }
            } else if (id == R.id.three) { // 开始聊天
                TongJi.trackEventById(R.integer.遇见_丘比特页_互相喜欢弹框_开始聊天);
                // The chat branch hides this popup at once, with no exit slide. It then builds the
                // page by its loader id and passes four values through setUserId: the other id,
                // the own id, the other nickname, and the own nickname, which falls back to a
                // placeholder when empty.
                CommunityLayout.instance.hidePopup(page);
                IPage p = PageLoader.createPage(1280127, context);
                String userId = Configure.getUid();
                String senderNick = Configure.getNick();
                // An empty or null own nickname is replaced so the chat page always gets a
                // non-empty sender name.
                if (TextUtils.isEmpty(senderNick)) {
                    senderNick = "本机昵称";
                }
                p.callMethod("setUserId", otherUserId, userId, otherNickname, senderNick);
                CommunityLayout.instance.showPopupAnimated(p, true);
            } else if (id == R.id.four) {
                TongJi.trackEventById(R.integer.遇见_丘比特页_互相喜欢弹框_加关注);
                // 加关注 / 取消关注
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Network calls run off the UI thread. Locking on the page makes two quick
                        // taps run one after another, so the second tap sees cared as the first
                        // one left it.
                        synchronized (LikePage.this) {
                        if (cared) {
                            boolean success = unfollowUser(myUserId, otherUserId);
                            // On a failed request cared keeps its old value and no refresh task
                            // starts, so the button keeps its current style.
                            if (success) {
                                cared = false;
                                new CheckFollowStateTask(careText).execute(new String[]{myUserId, otherUserId});
                            }
                        } else {
                            boolean success = followUser(myUserId, otherUserId);
                            if (success) {
                                cared = true;
                                new CheckFollowStateTask(careText).execute(new String[]{myUserId, otherUserId});
                            }
                        }
                        }
                    }
                }).start();
            } else if (id == R.id.like_cancel) { // 继续看看
                TongJi.trackEventById(R.integer.遇见_丘比特页_互相喜欢弹框_继续看看);
                if (exitPending) {
                    playExitAnimation();
                    exitPending = false;
                }
            }
        }
    }

    /**
     * Gets [myUserId, otherUserId] from execute. Because that String[] becomes the varargs array
     * itself, the cast in doInBackground holds.
     */
    class CheckFollowStateTask extends AsyncTask {
        private View targetView;

        public CheckFollowStateTask(View view) {
            targetView = view;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String[] ids = (String[]) params;
            return fetchFollowState(ids);
        }

        @Override
        protected void onPostExecute(Object result) {
            PageDataInfo.FollowStateInfo info = (PageDataInfo.FollowStateInfo) result;
            updateFollowState(info);
        }

        /**
         * Only params[1], the other user's id, is sent, as f_user_id. If put throws, the exception
         * is logged and the request is still made with the JSON built so far.
         */
        protected PageDataInfo.FollowStateInfo fetchFollowState(String... params) {
            JSONObject para = new JSONObject();
            try {
                para.put("f_user_id", params[1]);
            } catch (Exception e) {
                Log.i("abc", "Exception:" + e);
                e.printStackTrace();
            }
            return ServiceUtils.getFollowState(para);
        }

        /**
         * A null result leaves the button unchanged. Otherwise the label comes from info, and the
         * colour and icon come from cared as set by the follow thread.
         */
        protected void updateFollowState(PageDataInfo.FollowStateInfo info) {
            if (info != null) {
                ((TextView) targetView).setText(info.nickName);
                if (cared) {
                    ((TextView) targetView).setTextColor(0xff666666);
                    Drawable drawableLeft = context.getResources().getDrawable(R.drawable.cupid_cared_icon);
                    drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                    ((TextView) targetView).setCompoundDrawables(drawableLeft, null, null, null);
                } else {
                    ((TextView) targetView).setTextColor(getResources().getColor(R.color.cupid_start_chat_txt_selector));
                    Drawable drawableLeft = context.getResources().getDrawable(R.drawable.cupid_add_care_img_selector);
                    drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                    ((TextView) targetView).setCompoundDrawables(drawableLeft, null, null, null);
                }
                super.onPostExecute(info);
            }
        }
    }

    /**
     * Returns true only for a non-null response with errorCode 0. A null response counts as
     * failure, so the caller leaves cared unchanged.
     */
    private boolean followUser(String fromUserId, String toUserId) {
        PageDataInfo.ResultMessage resultMessage = ReqData.followUser(myUserId, toUserId);
        if (resultMessage != null && resultMessage.errorCode == 0) {
            return true;
        }
        return false;
    }

    /**
     * Same success rule as followUser: only a non-null response with errorCode 0 counts.
     */
    private boolean unfollowUser(String fromUserId, String toUserId) {
        PageDataInfo.ResultMessage resultMessage = ReqData.unfollowUser(myUserId, toUserId);
        if (resultMessage != null && resultMessage.errorCode == 0) {
            return true;
        }
        return false;
    }

    /**
     * Each avatar uses its URL when it is non-empty. Otherwise it falls back to the default
     * drawable cropped to a circle, so a missing URL still shows a round placeholder.
     */
    private void refreshAvatars() {
        if (Configure.getIcon() != null && Configure.getIcon().length() > 0) {
            setimagedata(Configure.getIcon(), mypicView, true);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_icon_default_bg);
            bitmap = BitmapUtil.toCircle(bitmap);
            mypicView.setImageBitmap(bitmap);
        }

        if (otherPicUrl != null && otherPicUrl.length() > 0) {
            setimagedata(otherPicUrl, otherPicView, true);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_icon_default_bg);
            bitmap = BitmapUtil.toCircle(bitmap);
            otherPicView.setImageBitmap(bitmap);
        }
    }

    /**
     * A null URL leaves the view unchanged. Requests are keyed by the view's hash code, so the own
     * avatar and the other avatar load under separate keys.
     */
    public void setimagedata(final String url, final ImageView view, final boolean fromcircle) {
        if (url != null) {
            imgLoader.loadImage(view.hashCode(), url, 800, new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url, int position, int size) {

                }

                @Override
                public void onLoaded(String picurl, String pos, Bitmap bitmap) {
                    // Results for any URL other than the one requested are ignored, so a late
                    // callback cannot put the wrong picture into this view.
                    if (url.equals(picurl)) {
                        if (fromcircle) {
                            bitmap = BitmapUtil.toCircle(bitmap);
                        }
                        view.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Releases the caller's bitmap and the loader's threads and cache before the base class closes
     * the page.
     */
    @Override
    public void onClose() {
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
        }

        if (imgLoader != null) {
            imgLoader.release();
        }

        super.onClose();
    }

    /**
     * Always returns true, which consumes the back press even when the exit slide is already
     * running.
     */
    @Override
    public boolean onBack() {
        if (exitPending) {
            playExitAnimation();
            exitPending = false;
        }
        return true;
    }
}
