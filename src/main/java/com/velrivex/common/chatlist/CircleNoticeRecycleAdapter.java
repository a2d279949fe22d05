/*
 * Binds notice entries to rows inflated from circle_notice_item, filling in the texts, a red-spot
 * marker, an optional second text and two images that a shared ListViewImgLoader loads
 * asynchronously. The items list is public, and its owner mutates it directly and then calls
 * notifyDataSetChanged. Each holder remembers the entry it last showed; bindItem uses that to skip
 * rebinding the same object, and the holder passes it to the OnclickCircleNoticeItemListner when a
 * sub-view is clicked. pauseImages, resumeImages and releaseImages pass page lifecycle on to the
 * loader.
 */
package com.velrivex.common.chatlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.List;

/**
 * 圈动态 adapter
 */
public class CircleNoticeRecycleAdapter extends RecyclerView.Adapter {

    /**
     * 上下文环境
     **/
    private Context context;
    /**
     * Shared with the owning page, which clears it and appends to it. getItemCount treats null as
     * zero items.
     */
    public List<PageDataInfo.ReplayPageInfo> items;
    private ListViewImgLoader imgLoader;
    private OnclickCircleNoticeItemListner itemListener;
    private LayoutInflater inflater;

    /**
     * 构造方法
     */
    public CircleNoticeRecycleAdapter(Context context, List<PageDataInfo.ReplayPageInfo> items) {
        this.context = context;
        this.items = items;
        // One loader serves every row, and each request is keyed by the hashCode of the ImageView
        // that will show the image.
        imgLoader = new ListViewImgLoader();
        imgLoader.setMemoryCacheSize(1048576);
        imgLoader.setMaxCount(12);
        inflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent with attachToRoot false, so the parent's layout params apply
        // but RecyclerView still adds the view itself.
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.circle_notice_item, parent, false);
        return new CircleNoteItemHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CircleNoteItemHolder h = (CircleNoteItemHolder) holder;
        h.position = position;
        PageDataInfo.ReplayPageInfo entry = items.get(position);

        bindItem(h, entry);

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns early when the holder already shows this exact object (reference equality). After a
     * page is appended and notifyDataSetChanged runs, rows still bound to the same entries keep
     * their state, including a red spot hidden by a click, and do not start their images again.
     */
    private void bindItem(final CircleNoteItemHolder holder, final PageDataInfo.ReplayPageInfo info) {

        if (info == null || info == holder.replyInfo) {
            return;
        }

        holder.replyInfo = info;


        // Cleared first, because holders are recycled and a null artId must not leave a previous
        // entry's text in place.
        holder.contentText.setText("");

        if (info.artId != null) {
            SmileyParser parser = new SmileyParser(context);
            holder.contentText.setText(parser.parse(info.artId, 30));
        }


        holder.nameView.setText("");
        if (info.targetName != null) {
            // Example: a 10-character name becomes its first 8 characters plus "...", 11
            // characters in all; a name of 8 characters or fewer is shown unchanged.
            if (info.targetName.length() > 8) {
                String username = info.targetName.substring(0, 8) + "...";
                holder.nameView.setText(username);
            } else {
                holder.nameView.setText(info.targetName);
            }

        }

        // 0 hides the marker but keeps its space (INVISIBLE) and 1 shows it; any other value
        // leaves the visibility from the previous bind.
        if (info.likeCount == 0) {
            holder.kolView.setVisibility(View.INVISIBLE);
        } else if (info.likeCount == 1) {
            holder.kolView.setVisibility(View.VISIBLE);
        }

        if (info.targetAvatar != null) {
            holder.timeView.setText(info.targetAvatar);
        }

        if (info.replyTime != null) {
            holder.titleView.setText(info.replyTime);
        }

        // The spot is shown only for "0" and hidden for any other non-null value; a null avatar
        // leaves the recycled row's spot as it was.
        if (info.avatar != null) {
            if ("0".equals(info.avatar)) {
                holder.redSpot.setVisibility(View.VISIBLE);
            } else {
                holder.redSpot.setVisibility(View.GONE);
            }
        }

        // Reset to hidden each bind. It is shown only when circleId is "1" and targetContent is
        // non-empty.
        holder.contentTextView.setText("");
        holder.contentTextView.setVisibility(View.GONE);
        if ("1".equals(info.circleId)) {
            if (!TextUtils.isEmpty(info.targetContent)) {
                holder.contentTextView.setVisibility(View.VISIBLE);
                SmileyParser parser = new SmileyParser(context);
                holder.contentTextView.setText(parser.parse(info.targetContent, 34));
            } else {
                holder.contentTextView.setVisibility(View.GONE);
            }
        }


        //头像
        holder.avatarView.setImageBitmap(null);
        // Placeholder background shown until the avatar bitmap arrives.
        holder.avatarView.setBackgroundResource(R.drawable.notice_user_img_bg);
        if (!TextUtils.isEmpty(info.targetId)) {

            // Requests targetId at Utils.toPixel(140). The callback sets the bitmap only when one
            // was returned and arg0 equals the requested targetId, and shapes it first with
            // BitmapUtil.makeAvatarBitmap.
            imgLoader.loadImage(holder.avatarView.hashCode(), info.targetId, Utils.toPixel(140), new DnImg.OnDnImgListener() {


                @Override
                public void onProgress(String s, int i, int i1) {

                }

                @Override
                public void onLoaded(String arg0, String arg1, Bitmap bitmap) {
                    if (bitmap != null && arg0.equals(info.targetId)) {
                        Bitmap afterBitmap = BitmapUtil.makeAvatarBitmap((bitmap));
                        holder.avatarView.setImageBitmap(afterBitmap);
                    }
                }
            });


        }

        //图片
        holder.contentImage.setImageBitmap(null);
        // Grey placeholder shown until the content image loads.
        holder.contentImage.setBackgroundColor(0xffededed);

        if (!TextUtils.isEmpty(info.artTitle)) {
            // Same pattern as the avatar, with a Utils.toPixel(200) request size and the bitmap
            // shown unshaped.
            imgLoader.loadImage(holder.contentImage.hashCode(), info.artTitle, Utils.toPixel(200), new DnImg.OnDnImgListener() {


                @Override
                public void onProgress(String s, int i, int i1) {

                }

                @Override
                public void onLoaded(String arg0, String arg1, Bitmap bitmap) {
                    if (bitmap != null && arg0.equals(info.artTitle)) {
                        holder.contentImage.setImageBitmap((bitmap));
                    }
                }
            });


        }


    }

    /**
     * holder
     */
    class CircleNoteItemHolder extends RecyclerView.ViewHolder {


        private int position;
        /**
         * Set by bindItem. bindItem's identity check compares against it, and every click reports
         * it to the listener.
         */
        private PageDataInfo.ReplayPageInfo replyInfo;

        /**
         * item
         **/
        private LinearLayout itemLayout;

        /**
         * 头像
         **/
        private ImageView avatarView;
        /**
         * kol标志
         **/
        private ImageView kolView;
        /**
         * 时间布局
         **/
        private LinearLayout timeLayout;
        /**
         * 名字
         **/
        private TextView nameView;
        /**
         * 时间
         **/
        private TextView timeView;
        /**
         * 标题
         **/
        private TextView titleView;
        /**
         * 内容提示
         **/
        private TextView contentTextView;
        /**
         * 图片
         **/
        private ImageView contentImage;
        /**
         * 具体内容
         **/
        private TextView contentText;
        /**
         * 图片布局
         **/
        private LinearLayout imageLayout;
        /**
         * 红点
         **/
        private ImageView redSpot;

        public CircleNoteItemHolder(View itemView) {
            super(itemView);


            // clickListener is a field initializer, which Java runs before this constructor body,
            // so it is already set when the five views are registered here.
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
            itemLayout.setOnClickListener(clickListener);


            // The avatar gets fixed 70-unit FrameLayout params through Utils.toPixel, replacing
            // whatever the layout file specified.
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(Utils.toPixel(70),
                    Utils.toPixel(70));
            avatarView = (ImageView) itemView.findViewById(R.id.notice_re_user_iv);
            avatarView.setLayoutParams(fl);


            avatarView.setOnClickListener(clickListener);
            kolView = (ImageView) itemView.findViewById(R.id.circle_notice_kol);

            nameView = (TextView) itemView.findViewById(R.id.notice_re_user_name);
            nameView.setTextSize(context.getResources().getDimension(R.dimen.name_size));
            nameView.getPaint().setFakeBoldText(true);

            timeView = (TextView) itemView.findViewById(R.id.notice_re_add_time);
            timeView.setTextSize(context.getResources().getDimension(R.dimen.time_size));

            titleView = (TextView) itemView.findViewById(R.id.notice_re_content_title);
            titleView.setTextSize(context.getResources().getDimension(R.dimen.name_size));
            contentTextView = (TextView) itemView.findViewById(R.id.notice_re_content_str);
            contentTextView.setLineSpacing(Utils.toPixel(10), 1.0f);

            LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(Utils.toPixel(140),
                    Utils.toPixel(140));
            contentImage = (ImageView) itemView.findViewById(R.id.notice_content_iv);
            contentImage.setLayoutParams(rl);
            contentText = (TextView) itemView.findViewById(R.id.notice_content_str);
            contentText.setLineSpacing(Utils.toPixel(10), 1.0f);
            redSpot = (ImageView) itemView.findViewById(R.id.notice_replay_red_spot);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.notice_iv_layout);

            imageLayout.setOnClickListener(clickListener);

            timeLayout = (LinearLayout) itemView.findViewById(R.id.time_layout);
            timeLayout.setOnClickListener(clickListener);
            nameView.setOnClickListener(clickListener);

        }

        /**
         * Clicks on avatarView, timeLayout and nameView all go to onAvatarClick. imageLayout goes
         * to onOriginalClick together with the row's redSpot, and itemLayout calls onReplyClick
         * and then onViewHidden(redSpot). With no listener set, every click is ignored.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == avatarView) {
                    if (itemListener != null) {
                        itemListener.onAvatarClick(replyInfo);
                    }

                } else if (v == imageLayout) {
                    if (itemListener != null) {
                        itemListener.onOriginalClick(replyInfo, redSpot);
                    }
                } else if (v == itemLayout) {
                    if (itemListener != null) {
                        itemListener.onReplyClick(replyInfo);
                        itemListener.onViewHidden(redSpot);
                    }
                } else if (v == timeLayout) {
                    if (itemListener != null) {
                        itemListener.onAvatarClick(replyInfo);
                    }
                } else if (v == nameView) {
                    if (itemListener != null) {
                        itemListener.onAvatarClick(replyInfo);
                    }
                }
            }
        };

    }

    /**
     * Implemented by the owning page. redSpot arguments are the clicked row's spot view, so the
     * page can hide it directly.
     */
    public interface OnclickCircleNoticeItemListner {

        void onViewHidden(View redSpot);

        void onReplyClick(PageDataInfo.ReplayPageInfo info);

        void onOriginalClick(PageDataInfo.ReplayPageInfo info, View redSpot);

        void onAvatarClick(PageDataInfo.ReplayPageInfo info);
    }

    public void setItemListener(OnclickCircleNoticeItemListner listener) {
        this.itemListener = listener;
    }

    /**
     * pauseImages, resumeImages and releaseImages each do nothing when imgLoader is null.
     */
    public void pauseImages() {
        if (imgLoader != null) {
            imgLoader.pause();
        }
    }

    public void resumeImages() {
        if (imgLoader != null) {
            imgLoader.resume();
        }
    }

    public void releaseImages() {
        if (imgLoader != null) {
            imgLoader.close();
        }
    }

}
