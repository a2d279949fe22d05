/*
 * Feeds a ListView with notes from a caller-supplied list and builds each row in code as a
 * CircleNoteItem card. The card shows an avatar, name, sex icon, pin icon, title, up to three
 * thumbnails, and comment and view counts. getView reuses a recycled row when it is a
 * CircleNoteItem and passes it the note through setData, which fills the views and starts image
 * loads. The image loader and the click listener are static fields, so every adapter instance and
 * every row share them. pause, resume and destroy forward to that shared loader. A tap on the card
 * reports its note to the listener, while a tap on the avatar, name or sex icon opens a user page.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;
import java.util.List;

public class CircleNoteAdapter extends BaseAdapter
{
    /**
     * Static, so all adapters and all rows share it, and each constructor replaces it with a new
     * loader. Rows read it at load time through CircleNoteAdapter.imageLoader, so they always use
     * the most recently constructed one.
     */
    private static ListViewImgLoader imageLoader;
    private Context context;
    /**
     * The constructor stores the caller's list reference, not a copy, and getCount and getView
     * read it on every call. A null list makes the adapter report zero rows.
     */
    public List<CircleInfo.CircleNoteInfo> circleNotes = new ArrayList<>();
    /**
     * Static, so the most recent setClickListener call on any adapter instance decides where every
     * card's taps go.
     */
    public static CircleNoteClickListner clickListener;

    private static final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
    private static final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;


    public CircleNoteAdapter(Context context, List<CircleInfo.CircleNoteInfo> notes)
    {
        this.context = context;
        this.circleNotes = notes;
        imageLoader = new ListViewImgLoader();
        // The cache settings are applied here, before any row exists, because rows are only
        // created later by getView.
        imageLoader.setMemoryCacheSize(1048576);
        imageLoader.setCacheCount(20);
    }

    @Override public int getCount()
    {
        // A null list counts as empty, so getView is never asked for a row in that case.
        return this.circleNotes != null ? this.circleNotes.size() : 0;
    }

    @Override public Object getItem(int position)
    {
        if (this.circleNotes != null)
        {
            // A position outside the list throws, as List.get does; null is returned only when the
            // list itself is null.
            return this.circleNotes.get(position);
        }
        return null;
    }

    @Override public long getItemId(int position)
    {
        // The position doubles as the id, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        // A recycled view is reused only when it is a CircleNoteItem. Any other view gets a
        // freshly built card, because the cast below requires that type.
        if (convertView == null || (!(convertView instanceof CircleNoteItem))) {
            view = (View) new CircleNoteItem(this.context);
        }
        else {
            view = convertView;
        }
        ((CircleNoteItem) view).setData(this.circleNotes.get(position));
        return view;
    }

    public void setClickListener(CircleNoteClickListner listener) {

        clickListener = listener;
    }

    public interface CircleNoteClickListner {
        void onNoteClick(CircleInfo.CircleNoteInfo info);
    }


    public void pause() {
        // this.imageLoader is the static field, so pausing here pauses image loading for every
        // adapter's rows.
        if (this.imageLoader != null)
            this.imageLoader.pause();
    }

    public void resume() {
        if (this.imageLoader != null)
            this.imageLoader.resume();
    }

    public void destroy() {
        // Closes the loader that all instances currently share, not one owned by this adapter
        // alone.
        if (this.imageLoader != null)
            this.imageLoader.close();
    }




    /**
     * Static nested card whose whole view tree is built once in initViews. setData later changes
     * only text, visibility and images, so a recycled card keeps its structure. It reaches the
     * outer class's loader and listener through their static fields.
     */
    public static class CircleNoteItem extends LinearLayout
    {
        private TextView userNameView;
        private ImageView sexIcon;
        private ImageView dingIcon;
        public TextView titleView;
        public TextView viewCountView;
        public TextView commentCountView;

        /**
         * Scratch params, reassigned before each addView here and for every thumbnail in setData,
         * so they never carry state between uses.
         */
        private LinearLayout.LayoutParams layoutParams;

        public LinearLayout cardLayout;
        public LinearLayout imageContainer;
        public ImageView scanIcon;
        public ImageView commentIcon;
        private ImageView avatar;
        private ImageView masterIcon;
        private RelativeLayout headerLayout;

        /**
         * Copied from the bound note in setData; stays -1 until the first bind.
         */
        public int sourceId = -1;
        /**
         * The last bound note. The click listeners and the avatar callback read it to know which
         * note the card currently shows.
         */
        public CircleInfo.CircleNoteInfo noteInfo = null;

        public CircleNoteItem(Context context) {
            super(context);
            initViews(context);
        }

        public CircleNoteItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews(context);
        }

        public CircleNoteItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initViews(context);
        }

        private void initViews(Context context)
        {
            // The grey background combined with the top padding leaves a gap between stacked
            // cards.
            this.setBackgroundColor(0xfff0f0f0);
            this.setPadding(0,Utils.scalePixel(20),0,0);

            cardLayout = new LinearLayout(context);
            cardLayout.setOrientation(LinearLayout.VERTICAL);
            layoutParams = new LayoutParams(MATCH_PARENT, MATCH_PARENT);
            cardLayout.setBackgroundResource(R.drawable.onclick_item_bg_selector);
            this.addView(cardLayout,layoutParams);

            layoutParams = new LayoutParams(MATCH_PARENT, MATCH_PARENT);
            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setPadding(Utils.scalePixel(30), 0, Utils.scalePixel(30), 0);
            this.cardLayout.addView(contentLayout, layoutParams);

            layoutParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            headerLayout = new RelativeLayout(context);
            headerLayout.setPadding(0, Utils.scalePixel(30), 0, Utils.scalePixel(20));
            contentLayout.addView(headerLayout, layoutParams);

            // A 72-by-72 frame holds the avatar, with the master badge overlaid on it.
            RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(Utils.scalePixel(72), Utils.scalePixel(72));
            FrameLayout frameLayout = new FrameLayout(context);
            // The id is required so that nameLayout can be placed with RIGHT_OF at 193.
            frameLayout.setId(R.id.circle_note_user_icon);
            headerLayout.addView(frameLayout, iconLayoutParams);

            // The avatar is requested at 70 before scaling, slightly smaller than its 72 frame, so
            // the default background drawable can show around it.
            FrameLayout.LayoutParams avatarLayoutParams = new FrameLayout.LayoutParams(Utils.scalePixel(72 - 2), Utils.scalePixel(72 - 2));
            avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // avatarClickListener is a field initializer, and those run before the constructor
            // body calls initViews, so the listener is already non-null here.
            avatar.setOnClickListener(avatarClickListener);
            frameLayout.addView(avatar, avatarLayoutParams);

            FrameLayout.LayoutParams masterLayoutParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            // Bottom-right gravity pins the badge over the corner of the avatar.
            masterLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            masterIcon = new ImageView(context);
            masterIcon.setImageResource(R.drawable.master_round_icon);
            frameLayout.addView(masterIcon, masterLayoutParams);

            RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            nameLayoutParams.addRule(RelativeLayout.RIGHT_OF, frameLayout.getId());
            nameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            LinearLayout nameLayout = new LinearLayout(context);
            nameLayout.setGravity(Gravity.CENTER_VERTICAL);
            nameLayout.setOrientation(LinearLayout.HORIZONTAL);
            headerLayout.addView(nameLayout, nameLayoutParams);
            // 用户名
            layoutParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            layoutParams.leftMargin = Utils.scalePixel(10);
            userNameView = new TextView(context);
            userNameView.setTextColor(0xFF000000);
            userNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.name_size));
            userNameView.setOnClickListener(avatarClickListener);
            userNameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            nameLayout.addView(userNameView, layoutParams);

            // 性别图标
            layoutParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            layoutParams.leftMargin = Utils.scalePixel(10);
            sexIcon = new ImageView(context);
            sexIcon.setImageResource(R.drawable.user_male_icon);
            sexIcon.setOnClickListener(avatarClickListener);
            nameLayout.addView(sexIcon, layoutParams);

            layoutParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            layoutParams.leftMargin = Utils.scalePixel(10);
            // A weight of 1 lets iconLayout take the width left after the name and sex icon, so
            // its right-gravity pin icon sits at the far right.
            layoutParams.weight = 1.0f;
            LinearLayout iconLayout = new LinearLayout(context);
            iconLayout.setOrientation(LinearLayout.HORIZONTAL);
            iconLayout.setGravity(Gravity.RIGHT);
            nameLayout.addView(iconLayout, layoutParams);

            layoutParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT;
            dingIcon = new ImageView(context);
            dingIcon.setImageResource(R.drawable.circle_ding_icon);
            // The pin is hidden until setData sees a note with isTop set.
            dingIcon.setVisibility(GONE);
            iconLayout.addView(dingIcon, layoutParams);

            // 贴子标题
            layoutParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            layoutParams.bottomMargin = Utils.scalePixel(20);
            titleView = new TextView(context);
            titleView.setLayoutParams(layoutParams);
            titleView.setTextColor(0xFF000000);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            contentLayout.addView(titleView);

            // 贴图
            layoutParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            // Starts empty; setData refills it on every bind.
            imageContainer = new LinearLayout(context);
            imageContainer.setOrientation(LinearLayout.HORIZONTAL);
            imageContainer.setLayoutParams(layoutParams);
            contentLayout.addView(imageContainer);

            // 评论和查看
            layoutParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            layoutParams.setMargins(0, Utils.scalePixel(20), 0, Utils.scalePixel(18));
            LinearLayout viewCountLayout = new LinearLayout(context);
            viewCountLayout.setLayoutParams(layoutParams);
            contentLayout.addView(viewCountLayout);

            // 评论图标
            layoutParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            commentIcon = new ImageView(context);
            commentIcon.setImageResource(R.drawable.circle_topic_comment);
            commentIcon.setLayoutParams(layoutParams);
            viewCountLayout.addView(commentIcon);

            // 评论数
            layoutParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            layoutParams.leftMargin = Utils.scalePixel(10);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            commentCountView = new TextView(context);
            commentCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            commentCountView.setTextColor(0xff999999);
            commentCountView.setLayoutParams(layoutParams);
            viewCountLayout.addView(commentCountView);

            // 查看图标
            layoutParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            // The wider margin separates the comment group from the view-count group.
            layoutParams.leftMargin = Utils.scalePixel(58);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            scanIcon = new ImageView(context);
            scanIcon.setLayoutParams(layoutParams);
            scanIcon.setImageResource(R.drawable.circle_note_scan_icon);
            viewCountLayout.addView(scanIcon);
            // 贴子查看数
            layoutParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            layoutParams.leftMargin = Utils.scalePixel(10);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            viewCountView = new TextView(context);
            viewCountView.setLayoutParams(layoutParams);
            viewCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            viewCountView.setTextColor(0xff999999);
            viewCountLayout.addView(viewCountView);

            // A tap anywhere on the card sends noteInfo to the shared listener. Before the first
            // setData that value is null, and the listener receives null.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (clickListener != null) {
                        clickListener.onNoteClick(noteInfo);
                    }
                }
            });
        }

        public void setData(CircleInfo.CircleNoteInfo info) {
            // A null note is ignored, and the card keeps whatever it showed before.
            if (info == null) { return; }
            // A note equal to the current one skips the whole rebind, so a redraw does not rebuild
            // the thumbnails or restart image loads.
            if (info.equals(this.noteInfo))
                return;
            if (info == null)
                return ;

            this.noteInfo = info;
            this.sourceId = this.noteInfo.sourceId;

            if (this.noteInfo.isTop)
            {
                this.dingIcon.setVisibility(VISIBLE);
            }
            else
            {
                this.dingIcon.setVisibility(GONE);
            }

            // A null title leaves the previous note's title on a recycled card; viewCount at 333
            // behaves the same way.
            if (this.noteInfo.title != null)
                this.titleView.setText(this.noteInfo.title);

            // commentCountText takes priority, and commentCount is used only when the text is
            // null.
            if (this.noteInfo.commentCountText != null)
            {
                commentCountView.setText(this.noteInfo.commentCountText);
            }
            else
            {
                commentCountView.setText(this.noteInfo.commentCount);
            }

            if (this.noteInfo.viewCount != null)
                this.viewCountView.setText(this.noteInfo.viewCount);
            // kolFlag 0 hides the badge but keeps its space, and 1 shows it. Any other value
            // leaves the visibility from the previous bind.
            if (this.noteInfo.kolFlag == 0){
                masterIcon.setVisibility(INVISIBLE);
            }else if (this.noteInfo.kolFlag == 1){
                masterIcon.setVisibility(VISIBLE);
            }
            this.userNameView.setText(this.noteInfo.nickname);
            // Only an exact match with "男" shows the male icon, and any other value shows the
            // female icon. No trimming is done here.
            if (this.noteInfo.sex.equals("男"))
                this.sexIcon.setImageResource(R.drawable.user_male_icon);
            else
                this.sexIcon.setImageResource(R.drawable.user_female_icon);

            // The avatar is cleared first so that a recycled card does not show the previous
            // user's picture while the new one loads.
            this.avatar.setImageBitmap(null);
            this.avatar.setBackgroundResource(R.drawable.notice_user_img_bg);
            if (this.noteInfo.avatarUrl != null)
            {
                String useravaterImgUrl = this.noteInfo.avatarUrl;
                // The load is keyed by the avatar view's hashCode and requested at
                // Utils.scaleSize(100).
                CircleNoteAdapter.imageLoader.loadImage(this.avatar.hashCode(),useravaterImgUrl,Utils.scaleSize(100), new DnImg.OnDnImgListener() {
                    @Override
                    public void onProgress(String s, int i, int i1) {

                    }

                    @Override
                    public void onLoaded(String s, String s1, Bitmap bitmap) {
                        // The delivered URL is compared with the avatar URL of the note bound at
                        // that moment. A bitmap arriving after the card was rebound to another
                        // user is dropped, and a matching one is cropped to a circle.
                        if (bitmap != null && s.equals(CircleNoteItem.this.noteInfo.avatarUrl))
                        {
                            Bitmap viewBitmap = BitmapUtil.toCircle(bitmap);
                            CircleNoteItem.this.avatar.setImageBitmap(viewBitmap);
                        }
                    }
                });
            } else
                this.avatar.setBackgroundResource(R.drawable.notice_user_img_bg);


            // Thumbnail views are discarded and recreated on every bind instead of being reused.
            imageContainer.removeAllViews();
            if (this.noteInfo.images != null && this.noteInfo.images.size() > 0)
            {
                // At most three thumbnails are shown: five images give 3 views, and two images
                // give 2.
                int count = Math.min(3, this.noteInfo.images.size());
                for (int i = 0; i <count; ++i)
                {
                    CircleInfo.CircleImageInfo img_info = this.noteInfo.images.get(i);
                    // Each thumbnail is 216 by 216 after scaling, with a 6 margin on the right.
                    layoutParams = new LayoutParams(Utils.scalePixel(216), Utils.scalePixel(216));
                    layoutParams.rightMargin = Utils.scalePixel(6);
                    final ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setLayoutParams(layoutParams);
                    imageContainer.addView(imageView);
                    imageView.setImageBitmap(null);
                    // The grey background stays as a placeholder when the URL is empty or the load
                    // never delivers.
                    imageView.setBackgroundColor(0xffEDEDED);

                    final String imageUrl = img_info.url;
                    if(!TextUtils.isEmpty(imageUrl)){
                        // 本地图片
                        if(!imageUrl.startsWith("http")){
                            Log.i("notetag", "img_url--------------------------->" + imageUrl);
                            Bitmap viewBitmap = Utils.decodeBitmap(imageUrl, Utils.scalePixel(200));
                            imageView.setImageBitmap(viewBitmap);
                        }else{
                            // Each thumbnail is keyed by its own new view's hashCode, and the
                            // callback compares against the URL captured for that specific
                            // thumbnail.
                            CircleNoteAdapter.imageLoader.loadImage(imageView.hashCode(),imageUrl,Utils.scalePixel(200), new DnImg.OnDnImgListener() {
                                @Override
                                public void onProgress(String s, int i, int i1) {

                                }

                                @Override
                                public void onLoaded(String s, String s1, Bitmap bitmap) {
                                    if (bitmap != null && s.equals(imageUrl))
                                    {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }

        /**
         * Shared by the avatar, name and sex icon, and checked by view identity. It checks
         * permission, loads and opens the page, and only then passes the user id through
         * callMethod.
         */
        private OnClickListener avatarClickListener = new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (v == CircleNoteItem.this.avatar
                        || v == CircleNoteItem.this.userNameView
                        || v == CircleNoteItem.this.sexIcon)
                {
                    // If the permission check fails, nothing opens.
                    if(!ViewOnClickAction.checkPermission(R.integer.圈子主页_点击列表上的头像)){
                        return;
                    }
                    IPage friendHeroPage = PageLoader.loadPage(1280175,getContext());
                    CommunityLayout.instance.openPage(friendHeroPage,1);
                    // The page opens even when no note is bound, but it receives a userId only if
                    // a note is bound.
                    if (CircleNoteItem.this.noteInfo != null)
                    {
                        friendHeroPage.callMethod("setData",CircleNoteItem.this.noteInfo.userId);
                    }
                }
            }
        };
    }
}
