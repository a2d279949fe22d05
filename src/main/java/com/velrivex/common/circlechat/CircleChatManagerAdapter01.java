/*
 * Shows a group's member list as a grid in a ListView, with each list row holding up to five
 * member tiles. addMembers packs the flat member list into fixed-width rows, and getView binds one
 * row to a reused or new CircleMemberListItem. That item fills its five CircleMemberItemView slots
 * in turn. Each tile chooses what to show from the member's memberId, inviteStatus, isAdmin and
 * role fields, and reports taps to the shared CircleChatManagerAdapterListener. The adapter owns
 * one image loader and two scale animations, which all tiles share; resume, pause and release pass
 * lifecycle calls on to that loader.
 */
package com.velrivex.common.circlechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.ArrayList;

public class CircleChatManagerAdapter01 extends BaseAdapter {

    /**
     * One list row: up to columnCount members, filled in order by addMembers.
     */
    public static class CircleMemberDataX4{
        public ArrayList<PageDataInfo.InviteMemberInfo> members = new ArrayList<>();
    }

    /**
     * Callbacks raised by tile taps; setListener stores the receiver, and a null listener makes
     * every tap a no-op.
     */
    public interface CircleChatManagerAdapterListener{
        void onAddMember(PageDataInfo.InviteMemberInfo data);

        /**
         * Receives the avatar and cancel views as well, so the receiver can change that tile's
         * views directly.
         */
        void onEditMember(PageDataInfo.InviteMemberInfo data, ImageView avatar, TextView cancelText);

        void onDeleteMember(PageDataInfo.InviteMemberInfo data);
    }

    private Context context;
    private CircleChatManagerAdapterListener listener;
    /**
     * Public and changed in place by addMembers; the caller has to call notifyDataSetChanged
     * itself after changing it.
     */
    public ArrayList<CircleMemberDataX4> rows;
    private ListViewImgLoader imgLoader = new ListViewImgLoader();
    /**
     * Used both to cut rows in addMembers and to build the slot count in initRow, so both stay in
     * step.
     */
    private int columnCount = 5;
    private ScaleAnimation showAnim;
    private ScaleAnimation hideAnim;
    private static final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
    private static final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
    /**
     * When true, setVisiDel plays the scale animations as the delete icon shows or hides.
     */
    private boolean animEnabled = false;
    /**
     * Only incremented inside a log message in setData; nothing reads it otherwise.
     */
    int dataChangeCount = 0;

    public CircleChatManagerAdapter01(Context context, ArrayList<PageDataInfo.InviteMemberInfo> members){
        this.context = context;
        // Replaces the loader made by the field initialiser, so this configured instance is the
        // one every tile uses.
        imgLoader = new ListViewImgLoader();
        imgLoader.setCacheSize(1024 * 1024);
        imgLoader.setMaxCount(30);
        rows = new ArrayList<>();
        // Runs before the animations are created, which is fine because packing rows needs only
        // rows and columnCount.
        addMembers(members);

        // Both animations scale around the view's centre for 300 ms. fillAfter is false, so once
        // an animation ends the icon simply keeps the visibility setVisiDel gave it.
        showAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        showAnim.setDuration(300);
        showAnim.setFillAfter(false);
        hideAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        hideAnim.setDuration(300);
        hideAnim.setFillAfter(false);
    }

    public void setAnimEnabled(boolean enabled){
        this.animEnabled = enabled;
    }


    public void setListener(CircleChatManagerAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Appends members to the grid without leaving gaps, topping up a partly filled last row first.
     * Example: the last row holds 3 and 4 members are added, so 2 go into that row to make 5, and
     * a new row takes the other 2. A null or empty list changes nothing.
     */
    public void addMembers(ArrayList<PageDataInfo.InviteMemberInfo> members){
        if(members != null && members.size() > 0 && rows != null){
            CircleMemberDataX4 lastItem;
            // A full or missing last row starts a new one here. Because of this, an empty rows
            // list gets its first row before the loop begins.
            if(rows.size() > 0 && rows.get(rows.size() - 1).members.size() < columnCount){
                lastItem = rows.get(rows.size() - 1);
            }else{
                lastItem = new CircleMemberDataX4();
                rows.add(lastItem);
            }

            for(int i = 0; i < members.size(); i++){
                // Starts a new row once the current one reaches columnCount, so no row ever holds
                // more than five members.
                if(lastItem.members.size() >= columnCount){
                    lastItem = new CircleMemberDataX4();
                    rows.add(lastItem);
                }
                lastItem.members.add(members.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        return rows != null ? rows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the CircleMemberDataX4 for a whole row, not a single member.
        return rows != null ? rows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleMemberListItem itemView;
        // Reuses a recycled row view only when it is this adapter's own item type, so the five
        // slot views are built once per row view.
        if(convertView != null && convertView instanceof CircleMemberListItem){
            itemView = (CircleMemberListItem)convertView;
        }else{
            itemView = new CircleMemberListItem(context);
        }
        CircleMemberDataX4 row = rows.get(position);
        // A recycled row can show a row with fewer members; setDatas hides the unused slots.
        itemView.setDatas(row);
        return itemView;
    }

    public class CircleMemberListItem extends LinearLayout {

        /**
         * Set again on each pass of the initRow loop, so it ends up referring to the last slot
         * created.
         */
        public CircleMemberItemView itemView;
        private LinearLayout row;
        private ArrayList<CircleMemberItemView> itemViews;

        public CircleMemberListItem(Context context) {
            super(context);
            initRow(context);
        }

        public CircleMemberListItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initRow(context);
        }

        public void initRow(Context context)
        {
            this.setOrientation(LinearLayout.HORIZONTAL);
            row = new LinearLayout(context);
            LayoutParams rowLp = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Padding is set on the inner row, so the white background extends under the 20 dp
            // bottom gap that separates rows.
            row.setPadding(Utils.scaleDp(12), 0, Utils.scaleDp(12), Utils.scaleDp(20));
            row.setBackgroundColor(Color.WHITE);
            this.addView(row, rowLp);
            itemViews = new ArrayList<>();
            // Every slot shares these params with weight 1, so the five slots split the width
            // evenly.
            LayoutParams itemLp = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            itemLp.weight = 1;
            for(int i = 0; i < columnCount; i++){
                itemView = new CircleMemberItemView(context);
                // Slots start hidden and become visible only when setDatas gives them a member.
                itemView.setVisibility(View.INVISIBLE);
                row.addView(itemView, itemLp);
                itemViews.add(itemView);
            }
        }

        /**
         * Slot i shows member i. Slots past the row's size are set INVISIBLE rather than GONE, so
         * a short last row keeps its five-column spacing.
         */
        public void setDatas(CircleMemberDataX4 data)
        {
            Log.i("devlogtag", "setDatas");
            ArrayList<PageDataInfo.InviteMemberInfo> members = data.members;
            for(int i = 0; i < itemViews.size(); i++){
                CircleMemberItemView memberItem = itemViews.get(i);
                if(data != null && i < members.size()){
                    memberItem.setData(members.get(i));
                    memberItem.setVisibility(View.VISIBLE);
                }else{
                    memberItem.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public class CircleMemberItemView extends LinearLayout {

        public ImageView avatar;
        public ImageView deleteIcon;
        public LinearLayout container;
        private TextView cancelText;
        private TextView nameText;
        private ImageView creatorIcon;
        private RelativeLayout contentLayout;
        private PageDataInfo.InviteMemberInfo info;

        /**
         * A tap on the avatar of an inviteStatus 6 tile goes to onEditMember, and a tap on any
         * other avatar goes to onAddMember. Cancel-text taps go to onEditMember and delete-icon
         * taps go to onDeleteMember. Avatar taps are ignored before any member is bound.
         */
        private OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == avatar){
                    if(info != null){
                        if(info.inviteStatus == 6){
                            if(listener != null){
                                listener.onEditMember(info, avatar, cancelText);
                            }
                        }else{
                            if(listener != null){
                                listener.onAddMember(info);
                            }
                        }
                    }
                }else if(v == cancelText){
                    if(listener != null){
                        listener.onEditMember(info, avatar, cancelText);
                    }
                }else if(v == deleteIcon){
                    if(listener != null){
                        listener.onDeleteMember(info);
                    }
                }
            }
        };

        public CircleMemberItemView(Context context) {
            super(context);
            initViews(context);
        }

        public CircleMemberItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews(context);
        }

        public CircleMemberItemView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initViews(context);
        }

        private void initViews(Context context){
            LayoutParams containerLp = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            container = new LinearLayout(context);
            container.setOrientation(VERTICAL);
            container.setLayoutParams(containerLp);
            container.setGravity(Gravity.CENTER_HORIZONTAL);

            //父容器
            LayoutParams contentLayoutLp = new LayoutParams(Utils.scaleDp(134), Utils.scaleDp(140));
            contentLayout =new RelativeLayout(context);
            contentLayout.setLayoutParams(contentLayoutLp);

            //头像
            RelativeLayout.LayoutParams avatarLp = new RelativeLayout.LayoutParams(Utils.scaleDp(110), Utils.scaleDp(110));
            avatarLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            avatarLp.topMargin = Utils.scaleDp(20);
            avatar = new ImageView(context);
            avatar.setFocusable(false);
            avatar.setBackgroundResource(R.drawable.circle_chat_member_default_icon);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            contentLayout.addView(avatar, avatarLp);

            //删除按钮
            deleteIcon = new ImageView(context);
            RelativeLayout.LayoutParams deleteIconLp = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            deleteIconLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            deleteIconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            deleteIconLp.topMargin = Utils.scaleDp(2);
            // Hidden until setVisiDel decides to show it.
            deleteIcon.setImageResource(R.drawable.circle_chat_manager_del_selector);
            deleteIcon.setVisibility(View.GONE);
            contentLayout.addView(deleteIcon, deleteIconLp);

            //群主 1 ，管理员 2
            RelativeLayout.LayoutParams creatorIconLp = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            // 116 dp puts the badge over the lower edge of the avatar, since the avatar runs from
            // 20 to 130 dp.
            creatorIconLp.topMargin = Utils.scaleDp(116);
            creatorIconLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            creatorIcon = new ImageView(context);
            creatorIcon.setImageResource(R.drawable.circle_chat_creater);
            creatorIcon.setVisibility(GONE);
            contentLayout.addView(creatorIcon, creatorIconLp);

            //取消按钮
            RelativeLayout.LayoutParams cancelLineLp = new RelativeLayout.LayoutParams(Utils.scaleDp(110), Utils.scaleDp(110));
            cancelLineLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            cancelLineLp.topMargin = Utils.scaleDp(20);
            cancelText = new TextView(context);
            cancelText.setText(getContext().getString(R.string.cancel));
            cancelText.setBackgroundResource(R.drawable.circle_chat_manager_del_layout_selector);
            cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            cancelText.setTextColor(Color.GRAY);
            cancelText.setGravity(Gravity.CENTER);
            cancelText.setVisibility(View.GONE);
            contentLayout.addView(cancelText, cancelLineLp);
            container.addView(contentLayout);

            //名字
            nameText = new TextView(context);
            LayoutParams nameTextLp = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            nameTextLp.topMargin = Utils.scaleDp(6);
            nameText.setGravity(Gravity.CENTER);
            nameText.setTextColor(0xff666666);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            nameText.setMaxLines(1);
            nameText.setSingleLine();
            // Limits the name to a single line about five ems wide, ending in an ellipsis if it is
            // longer.
            nameText.setMaxEms(5);
            nameText.setEllipsize(TextUtils.TruncateAt.END);
            container.addView(nameText, nameTextLp);
            this.addView(container);

            avatar.setOnClickListener(clickListener);
            deleteIcon.setOnClickListener(clickListener);
            cancelText.setOnClickListener(clickListener);
        }

        /**
         * If the same object is bound again, only the delete icon is refreshed; the avatar image
         * and badge stay as they are. A new object resets the tile fully. This means a
         * notifyDataSetChanged after changing role updates the delete icon without reloading the
         * picture.
         */
        public void setData(PageDataInfo.InviteMemberInfo info){
            if(info != null){
                // Checks for the same object, not equal contents, so a new object with identical
                // values still goes through a full reset.
                if(this.info != null && this.info == info){
                    Log.i("devlog", "tagInfo != null && tagInfo == info");
                    setVisiDel(info);
                }else{
                    this.info = info;
                    cancelText.setVisibility(View.GONE);
                    setVisiDel(info);
                    Log.i("devlog", "setData------>setVisiDel----->" + dataChangeCount++);
                    // memberId 1 and 2 each choose a badge drawable; any other value hides the
                    // badge.
                    if(info.memberId == 1){
                        creatorIcon.setVisibility(VISIBLE);
                        creatorIcon.setImageResource(R.drawable.circle_chat_creater);
                    }else if(info.memberId == 2){
                        creatorIcon.setVisibility(VISIBLE);
                        creatorIcon.setImageResource(R.drawable.circle_manager);
                    }else{
                        creatorIcon.setVisibility(GONE);
                    }
                    // Clears the name and bitmap first, so a recycled tile never shows the
                    // previous member while a new image loads.
                    nameText.setText("");
                    avatar.setImageBitmap(null);
                    // inviteStatus 5 makes an add tile and 6 makes a remove tile; both clear the
                    // default avatar background.
                    if(info.inviteStatus == 5){
                        avatar.setVisibility(VISIBLE);
                        avatar.setImageResource(R.drawable.circle_chat_manager_add_selector);
                        avatar.setBackgroundColor(0x00ffffff);
                    }else if(info.inviteStatus == 6) {
                        avatar.setImageResource(R.drawable.circle_chat_manager_remove_selector);
                        avatar.setBackgroundColor(0x00ffffff);
                        // With isAdmin 1, the cancel text replaces the remove icon. The avatar is
                        // made INVISIBLE rather than GONE so the layout does not shift.
                        if(info.isAdmin == 1){
                            cancelText.setVisibility(View.VISIBLE);
                            avatar.setVisibility(INVISIBLE);
                        }else{
                            cancelText.setVisibility(View.INVISIBLE);
                            avatar.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // For ordinary members the avatar shows only when info.phone is non-empty,
                        // and that value is what the image load is given.
                        avatar.setVisibility(GONE);
                        avatar.setBackgroundResource(R.drawable.circle_chat_member_default_icon);
                        if(!TextUtils.isEmpty(this.info.phone)){
                            avatar.setVisibility(VISIBLE);
                            // Keyed by avatar.hashCode() and requested at 128 dp.
                            imgLoader.loadImage(avatar.hashCode(), this.info.phone, Utils.scaleDp(128), new DnImg.OnDnImgListener() {
                                @Override
                                public void onProgress(String url, int progress, int total) {
                                }

                                @Override
                                public void onLoaded(String url, String fileName, Bitmap bmp) {
                                    // The tile may have been rebound to another member before the
                                    // load finishes. Comparing the loaded url with the current
                                    // info.phone drops stale results, and only matching bitmaps
                                    // are cropped round and shown.
                                    if(bmp != null && url.equals(CircleMemberItemView.this.info.phone)){
                                        bmp = BitmapUtil.toCircle(bmp);
                                        CircleMemberItemView.this.avatar.setImageBitmap(bmp);
                                    }
                                }
                            });
                            // The name line shows info.avatar, but only on this branch, where
                            // phone is non-empty.
                            if(!TextUtils.isEmpty(this.info.avatar)){
                                nameText.setText(info.avatar);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Tiles with a badge (memberId 1 or 2) and add or remove tiles (inviteStatus 5 or 6) never
         * show a delete icon. Other tiles follow role: 0 hides the icon and 1 shows it. Any other
         * role value leaves the visibility as it was.
         */
        private void setVisiDel(PageDataInfo.InviteMemberInfo info){
            if (info.memberId == 1 || info.memberId == 2 || info.inviteStatus == 5 || info.inviteStatus == 6) {
                Log.i("devlog", "info.identify == 1 || info.identify == 2 || info.type == 5 || info.type == 6");
                deleteIcon.setVisibility(View.GONE);
            }else {
                if(info.role == 0 ) {
                    Log.i("devlog", "info.can_del == 0");
                    deleteIcon.setVisibility(View.GONE);
                    if(animEnabled){
                        // All tiles share one Animation instance, so starting it on one icon while
                        // another is still animating restarts the shared timing.
                        deleteIcon.startAnimation(hideAnim);
                    }
                }else if (info.role == 1) {
                    Log.i("devlog", "info.can_del == 1");
                    deleteIcon.setVisibility(View.VISIBLE);
                    if(animEnabled){
                        deleteIcon.startAnimation(showAnim);
                    }
                }
            }
        }
    }

    /**
     * Passes the host's lifecycle on to the image loader that every tile shares.
     */
    public void resume()
    {
        if(imgLoader != null)imgLoader.resume();
    }

    public void pause()
    {
        if(imgLoader != null)imgLoader.pause();
    }

    /**
     * Passes release on to the shared loader; the adapter does not null the field afterwards.
     */
    public void release()
    {
        if(imgLoader != null)imgLoader.release();
    }
}
