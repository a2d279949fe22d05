/*
 * Binds a RecyclerView list of product beauty notes, where each row shows a round avatar, a masked
 * user name, the SKU, expandable note text, a comment time, up to three photos and an optional
 * reply. Rows come from the constructor, replaceNotes or appendNotes, and each bind reads them by
 * position. Row views are tagged with their bound position so late Glide callbacks and
 * expand/collapse events can be matched to the row now on screen. Photo taps go to
 * OnNoteActionListener, and expand states are kept per position and reapplied on the next bind.
 */
package com.elnenor.beautymall.adapters.goods;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.BaseAdapter;
import com.elnenor.beautymall.adapters.CommonViewHolder;
import com.elnenor.beautymall.bean.goods.GoodsBeautyNote;
import com.elnenor.beautymall.utils.TimeFormatUtils;
import cn.garmevio.jane.util.GlideCircleTransform;
import com.elnenor.beautymall.views.note.ExpandableTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class GoodsNoteAdapter extends BaseAdapter {

    /**
     * When the constructor gets a non-null list, it keeps that same instance, so replaceNotes and
     * appendNotes change the caller's list too.
     */
    private List<GoodsBeautyNote.RowsBean> rows;
    private OnNoteActionListener listener;
    private LayoutInflater inflater;
    private Context context;

    // 保存 position 与 展开状态的Map<坐标, 展开状态>
    private SparseArray<Integer> expandStates = new SparseArray<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder coming from createNoteHolder.
        bindNoteHolder((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNoteHolder(parent, viewType);
    }

    /**
     * A null list becomes an empty one, so getItemCount and appendNotes work without a null check.
     */
    public GoodsNoteAdapter(List<GoodsBeautyNote.RowsBean> rows, Context context) {
        if (rows == null) {
            this.rows = new ArrayList<>();
        } else {
            this.rows = rows;
        }
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setClickListener(OnNoteActionListener listener) {
        this.listener = listener;
    }

    /**
     * 替换
     *
     * @param rows
     */
    public void replaceNotes(List<GoodsBeautyNote.RowsBean> rows) {
        // A null argument leaves the current rows and expand states untouched.
        if (rows != null) {
            this.rows.clear();
            // Expand states are keyed by position, and after a replace those positions hold
            // different notes, so the old states must go.
            expandStates.clear();
            this.rows.addAll(rows);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds to the end and refreshes the whole list; a null argument does nothing.
     */
    public void appendNotes(List<GoodsBeautyNote.RowsBean> rows) {
        if (rows != null) {
            this.rows.addAll(rows);
            notifyDataSetChanged();
        }
    }

    public CommonViewHolder createNoteHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return CommonViewHolder.create(inflater.inflate(R.layout.item_goods_beauty_notes, parent, false));
    }

    @Override
    public int getItemCount() {
        return rows != null ? rows.size() : 0;
    }

    public void bindNoteHolder(CommonViewHolder holder, final int position) {
        // Lets BaseAdapter do its own binding first, then fills the note views.
        super.onBindViewHolder(holder, position);
        bindNoteViews(holder, position);
    }

    /**
     * Resets every view a recycled holder may have changed (image visibility and tags, text,
     * margins, reply visibility), because holders are reused for other positions.
     */
    private void bindNoteViews(CommonViewHolder holder, int position) {
        // 获取item
        ImageView imgHead = (ImageView) holder.findView(R.id.img_head_goods_note);
        TextView txtName = (TextView) holder.findView(R.id.txt_name_goods_note);
        TextView txtSku = (TextView) holder.findView(R.id.txt_sku_goods_note);
        final LinearLayout layoutPics = (LinearLayout) holder.findView(R.id.layout_pics);
        final ImageView imgOne = (ImageView) holder.findView(R.id.img_one_goods_note);
        final ImageView imgTwo = (ImageView) holder.findView(R.id.img_two_goods_note);
        final ImageView imgThree = (ImageView) holder.findView(R.id.img_three_goods_note);
        final TextView txtTime = (TextView) holder.findView(R.id.txt_time_goods_note);
        TextView txtReplied = (TextView) holder.findView(R.id.txt_president_replied_goods_note);
        final ExpandableTextView txtNote = (ExpandableTextView) holder.findView(R.id.txt_note_goods_note);
        // txtNote 设置tag
        txtNote.setTag(position);

        // 设置图片位置
        setVisibilityAndTag(imgOne, View.GONE, position);
        // All three images start hidden and tagged with this position; loadPhoto makes visible
        // only as many as there are URLs, so a recycled row never shows another note's photos.
        setVisibilityAndTag(imgTwo, View.GONE, position);
        setVisibilityAndTag(imgThree, View.GONE, position);

        // 获取对应item的数据
        final GoodsBeautyNote.RowsBean rowsBean = rows.get(position);
        String userHead = rowsBean.getUserProfilePhoto();
        // See maskName for how names are shortened, e.g. "abcdef" becomes "a**f".
        String userName = maskName(rowsBean.getUserName());

        // 加载头像
        Glide.with(BeautyMallConfig.mApplication).load(userHead).transform(new GlideCircleTransform(BeautyMallConfig.mApplication)).into(imgHead);
        // 设置name 和 sku
        txtName.setText(userName);
        txtSku.setText(rowsBean.getGoodsInfo().getSku());
        // 设置展开部分
        bindExpandableText(txtNote, URLDecoder.decode(rowsBean.getText()), position);
        // 设置评论时间
        txtTime.setVisibility(rowsBean.getCommentTime() == 0 ? View.GONE : View.VISIBLE);
        // The text is set even when the time is 0 and the view is hidden.
        setCommentTime(txtTime, rowsBean);

        // 设置图片
        final List<String> photoUrls  = rowsBean.getImgs();
        // The photo row is hidden when the URL list is null or empty.
        layoutPics.setVisibility(photoUrls == null || photoUrls.size() == 0 ? View.GONE : View.VISIBLE);
        // 保存3个 Drawable
        final Drawable[] drawables = new Drawable[3];
        // Only indexes 0 to 2 are loaded; any further URLs are skipped. The drawables slots fill
        // in later from onPhotoLoaded, so a tap before a load finishes passes null for that slot.
        if (photoUrls != null) {
            for (int i = 0; i < photoUrls.size(); i++) {
                if (i == 0) {
                    loadPhoto(position, imgOne, photoUrls, drawables, i);
                } else if (i == 1) {
                    loadPhoto(position, imgTwo, photoUrls, drawables, i);
                } else if (i == 2) {
                    loadPhoto(position, imgThree, photoUrls, drawables, i);
                }
            }
        }



        // 设置点击
        setupClickListeners(imgOne, imgTwo, imgThree, photoUrls, position, txtNote, drawables);

        // 设置回复
        String replyText = rowsBean.getReplyText();
        String replyName = rowsBean.getReplyUserName();
        // The reply shows only when both the text and the replier's name are non-null.
        if (replyText != null && replyName != null) {
            SpannableStringBuilder style = new SpannableStringBuilder(replyName + "回复：" + replyText);
            // The offset 3 is the length of "回复：". For a name "abc" and text "hi", the first
            // colour covers 0 to 6 ("abc回复：") and the second covers 6 to 8 ("hi").
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, replyName.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#7b7b7b")), replyName.length() + 3, replyName.length() + replyText.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtReplied.setText(style);
            txtReplied.setVisibility(View.VISIBLE);

            // The photo row's bottom margin is 0 without photos; with photos it is the x43
            // dimension when a reply follows and x50 when none does.
            if (photoUrls == null || photoUrls.size() == 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutPics.getLayoutParams();
                layoutParams.bottomMargin = 0;
                layoutPics.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutPics.getLayoutParams();
                layoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.x43);
                layoutPics.setLayoutParams(layoutParams);
            }
        } else {
            if (photoUrls == null || photoUrls.size() == 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutPics.getLayoutParams();
                layoutParams.bottomMargin = 0;
                layoutPics.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutPics.getLayoutParams();
                layoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.x50);
                layoutPics.setLayoutParams(layoutParams);
            }

            txtReplied.setVisibility(View.GONE);
        }
    }

    /**
     * On API 21+ the transition name is the photo URL, the same name GoodsNotePhotoAdapter gives
     * its PhotoView, so a shared-element transition can pair the two.
     */
    private void loadPhoto(final int position, final ImageView imgOne, List<String> photoUrls, final Drawable[] drawables, final int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgOne.setTransitionName(photoUrls.get(i));
        }
        setVisibilityAndTag(imgOne, View.VISIBLE, position);
        // The placeholder is set at once so a recycled view does not show the previous row's
        // bitmap while loading.
        imgOne.setImageResource(R.drawable.bm_place_holder);
        // A SimpleTarget is used instead of loading into the view directly so the result passes
        // through the position check in onPhotoLoaded.
        Glide.with(BeautyMallConfig.mApplication).load(photoUrls.get(i)).placeholder(R.drawable.bm_place_holder).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                // The raw target hands over an Object, which is cast to GlideDrawable here.
                showDrawable((GlideDrawable) resource, glideAnimation);
            }

            public void showDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                onPhotoLoaded(resource, imgOne, position, drawables, i);
            }
        });
    }

    private void onPhotoLoaded(GlideDrawable resource, ImageView imgOne, int position, final Drawable[] drawables, int i) {
        Object tag = imgOne.getTag();
        // If the view was rebound while loading, for example loaded for position 4 but now tagged
        // 12, the result is dropped and neither the view nor the drawables slot is touched.
        if (((Integer) tag) == position) {// 预防滑动错位
            drawables[i] = resource;
            imgOne.setImageDrawable(resource);
        }
    }

    private void setCommentTime(TextView txtTime, GoodsBeautyNote.RowsBean rowsBean) {
        String time = TimeFormatUtils.formatTimestamp(rowsBean.getCommentTime());
        txtTime.setText(time);
    }

    private void bindExpandableText(ExpandableTextView txtNote, String text, int position) {
        final SpannableString spanString = new SpannableString(text);
        // 设置展开部分
        if (((Integer) txtNote.getTag()) == position) {// 预防滑动错位
            Integer integer = expandStates.get(position);
            // The available width is the x720 dimension minus twice x28. The last argument is the
            // stored expand state, or 0 when none has been recorded for this position.
            txtNote.setContent(text, (int) (context.getResources().getDimension(R.dimen.x720) - context.getResources().getDimension(R.dimen.x28) * 2), integer == null ? 0 : integer);
        }
    }

    // 设置姓名
    private String maskName(String userName) {
        // Keeps the first character and hides the rest: one character gives "a**", two or three
        // keep first and last around one star ("abc" to "a*c"), and four or more keep first and
        // last around two stars ("abcdef" to "a**f").
        String newNmae = "";
        StringBuilder stringBuilder = new StringBuilder();
        if (userName.length() == 1) {
            newNmae = stringBuilder.append(userName.charAt(0)).append("**").toString();
        } else if (userName.length() == 2 || userName.length() == 3) {
            newNmae = stringBuilder.append(userName.charAt(0)).append("*").append(userName.charAt(userName.length() - 1)).toString();
        } else {
            newNmae = stringBuilder.append(userName.charAt(0)).append("**").append(userName.charAt(userName.length() - 1)).toString();
        }
        return newNmae;
    }

    /**
     * Each image passes its fixed index 0, 1 or 2, which matches the URL and drawables index.
     * Hidden images get listeners too, but a GONE view receives no clicks.
     */
    private void setupClickListeners(final ImageView imgOne, final ImageView imgTwo, final ImageView imgThree, final List<String> photoUrls, final int position, final ExpandableTextView txtNote, final Drawable[] drawables) {
        // 3个 view
        final ArrayList<View> views = collectViews(imgOne, imgTwo, imgThree);
        if (photoUrls != null && photoUrls.size() > 0) {
            imgOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNoteAction(v, position, 0, photoUrls, drawables[0], views);
                }
            });
            imgTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNoteAction(v, position, 1, photoUrls, drawables[1], views);
                }
            });
            imgThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNoteAction(v, position, 2, photoUrls, drawables[2], views);
                }
            });
        }
        // The events read the view's tag, not the bound position, so a recycled view reports the
        // row it now shows.
        txtNote.setExpandListener(new ExpandableTextView.ExpandListener() {
            @Override
            public void onExpand(ExpandableTextView expandableTextView) {
                Object tag = expandableTextView.getTag();
                if (tag != null && tag instanceof Integer) {
                    expandStates.put((Integer) tag, expandableTextView.getExpandState());
                }
            }

            @Override
            public void onCollapse(ExpandableTextView expandableTextView) {
                Object tag = expandableTextView.getTag();
                if (tag != null && tag instanceof Integer) {
                    expandStates.put((Integer) tag, expandableTextView.getExpandState());
                }
            }
        });
    }

    @NonNull
    private ArrayList<View> collectViews(ImageView imgOne, ImageView imgTwo, ImageView imgThree) {
        ArrayList<View> images = new ArrayList<>();
        images.add(imgOne);
        images.add(imgTwo);
        images.add(imgThree);
        return images;
    }

    /**
     * The tag is the position that onPhotoLoaded later compares against.
     */
    private void setVisibilityAndTag(View view, int visibility, int pos) {
        view.setVisibility(visibility);
        view.setTag(pos);
    }

    public interface OnNoteActionListener {
        /**
         * The last parameter receives all three image views of the row, not only the first.
         */
        void onNoteAction(View view, int position, int index, List<String> photos, Drawable drawable, List<View> imgOne);
    }

}
