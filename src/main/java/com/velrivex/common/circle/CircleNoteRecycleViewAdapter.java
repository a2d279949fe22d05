/*
 * Feeds a RecyclerView with the same note model, inflating each row from
 * circle_detail_info_note_item_community and filling it in bindItem. Each adapter owns its image
 * loader, while the click listener remains static and shared across instances. bindItem sets the
 * text and icons, loads the avatar, and shows either a cover image or a summary according to
 * displayType. It then records the note in the holder, so binding the same object again is
 * skipped. Still images go through loadImage and the loader, GIF covers go through Glide in
 * loadGif, and every tap on a note, user or topic records a click statistic.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.TopicContainerView;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;
import java.util.List;

public class CircleNoteRecycleViewAdapter extends RecyclerView.Adapter
{
    /**
     * Each adapter owns its loader; pause, resume and destroy affect only this adapter's loader.
     */
    private ListViewImgLoader imageLoader;
    private Context context;
    private LayoutInflater inflater;
    public List<CircleInfo.CircleNoteInfo> circleNotes = new ArrayList<>();
    /**
     * Static, so the last setClickListener call on any instance of this adapter decides where note
     * taps go.
     */
    public static CircleNoteClickListner clickListener;


    public CircleNoteRecycleViewAdapter(Context context, List<CircleInfo.CircleNoteInfo> notes)
    {
        this.context = context;
        // The caller's list reference is kept as is; a null list gives zero items.
        this.circleNotes = notes;
        imageLoader = new ListViewImgLoader();
        imageLoader.setMemoryCacheSize(1048576);
        imageLoader.setCacheCount(20);
        this.inflater = LayoutInflater.from(context);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be a LinearLayout, or this cast throws.
        LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.circle_detail_info_note_item_community, parent, false);
        return new CircleNoteItemViewHolder(itemView);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Every holder is created by onCreateViewHolder as a CircleNoteItemViewHolder, so this
        // cast always holds; viewType is not used.
        CircleNoteItemViewHolder noteItemViewHolder = (CircleNoteItemViewHolder)holder;
        CircleInfo.CircleNoteInfo info = this.circleNotes.get(position);
        bindItem(noteItemViewHolder, info);
    }

    @Override public int getItemCount()
    {
        return this.circleNotes != null ? this.circleNotes.size() : 0;
    }

    @Override public long getItemId(int position)
    {
        return position;
    }

    public void setClickListener(CircleNoteClickListner listener) {

        clickListener = listener;
    }

    public interface CircleNoteClickListner {
        void onNoteClick(CircleInfo.CircleNoteInfo info);
    }


    public void pause() {
        if (this.imageLoader != null)
            this.imageLoader.pause();
    }

    public void resume() {
        if (this.imageLoader != null)
            this.imageLoader.resume();
    }

    public void destroy() {
        if (this.imageLoader != null)
            this.imageLoader.close();
    }


    /**
     * An inner, non-static class, so it reads the adapter's context and clickListener directly.
     */
    class CircleNoteItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public TextView titleView;
        public TextView viewCountView;
        private LinearLayout.LayoutParams layoutParams;
        private RelativeLayout coverRow;
        /**
         * Set as the last step of bindItem. It is compared by identity to skip a rebind, and the
         * click listener reads it.
         */
        private CircleInfo.CircleNoteInfo boundInfo;
        private ImageView userIcon;
        private ImageView topIcon;
        private ImageView kolIcon;
        private ImageView sexIcon;
        private ImageView coverImage;


        private LinearLayout coverImageLayout;
        private LinearLayout noteItem;
        private TextView userNameView;
        private TextView addTimeView;
        private TopicContainerView topicLabel;
        private TextView summaryView;


        public CircleNoteItemViewHolder(View itemView) {
            super(itemView);
            noteItem = (LinearLayout) itemView.findViewById(R.id.note_item);
            titleView = (TextView) itemView.findViewById(R.id.thread_title);
            viewCountView = (TextView) itemView.findViewById(R.id.view_count);
            topIcon = (ImageView)itemView.findViewById(R.id.top);
            userIcon = (ImageView)itemView.findViewById(R.id.user_icon);
            userNameView = (TextView)itemView.findViewById(R.id.user_name);
            sexIcon = (ImageView)itemView.findViewById(R.id.sex);
            kolIcon = (ImageView)itemView.findViewById(R.id.kol);
            coverImage = (ImageView)itemView.findViewById(R.id.cover_image);
            coverImageLayout = (LinearLayout)itemView.findViewById(R.id.cover_image_layout);
            addTimeView = (TextView)itemView.findViewById(R.id.add_time);
            topicLabel = (TopicContainerView)itemView.findViewById(R.id.topic_label);
            summaryView = (TextView) itemView.findViewById(R.id.summary);

            userNameView.getPaint().setFakeBoldText(true);
            userNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getDimension(R.dimen.name_size));
            titleView.getPaint().setFakeBoldText(true);
            userNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getDimension(R.dimen.name_size));


            // All four views share one listener, which tells them apart by identity.
            noteItem.setOnClickListener(itemClickListener);
            userIcon.setOnClickListener(itemClickListener);
            userNameView.setOnClickListener(itemClickListener);
            sexIcon.setOnClickListener(itemClickListener);
            // A topic tap only records a statistic; the position is not used.
            topicLabel.setOnItemClickListener(new TopicContainerView.OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击话题标签,
                            R.string.页面_圈子_圈子页面);
                }
            });
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == CircleNoteItemViewHolder.this.userIcon
                        || view == CircleNoteItemViewHolder.this.userNameView
                        || view == CircleNoteItemViewHolder.this.sexIcon)
                {
                    // The statistic is recorded before the permission check, so a tap is counted
                    // even when the page does not open.
                    CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击发布用户头像_昵称,
                            R.string.页面_圈子_圈子页面);
                    if(!ViewOnClickAction.checkPermission(R.integer.圈子主页_点击列表上的头像)){
                        return;
                    }
                    // The page opens before setData is passed to it, the same order as in the
                    // ListView card.
                    IPage friendHeroPage = PageLoader.loadPage(1280175,context);
                    CommunityLayout.instance.openPage(friendHeroPage,1);
                    if (CircleNoteItemViewHolder.this.boundInfo.userId != null)
                    {
                        friendHeroPage.callMethod("setData",CircleNoteItemViewHolder.this.boundInfo.userId);
                    }
                }

                if (view == CircleNoteItemViewHolder.this.noteItem){
                    // A row tap is counted only when a listener is set.
                    if (clickListener != null) {
                        CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击帖子,
                                R.string.页面_圈子_圈子页面);
                        clickListener.onNoteClick(CircleNoteItemViewHolder.this.boundInfo);
                    }
                }
            }
        };
    }

    /**
     * Empty or null title, count, nickname and sex are cleared on a recycled holder; visibility
     * and the avatar are reset too.
     */
    public void bindItem(CircleNoteItemViewHolder holder, CircleInfo.CircleNoteInfo info)
    {
        if (info == null) {return;}
        // The check is by identity. The same object is not rebound, while a different object with
        // equal content is rebound fully.
        if (info == holder.boundInfo) { return; }

        // top flag
        if (info.isTop)
        {
            holder.topIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.topIcon.setVisibility(View.GONE);
        }

        // set title
        if(!TextUtils.isEmpty(info.title)){
            holder.titleView.setText(info.title);
        } else {
            holder.titleView.setText("");
        }

        // view count
        if (!TextUtils.isEmpty(info.viewCount))
        {
            holder.viewCountView.setText(info.viewCount);
        } else {
            holder.viewCountView.setText("");
        }
        // kolFlag 0 hides the badge and keeps its space, 1 shows it, and any other value keeps the
        // previous visibility.
        if (info.kolFlag == 0){
            holder.kolIcon.setVisibility(View.INVISIBLE);
        }else if (info.kolFlag == 1){
            holder.kolIcon.setVisibility(View.VISIBLE);
        }

        // Nick Name
        if(!TextUtils.isEmpty(info.nickname)) {
            holder.userNameView.setText(info.nickname);
        } else {
            holder.userNameView.setText("");
        }

        // Sex bitmap
        if(!TextUtils.isEmpty(info.sex)) {
            // Trimmed before comparing; any non-empty value other than "男" shows the female icon,
            // and an empty value hides the icon.
            String sex = info.sex.trim();
            if (sex.equals("男")) {
                holder.sexIcon.setImageResource(R.drawable.user_male_icon);
            }else{
                holder.sexIcon.setImageResource(R.drawable.user_female_icon);
            }
            holder.sexIcon.setVisibility(View.VISIBLE);
        } else {
            holder.sexIcon.setVisibility(View.GONE);
        }

        // Avatar bitmap
        holder.userIcon.setImageBitmap(null);
        holder.userIcon.setBackgroundResource(R.drawable.avatar_icon_default_bg4);
        holder.userIcon.setPadding(1, 1, 1, 1);
        if (!TextUtils.isEmpty(info.avatarUrl))
        {
            String useravaterImgUrl = info.avatarUrl;
            // Type 1 selects a requested size of 100 and a circular crop in loadImage.
            loadImage(holder.userIcon,useravaterImgUrl,1);
        }
        else {
            holder.userIcon.setBackgroundResource(R.drawable.avatar_icon_default_bg4);
            holder.userIcon.setPadding(1, 1, 1, 1);
        }

        //有照片模式
        if (TextUtils.isEmpty(info.displayType)){
            holder.coverImageLayout.setVisibility(View.GONE);
            holder.summaryView.setVisibility(View.GONE);
        }else{
            if(info.displayType.trim().equals("img_info")){
                holder.summaryView.setVisibility(View.GONE);
                // 贴图
                holder.coverImage.setImageBitmap(null);
                holder.coverImageLayout.setVisibility(View.VISIBLE);
                String coverUrl = info.coverUrl;
                if(!TextUtils.isEmpty(coverUrl)){
                    // Utils.isGif decides the path: GIFs go to Glide so they can animate, and
                    // other images go to the shared loader at size 500.
                    if(!Utils.isGif(coverUrl)){
                        loadImage(holder.coverImage,coverUrl,2);
                    }else{
                        //用Glide加载gif
                        loadGif(holder.coverImage,coverUrl);
                    }
                }
            //无照片模式
            }else if(info.displayType.trim().equals("empty")){
                holder.coverImageLayout.setVisibility(View.GONE);
                holder.summaryView.setVisibility(View.VISIBLE);
                holder.summaryView.setText(info.summary);
            }
        }


        // An empty addTime leaves the previous text on a recycled holder.
        if(!TextUtils.isEmpty(info.addTime)) {
            holder.addTimeView.setText(info.addTime);
        }

        // Both a null topic list and an empty one hide the label.
        if (info.topics != null){
            if(info.topics.size() >0){
                holder.topicLabel.setData(info.topics);
                holder.topicLabel.setVisibility(View.VISIBLE);
            }else {
                holder.topicLabel.setVisibility(View.GONE);
            }
        }else {
            holder.topicLabel.setVisibility(View.GONE);
        }

        // Recorded only here, so the early returns at 637 and 638 leave the previous note in
        // place.
        holder.boundInfo = info;
    }

    private void loadImage(final ImageView imageView, final String url, int type){
        // Type 1 requests 100 and any other type requests 500; for example, a cover passed with
        // type 2 loads at Utils.scalePixel(500).
        int targetSize = type == 1 ? 100 : 500;
        // Any "https" URL also starts with "http" and goes to the loader. Everything else is
        // decoded from a local path at 200 scaled, whatever the type.
        if (!url.startsWith("http") && !url.startsWith("https")){
            Bitmap viewBitmap = Utils.decodeBitmap(url, Utils.scalePixel(200));
            imageView.setImageBitmap(viewBitmap);
        }else{
            final int finalType = type;
            // The load is keyed by the target view's hashCode, so repeated loads into one view
            // share a key.
            imageLoader.loadImage(imageView.hashCode(), url, Utils.scalePixel(targetSize), new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String s, int i, int i1) {

                }

                @Override
                public void onLoaded(String s, String s1, Bitmap bitmap) {
                    // The delivered URL must equal the URL requested in this call. Type 1 bitmaps
                    // are cropped to a circle, type 2 are shown as is, and any other type is
                    // ignored.
                    if (bitmap != null && s.equals(url))
                    {
                        if (finalType == 1){
                            Bitmap viewBitmap = BitmapUtil.toCircle(bitmap);
                            imageView.setImageBitmap(viewBitmap);
                        }else if (finalType == 2){
                            imageView.setImageBitmap(bitmap);
                        }

                    }
                }
            });
        }
    }
    private void loadGif(final ImageView imageView, String url){
        // Glide is tied to the adapter's context. asGif forces GIF decoding, and
        // DiskCacheStrategy.ALL keeps both the source and the resized data on disk.
        Glide.with(context)
                .load(url) //Gif图url
                .asGif() //强制Gif格式
                .diskCacheStrategy(DiskCacheStrategy.ALL) //缓存多个尺寸
                .into(new SimpleTarget<GifDrawable>() {
                    @Override
                    public void onResourceReady(final GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                        setGifDrawable(resource,glideAnimation);
                    }
                    public void setGifDrawable(final GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation){
                        imageView.setImageDrawable(resource);
                        // A GifDrawable does not animate until start is called, so it is started
                        // right after it is set.
                        resource.start();
                    }
                });
    }
}
