/*
 * Shows CupidMatchListData rows in a RecyclerView, each with an avatar, nickname, date, sex icon,
 * red "new" spot, master badge and an optional checkbox. Selection lives in the static
 * MatchLikeListPage.selectedPositions and selectAll fields, which the adapter reads and writes.
 * bindItem rebuilds every visual state from items and the selection list on each bind. Row taps go
 * to onItemClick, and checkbox-area taps toggle the selection and then report through
 * onCheckChanged. Avatars show the placeholder first, then load through ListViewImgLoader and are
 * cropped to a circle.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;

import java.util.ArrayList;

/**
 * Binds match-list rows and keeps checkbox state in MatchLikeListPage.selectedPositions, which is
 * shared and keyed by adapter position, so rebinding a recycled holder restores each row's check.
 */
public class MRecycleAdapter extends RecyclerView.Adapter<MRecycleAdapter.MyViewHolder> {

    /**
     * When null, rows get no click handler and selection changes are not reported.
     */
    private OnItemClickLitener onItemClickListener;
    boolean checkEnabled = true;

    /**
     * Sets selectAll to true only when every item is selected and checking is disabled, and never
     * clears it here. The listener is told the current selectAll either way. Example: 4 items, 4
     * selected positions, isEnabled false → selectAll becomes true.
     */
    public void setCheckEnabled(boolean isEnabled) {
        this.checkEnabled = isEnabled;
        if (items.size() == MatchLikeListPage.selectedPositions.size() && !checkEnabled) {
            MatchLikeListPage.selectAll = true;
        }
        if (null != onItemClickListener) {
            onItemClickListener.onCheckChanged(MatchLikeListPage.selectAll);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
        void onCheckChanged(boolean isAllSelected);
    }

    public void setOnItemClickListener(OnItemClickLitener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    Context context;
    ListViewImgLoader imgLoader;
    Bitmap placeholderBitmap;
    /**
     * bindItem indexes this list by adapter position, so positions must stay within its size.
     */
    ArrayList<CupidMatchListData> items = new ArrayList<>();
    AlphaAnimation fadeIn;

    public MRecycleAdapter(Context context, ListViewImgLoader imgLoader, Bitmap placeholderBitmap, boolean showCheckedBox) {
        this.context = context;
        this.imgLoader = imgLoader;
        this.placeholderBitmap = placeholderBitmap;
        this.showCheckedBox = showCheckedBox;
        // Played on the checkbox when it becomes checked. With fillAfter false, the view does not
        // keep the animation's final alpha once it ends.
        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(200);
        fadeIn.setFillAfter(false);
    }

    /**
     * When false, bindItem hides the checkbox but still attaches the checkbox-area click handler.
     */
    boolean showCheckedBox = false;

    public void bindItem(final MyViewHolder holder, final int position) {
        // Reloads only when this holder last showed a different avatar URL (TextUtils.equals
        // accepts nulls). Setting the placeholder first keeps a recycled holder from showing the
        // previous row's image while loading.
        if (!TextUtils.equals(holder.userId, items.get(position).avatar)) {
            holder.pic.setImageBitmap(placeholderBitmap);
            loadImage(items.get(position).avatar, holder.pic, true);
        }

        // String concatenation turns a null value into the text "null" instead of throwing.
        holder.username.setText("" + items.get(position).nickname);
        holder.date.setText("" + items.get(position).date);
        // Any other value, including null, gets the male icon.
        if ("女".equals(items.get(position).sex)) {
            holder.sex.setBackgroundResource(R.drawable.user_female_icon);
        } else {
            holder.sex.setBackgroundResource(R.drawable.user_male_icon);
        }
        
        if ("1".equals(items.get(position).isNew)) {
            holder.redLabel.setBackgroundResource(R.drawable.notification_red_spot);
        } else {
            // Resource 0 clears the background, so a recycled row does not keep an old spot.
            holder.redLabel.setBackgroundResource(0);
        }

        if ("1".equals(items.get(position).isMaster)) {
            holder.masterSign.setVisibility(View.VISIBLE);
        } else {
            holder.masterSign.setVisibility(View.GONE);
        }

        // Stored after the load check so the next bind of this holder can compare against it.
        holder.userId = items.get(position).avatar;

        if (null != onItemClickListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this row was bound.
                    onItemClickListener.onItemClick(v, position);
                }
            });
        }

        holder.checkboxArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks only if the position is found in the list. The element is removed by
                // passing the value fetched from the list. If the position is absent, nothing
                // changes, but the listener is still notified below.
                if (holder.checkbox.isChecked()) {
                    int i = 0;
                    for (i = 0; i < MatchLikeListPage.selectedPositions.size(); i++) {
                        if (MatchLikeListPage.selectedPositions.get(i) == (position)) {
                            holder.checkbox.setChecked(false);
                            MatchLikeListPage.selectAll = false;
                            MatchLikeListPage.selectedPositions.remove(MatchLikeListPage.selectedPositions.get(i));
                            holder.checkbox.setBackgroundResource(R.drawable.cupid_check_btn_uncheck);
                            break;
                        }
                    }
                } else {
                    holder.checkbox.setChecked(true);
                    // The position is appended without a duplicate check.
                    MatchLikeListPage.selectedPositions.add(position);
                    CommunityLayout.skinPackageManager.applyDrawable(holder.checkbox, R.drawable.cupid_check_btn_check);
                    // Example: 3 items, the third one checked while checkEnabled is false → 3 ==
                    // 3, so selectAll becomes true. While checkEnabled is true, this branch never
                    // sets it.
                    if (items.size() == MatchLikeListPage.selectedPositions.size() && !checkEnabled) {
                        MatchLikeListPage.selectAll = true;
                    }
                    holder.checkbox.startAnimation(fadeIn);
                }
                if (null != onItemClickListener) {
                    onItemClickListener.onCheckChanged(MatchLikeListPage.selectAll);
                }
            }
        });

        if (showCheckedBox) {
            // Reset to unchecked first, so a recycled holder starts clean before the selection
            // list is consulted.
            holder.checkbox.setChecked(false);
            holder.checkbox.setBackgroundResource(R.drawable.cupid_check_btn_uncheck);
            for (int i = 0; i < MatchLikeListPage.selectedPositions.size(); i++) {
                if (MatchLikeListPage.selectedPositions.get(i) == position) {//判断该item是否被勾选，保证滑动中check不会乱跳
                    holder.checkbox.setChecked(true);
                    CommunityLayout.skinPackageManager.applyDrawable(holder.checkbox, R.drawable.cupid_check_btn_check);
                    break;
                }
            }
            holder.checkbox.setVisibility(View.VISIBLE);
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }
    }

    public MyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout_ attributes on the layout's root are not applied.
        View scene = LayoutInflater.from(context).inflate(R.layout.match_list_items, null);
        return new MyViewHolder(scene);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView pic;
        TextView username;
        TextView date;
        ImageView redLabel;
        ImageView sex;
        CheckBox checkbox;
        RelativeLayout checkboxArea;
        ImageView masterSign;

        /**
         * Starts empty, so the first bind loads any non-empty avatar URL.
         */
        String userId = "";

        public MyViewHolder(View itemView) {
            super(itemView);
            pic = (RoundedImageView) itemView.findViewById(R.id.pic);
            username = (TextView) itemView.findViewById(R.id.username);
            date = (TextView) itemView.findViewById(R.id.date);
            redLabel = (ImageView) itemView.findViewById(R.id.red_label);
            sex = (ImageView) itemView.findViewById(R.id.sex);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
            checkboxArea = (RelativeLayout) itemView.findViewById(R.id.checkbox_area);
            masterSign = (ImageView) itemView.findViewById(R.id.master_sign);
        }
    }

    /**
     * Does nothing for a null URL. The request is keyed by the ImageView's hashCode, with 150
     * passed through unchanged. bindItem always passes isCircle as true.
     */
    public void loadImage(final String url, final ImageView imageView, final boolean isCircle) {
        if (null != url) {
            imgLoader.loadImage(imageView.hashCode(), url, 150, new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url2, int total, int now) {
                }
                @Override
                public void onLoaded(String url2, String pathName, Bitmap bmp) {
                    // Drops results whose URL differs from the one requested for this call.
                    if (url.equals(url2)) {
                        if (isCircle) {
                            Bitmap bitmap = BitmapUtil.toCircle(bmp);
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setImageBitmap(bmp);
                        }
                    }
                }
            });
        }
    }

}
