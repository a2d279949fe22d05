/*
 * Feeds a list of circle members into an Android list view and lets a manager promote, demote or
 * remove a member. It builds every row in code. getView reuses MemberListItem rows, and bind fills
 * one row from a CircleMemberInfo, choosing between a full info panel and a remark-only strip.
 * Tapping the avatar or name opens a page for that member. Tapping the more button builds a bottom
 * sheet whose actions open a confirmation dialog and then run setAsManager, cancelManager or
 * removeMember on a worker thread. Each of these posts its result back through the shared Handler,
 * updates the member entry and the container's managerCount, and reports the change to the
 * OnClickManagerListener.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.CustomManageMemberDialog;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleMemberListV151Adapter extends BaseAdapter {

    private static final int UNSET_VALUE = -2;
    private static final int NONE_VALUE = -1;

    private Context context;
    private LayoutInflater inflater = null;
    /**
     * This field is static, so every constructor call replaces the loader that all instances of
     * this adapter share; rows request their avatars through it in bind.
     */
    private static ListViewImgLoader imageLoader;
    private List<CircleInfo.CircleMemberInfo> members;
    /**
     * new Handler() binds to the Looper of the thread that constructs the adapter. The worker
     * threads below post their view and data updates through it, so the adapter must be
     * constructed on the UI thread for those updates to touch views legally.
     */
    private Handler handler = new Handler();
    /**
     * Shared with the caller. Its managerCount is what the three-manager limit in the click
     * handler checks, and it goes up or down after each successful manager change.
     */
    private CircleInfo.CircleMemberContainer container;
    private OnClickManagerListener managerListener;
    /**
     * Sent as quan_id in every server request built by the row actions.
     */
    private String circleId;

    public CircleMemberListV151Adapter(Context context, CircleInfo.CircleMemberContainer container, String circleId) {
        super();
        this.context = context;
        this.imageLoader = new ListViewImgLoader();
        this.members = new ArrayList<>();
        // The list assigned here is the container's own list and replaces the empty ArrayList from
        // the line above. All reads and all state or role changes below go through it, so whoever
        // else holds the container sees them.
        this.members = container.members;
        this.container = container;
        this.circleId = circleId;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than members.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberListItem item;
        if (convertView == null) {
            // A new row is created only when there is no view to recycle. The row stores itself as
            // its own tag, so a recycled convertView can be cast back to MemberListItem through
            // getTag.
            item = new MemberListItem(context, position);
            item.setTag(item);
            convertView = item;
        } else {
            item = (MemberListItem) convertView.getTag();
        }
        // bind runs for new and recycled rows alike and records the position, which the click
        // handler and the server callbacks use to find the member entry in members.
        item.bind(members.get(position), position);
        return convertView;
    }

    /**
     * Optional; each server callback checks it for null before calling it.
     */
    public void setOnClickManagerListener(OnClickManagerListener listener) {
        managerListener = listener;
    }

    public interface OnClickManagerListener {
        /**
         * Called on the Handler's thread after a successful server reply. state is 1 after
         * promotion (role 2), 0 after demotion (role 0) and 2 after removal (role unchanged).
         */
        void onMemberStateChanged(int position, int state, int role);
    }

    /**
     * One list row built entirely in code. It has a tall info panel (avatar, badge, name, gender,
     * counters, more button) and a short remark strip, and bind shows one and hides the other. It
     * keeps the bound member, its id and position, and the text of the manager action, so the
     * click handler and the server callbacks can act without reading the views.
     */
    class MemberListItem extends RelativeLayout {
        private RelativeLayout rootLayout, infoLayout, statusLayout;
        private ImageView avatar;
        private ImageView roleBadge;
        private ImageView genderIcon;
        private ImageView moreButton;
        private TextView nameText, remarkText;
        private TextView joinTimeText;
        private TextView postCountText;
        private TextView followCountText;
        private TextView commentCountText;
        /**
         * actionText labels the manager button in the bottom sheet and actionMessage is its
         * confirmation text. Both are set from management.state in bind and switched by the server
         * callbacks.
         */
        private String avatarUrl, actionText, actionMessage;
        /**
         * managerState and removable mirror management.state and management.removable of the bound
         * member. memberId is 0 until a member is bound in the info panel, and the click handler
         * ignores taps while it is 0.
         */
        private int memberId, position, managerState = 0, removable = 0;
        private CircleInfo.CircleMemberInfo member;

        /**
         * The position argument is not stored here; the position field is set by bind.
         */
        public MemberListItem(Context context, int position) {
            super(context);
            initViews(context);
        }

        public MemberListItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews(context);
        }

        public MemberListItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initViews(context);
        }

        /**
         * Builds the view tree once per row; afterwards bind only changes text, images and
         * visibility. Every size goes through Utils.scaleDp.
         */
        private void initViews(Context context) {
            LayoutParams lp;

            rootLayout = new RelativeLayout(context);
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rootLayout.setBackgroundColor(0xffffffff);
            addView(rootLayout, lp);

            infoLayout = new RelativeLayout(context);
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleDp(246));
            rootLayout.addView(infoLayout, lp);

            FrameLayout avatarFrame = new FrameLayout(context);
            // The frame is 105 scaled units tall while the avatar inside it is 96. The role badge
            // is anchored to the frame's bottom centre, so it ends 9 units below the avatar.
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.scaleDp(105));
            lp.leftMargin = Utils.scaleDp(32);
            lp.topMargin = Utils.scaleDp(20);
            infoLayout.addView(avatarFrame, lp);

            avatar = new ImageView(context);
            FrameLayout.LayoutParams framelp = new FrameLayout.LayoutParams(Utils.scaleDp(96), Utils.scaleDp(96));
            // The avatar and the name share the row's click listener, which opens the member's
            // page.
            avatar.setOnClickListener(clickListener);
            framelp.gravity = Gravity.TOP;
            avatar.setBackgroundResource(R.drawable.avatar_icon_default_bg);
            avatarFrame.addView(avatar, framelp);

            roleBadge = new ImageView(context);
            framelp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            roleBadge.setVisibility(INVISIBLE);
            framelp.gravity = Gravity.BOTTOM | Gravity.CENTER;
            avatarFrame.addView(roleBadge, framelp);

            LinearLayout infosLayout = new LinearLayout(context);
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The 152-unit left margin places the text column right of the avatar, whose 32-unit
            // margin plus 96-unit width end at 128. The divider further down uses the same margin,
            // so it starts under the text and not under the avatar.
            lp.leftMargin = Utils.scaleDp(152);
            lp.topMargin = Utils.scaleDp(46);
            infosLayout.setOrientation(LinearLayout.VERTICAL);
            infoLayout.addView(infosLayout, lp);

            LinearLayout nameLayout = new LinearLayout(context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            nameLayout.setGravity(Gravity.CENTER_VERTICAL);
            nameLayout.setOrientation(LinearLayout.HORIZONTAL);
            infosLayout.addView(nameLayout, llp);

            nameText = new TextView(context);
            // Placeholder text; bind replaces it for every member shown in the info panel.
            nameText.setText("name");
            nameText.setTextColor(0xff333333);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
            nameText.setOnClickListener(clickListener);
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            nameLayout.addView(nameText, llp);

            genderIcon = new ImageView(context);
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.leftMargin = Utils.scaleDp(10);
            nameLayout.addView(genderIcon,llp);

            LinearLayout joinTimeLayout = new LinearLayout(context);
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.topMargin = Utils.scaleDp(6);
            joinTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
            infosLayout.addView(joinTimeLayout, llp);

            TextView text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
            text.setTextColor(0xff777777);
            // Fixed label reading "join time:"; the value beside it comes from joinTime.
            text.setText("加入时间：");
            joinTimeLayout.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            joinTimeText = new TextView(context);
            joinTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
            joinTimeText.setTextColor(0xff777777);
            joinTimeText.setText("2016.12.22");
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            joinTimeLayout.addView(joinTimeText, llp);

            LinearLayout postLayout = new LinearLayout(context);
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.topMargin = Utils.scaleDp(4);
            postLayout.setOrientation(LinearLayout.HORIZONTAL);
            infosLayout.addView(postLayout, llp);

            text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
            text.setTextColor(0xff777777);
            // Fixed label reading "post count:", followed by postCount.
            text.setText("发帖数：");
            postLayout.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));

            postCountText = new TextView(context);
            postCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
            postCountText.setTextColor(0xff777777);
            postCountText.setText("1");
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            postLayout.addView(postCountText, llp);

            LinearLayout followLayout = new LinearLayout(context);
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.topMargin = Utils.scaleDp(4);
            followLayout.setOrientation(LinearLayout.HORIZONTAL);
            infosLayout.addView(followLayout, llp);

            text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
            text.setTextColor(0xff777777);
            // Fixed label for the follow-up post count, followed by followCount.
            text.setText("跟帖数：");
            followLayout.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

            followCountText = new TextView(context);
            followCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
            followCountText.setTextColor(0xff777777);
            followCountText.setText("1");
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            followLayout.addView(followCountText, llp);

            LinearLayout commentLayout = new LinearLayout(context);
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.topMargin = Utils.scaleDp(4);
            commentLayout.setOrientation(LinearLayout.HORIZONTAL);
            infosLayout.addView(commentLayout, llp);

            text = new TextView(context);
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
            text.setTextColor(0xff777777);
            // Fixed label reading "comment count:", followed by commentCount.
            text.setText("评论数：");
            commentLayout.addView(text, llp);

            commentCountText = new TextView(context);
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            commentCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
            commentCountText.setTextColor(0xff777777);
            commentCountText.setText("1");
            commentLayout.addView(commentCountText, llp);

            LinearLayout moreLayout = new LinearLayout(context);
            moreLayout.setOrientation(LinearLayout.VERTICAL);
            moreLayout.setGravity(Gravity.CENTER);
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Right-aligned column that holds only the more button.
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.topMargin = Utils.scaleDp(38);
            lp.rightMargin = Utils.scaleDp(25);
            infoLayout.addView(moreLayout, lp);

            moreButton = new ImageView(context);
            moreButton.setBackgroundResource(R.drawable.framework_member_manage_more_btn);
            moreButton.setOnClickListener(clickListener);
            // Hidden until bind finds at least one available action.
            moreButton.setVisibility(INVISIBLE);
            llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            moreLayout.addView(moreButton, llp);

            View line = new View(context);
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleDp(1));
            lp.leftMargin = Utils.scaleDp(152);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            line.setBackgroundColor(0xffe5e5e5);
            infoLayout.addView(line, lp);

            // Both panels start hidden and bind decides which one appears, so a row not yet bound
            // to a member shows only the empty white root.
            infoLayout.setVisibility(GONE);

            statusLayout = new RelativeLayout(context);
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleDp(65));
            statusLayout.setBackgroundColor(0xffe5e5e5);
            rootLayout.addView(statusLayout, lp);

            remarkText = new TextView(context);
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            lp.leftMargin = Utils.scaleDp(32);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            statusLayout.addView(remarkText, lp);

            statusLayout.setVisibility(GONE);
        }

        /**
         * Records the position on every call. It leaves the views untouched when info is null or
         * is the same object already bound, so rebinding a row to the member it already shows
         * costs nothing.
         */
        public void bind(CircleInfo.CircleMemberInfo info, int position) {
            this.position = position;
            if(info == null || info == member) {
                return;
            }
            if(info != null) {
                this.member = info;

                if(info.remarked && info.role == 0){//角色为0且带备注时只显示备注栏
                    infoLayout.setVisibility(GONE);
                    statusLayout.setVisibility(VISIBLE);
                    // A remarked member with no remark text shows an empty strip.
                    if(info.remark != null)
                        remarkText.setText(info.remark);
                    else
                        remarkText.setText("");
                }else {
                    infoLayout.setVisibility(VISIBLE);
                    statusLayout.setVisibility(GONE);
                    // memberId is updated only in this branch, and taps on the avatar, name and
                    // more button act on it.
                    memberId = info.memberId;

                    if (info.nickname != null) {
                        nameText.setText(info.nickname);
                    } else {
                        nameText.setText("");
                    }

                    // Roles other than 0, 1 and 2 leave the badge as the previous binding set it.
                    if (info.role == 0) {
                        roleBadge.setVisibility(INVISIBLE);
                    } else if (info.role == 1) {
                        roleBadge.setVisibility(VISIBLE);
                        roleBadge.setBackgroundResource(R.drawable.circle_host);
                    } else if (info.role == 2) {
                        roleBadge.setVisibility(VISIBLE);
                        roleBadge.setBackgroundResource(R.drawable.circle_manager);
                    }

                    // Cleared before matching, so a recycled row does not keep the previous
                    // member's icon. Only the values meaning male and female set an icon; any
                    // other value shows none.
                    genderIcon.setImageDrawable(null);
                    if (info.gender != null) {
                        if (info.gender.equals("男")) {
                            genderIcon.setImageResource(R.drawable.user_male_icon);
                        } else if (info.gender.equals("女")) {
                            genderIcon.setImageResource(R.drawable.user_female_icon);
                        }
                    }

                    // The old image is cleared first, so a recycled row shows the default
                    // background rather than the last member's avatar while the new one loads.
                    avatar.setImageBitmap(null);
                    avatar.setBackgroundResource(R.drawable.avatar_icon_default_bg);
                    if (info.avatarUrl != null) {
                        avatarUrl = info.avatarUrl;
                        // The request is keyed by the ImageView's hash code at a size of 128
                        // scaled units, and the result comes back through the listener.
                        imageLoader.loadImage(avatar.hashCode(), info.avatarUrl, Utils.scaleDp(128),new DnImg.OnDnImgListener(){
                            @Override
                            public void onProgress(String _url, int progress, int total) {
                            }

                            @Override
                            public void onLoaded(String _url, String _path, Bitmap _bmp) {
                                // Applies the bitmap only when one arrived and its URL matches the
                                // URL this bind requested; the bitmap is then cropped to a circle
                                // before it is shown.
                                if(_bmp != null && _url.equals(info.avatarUrl)) {
                                    Bitmap circleBmp = BitmapUtil.toCircle(_bmp);
                                    avatar.setImageBitmap(circleBmp);
                                }
                            }
                        });
                    }else {
                        avatar.setImageBitmap(null);
                        avatar.setBackgroundResource(R.drawable.avatar_icon_default_bg);
                    }

                    // Each missing value from here down shows "0".
                    if (info.joinTime != null) {
                        joinTimeText.setText(info.joinTime);
                    } else {
                        joinTimeText.setText("0");
                    }

                    if (info.postCount != null) {
                        postCountText.setText(info.postCount);
                    } else {
                        postCountText.setText("0");
                    }

                    if (info.followCount != null) {
                        followCountText.setText(info.followCount);
                    } else {
                        followCountText.setText("0");
                    }

                    if (info.commentCount != null) {
                        commentCountText.setText(info.commentCount);
                    } else {
                        commentCountText.setText("0");
                    }

                    // If state is none of 0, 1 or 2, managerState and the action texts keep the
                    // values from the previous binding.
                    if (info.management.state == 0) {
                        managerState = 0; //无管理员按钮
                    } else if (info.management.state == 1) {
                        managerState = 1; //有取消管理员按钮
                        actionText = "取消管理员";
                        actionMessage = "确定取消此管理员";
                    } else if (info.management.state == 2) {
                        managerState = 2; //有设置为管理员按钮
                        actionText = "设为管理员";
                        actionMessage = "确认设置该成员为管理员？";
                    }

                    if (info.management.removable == 0) {
                        removable = 0; //无删除按钮
                    } else if (info.management.removable == 1) {
                        removable = 1; //有删除按钮
                    }

                    if ((removable == 0) && (info.management.state == 0)) {//无可用操作，隐藏更多按钮
                        moreButton.setVisibility(INVISIBLE);
                    } else {
                        moreButton.setVisibility(VISIBLE);
                    }
                }
            }
        }

        /**
         * Shared by the avatar, the name and the more button; it dispatches on which view was
         * tapped.
         */
        private OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until a member id has been bound.
                if (memberId == 0) return;
                if (v == avatar || v == nameText) {
                    // The page is shown first, and setData then passes it the member id as a
                    // decimal string.
                    IPage mpage = PageLoader.createPage(1280175, getContext());
                    CommunityLayout.instance.showPopupWithAnimId(mpage, 1);
                    mpage.callMethod("setData", memberId+"");
                } else if (v == moreButton) {
                    // Builds a bottom sheet with up to two buttons, a manager toggle and a remove
                    // action. The manager check reads the member entry at tap time, and the remove
                    // check reads the row's removable.
                    BottomDialogPage page = new BottomDialogPage(context);
                    if (members.get(position).management.state != 0) {
                        final CustomManageMemberDialog dialog = new CustomManageMemberDialog(context);
                        // The confirmation text is actionMessage, as set by bind or by the last
                        // successful server callback for this row.
                        dialog.setMessage("", actionMessage);
                        dialog.setConfirmButton("确认", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The state is read again at confirm time, so the call matches the
                                // entry's current state: 1 leads to a demotion and 2 to a
                                // promotion.
                                if (members.get(position).management.state == 1) {
                                    cancelManager();
                                } else if (members.get(position).management.state == 2) {
                                    setAsManager();
                                }
                                dialog.dismiss();
                            }
                        });

                        dialog.setCancelButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                dialog.dismiss();
                            }
                                                    }
                        );
                        page.addCustomBtn(actionText, false, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CommunityLayout.instance.hidePopup(page);
                                // The limit applies only to promotion. With managerCount 3 and
                                // state 2, a tip reading "at most 3 managers can be set" appears
                                // and no dialog opens; with state 1 the demotion dialog opens
                                // regardless of the count.
                                if (container.managerCount >= 3 && members.get(position).management.state == 2) {
                                    DialogUtils.showTips(getContext(), "最多只能设置3个管理员", 0, 0);
                                } else {
                                    dialog.show();
                                }
                            }
                        });
                    }
                    // Independent of the manager button, so one sheet can offer both actions.
                    if (removable == 1) {
                        final CustomManageMemberDialog dialog = new CustomManageMemberDialog(context);
                        dialog.setMessage("", "确认将该成员从圈子移除？");
                        dialog.setConfirmButton("确认", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeMember();
                                dialog.dismiss();
                            }
                        });

                        dialog.setCancelButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                dialog.dismiss();
                            }
                                                    }
                        );
                        page.addCustomBtn("移除", false, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CommunityLayout.instance.hidePopup(page);
                                dialog.show();
                            }
                        });
                    }
                    // The sheet is shown after all its buttons are added; each button hides it
                    // before opening its own dialog.
                    CommunityLayout.instance.showPopupWith(page, false, false);
                }
            }
        };

        //设置为管理员
        private void setAsManager() {
            // pos captures the tapped position before the thread starts. If the row is recycled
            // meanwhile, the reply still updates entry pos, while the row's fields and badge
            // change only if the row still shows pos. For example, tapped at 4 and then scrolled
            // so the row shows 9: entry 4 becomes a manager and the row now showing 9 is left
            // alone.
            final int pos = position;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A JSONException only skips the remaining puts; the request is still sent
                    // with whatever was added.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("quan_id", circleId);
                        jsonObject.put("manager_id", memberId);
                        jsonObject.put("access_token", Configure.getToken());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs off the UI thread. A reply of "0" means success, any other non-null
                    // reply is shown to the user as the error text, and a null reply shows
                    // nothing.
                    final String result = ServiceUtils.setManager(jsonObject);
                    if (result != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result.equals("0")) {
                                    if (position == pos) {
                                        actionText = "取消管理员";
                                        actionMessage = "确定取消此管理员";
                                        managerState = 1;
                                        roleBadge.setVisibility(VISIBLE);
                                        roleBadge.setBackgroundResource(R.drawable.circle_manager);
                                    }
                                    // The entry becomes a manager: state 1, so the next action
                                    // offered is demotion, and role 2. managerCount rises by one.
                                    members.get(pos).management.state = 1;
                                    DialogUtils.showTips(getContext(), "设置成功", 0, 1);
                                    container.managerCount++;
                                    members.get(pos).role = 2;
                                    if (managerListener != null) {
                                        managerListener.onMemberStateChanged(pos, 1,  members.get(pos).role);
                                    }
                                } else {
                                    DialogUtils.showTips(getContext(), result, 0, 0);
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        //取消管理员
        private void cancelManager() {
            // Same flow as setAsManager, sent to ServiceUtils.cancelManager, with the opposite
            // effect on success.
            final int pos = position;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("quan_id", circleId);
                        jsonObject.put("manager_id", memberId);
                        jsonObject.put("access_token", Configure.getToken());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String result = ServiceUtils.cancelManager(jsonObject);
                    if (result != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result.equals("0")) {
                                    if (position == pos) {
                                        actionText = "设为管理员";
                                        actionMessage = "确认设置该成员为管理员？";
                                        managerState = 2;
                                        roleBadge.setVisibility(INVISIBLE);
                                    }
                                    // The entry becomes promotable again: state 2 and role 0.
                                    // managerCount drops by one.
                                    members.get(pos).management.state = 2;
                                    DialogUtils.showTips(getContext(), "取消管理员成功", 0, 1);
                                    container.managerCount--;
                                    members.get(pos).role = 0;
                                    if (managerListener != null) {
                                        managerListener.onMemberStateChanged(pos, 0,  members.get(pos).role);
                                    }
                                } else {
                                    DialogUtils.showTips(getContext(), result, 0, 0);
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        //将成员移出圈子
        private void removeMember() {
            // pos captures the tapped position, so the reply refers to the member that was tapped.
            final int pos = position;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("quan_id", circleId);
                        // Sends the current user's id as user_id and the bound member's id as
                        // target_id.
                        jsonObject.put("user_id", Configure.getUid());
                        jsonObject.put("target_id", memberId);
                        jsonObject.put("access_token", Configure.getToken());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String result = ServiceUtils.removeManager(jsonObject);
                    // Unlike the manager calls, this posts even when the reply is null; the null
                    // check then runs on the Handler's thread and shows nothing.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null) {
                                if (result.equals("0")) {
                                    DialogUtils.showTips(getContext(), "删除成功", 0, 1);
                                    // managerCount drops only when the removed member was a
                                    // manager whose next action is demotion (state 1).
                                    if (members.get(pos).management.state == 1) {
                                        container.managerCount--;
                                    }
                                    // The entry stays in members. The listener call with state 2
                                    // is the only notice of the removal that leaves the adapter.
                                    if (managerListener != null) {
                                        managerListener.onMemberStateChanged(pos, 2,  members.get(pos).role);
                                    }
                                } else {
                                    DialogUtils.showTips(getContext(), result, 0, 0);
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
