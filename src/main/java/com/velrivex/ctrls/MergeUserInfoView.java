/*
 * Shows an inflated panel, centred and Utils.toScaledPixel(620) wide, with a title, two avatar
 * images and a cancel control. Taps on them become callbacks on an OnViewClickListener. setData
 * loads the avatars with Glide: the first list entry goes to the circle avatar and the second to
 * the beauty avatar. Taps do nothing until a listener is set with setOnViewClickListener.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.bumptech.glide.Glide;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.Utils;

import java.util.List;

public class MergeUserInfoView extends RelativeLayout implements View.OnClickListener {
    /**
     * These index values are what onAvatarClick receives, letting the listener tell the two
     * avatars apart without view ids.
     */
    public static final int CIRCLE_AVATAR_INDEX = 0;
    public static final int BEAUTY_AVATAR_INDEX = 1;

    private LayoutInflater inflater;

    private TextView titleView;

    private RoundedImageView circleAvatarView;
    private TextView cancelView;

    private RoundedImageView beautyAvatarView;

    private OnViewClickListener clickListener;

    public MergeUserInfoView(@NonNull Context context) {
        this(context,null);
    }

    public MergeUserInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public MergeUserInfoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflater = LayoutInflater.from(context);
        // Inflated with a null root, so the layout file's own root params are ignored. The view
        // gets the params built on the next line instead.
        View view = inflater.inflate(R.layout.merge_user_info_view, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.toScaledPixel(620), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(view, params);

        titleView = (TextView) view.findViewById(R.id.title_merge_user_info);
        // Fake bold is applied on the text paint rather than through a typeface.
        titleView.getPaint().setFakeBoldText(true);
        beautyAvatarView = (RoundedImageView) view.findViewById(R.id.avatar_beauty_merge_user_info);
        circleAvatarView = (RoundedImageView) view.findViewById(R.id.avatar_circle_merge_user_info);
        cancelView = (TextView) view.findViewById(R.id.cancel_merge_user_info);

        beautyAvatarView.setOnClickListener(this);
        circleAvatarView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBeautyAvatar(Bitmap bitmap) {
        beautyAvatarView.setImageBitmap(bitmap);
    }

    public void setCircleAvatar(Bitmap bitmap) {
        circleAvatarView.setImageBitmap(bitmap);
    }

    /**
     * A null or empty list leaves both avatars unchanged. A list with one entry updates only the
     * circle avatar, and entries past the second are ignored. For example, three users load user 0
     * into the circle view and user 1 into the beauty view. override(200,200) has Glide size each
     * image to 200 by 200 pixels.
     */
    public void setData(List<PageDataInfo.UserInfo> userInfos) {
        if (userInfos != null && userInfos.size() > 0) {
            Glide.with(getContext()).load(userInfos.get(0).avatar).override(200,200).into(circleAvatarView);
            if (userInfos.size() > 1) {
                Glide.with(getContext()).load(userInfos.get(1).avatar).override(200,200).into(beautyAvatarView);
            }
        }
    }

    public void setOnViewClickListener(OnViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, every tap is dropped, including cancel.
        if (clickListener != null) {
            // Ids are compared in an if-chain. Any other view using this handler matches no branch
            // and is ignored.
            int id = view.getId();
            if (id == R.id.avatar_beauty_merge_user_info) {
                clickListener.onAvatarClick(BEAUTY_AVATAR_INDEX);
            } else if (id == R.id.avatar_circle_merge_user_info) {
                clickListener.onAvatarClick(CIRCLE_AVATAR_INDEX);
            } else if (id == R.id.cancel_merge_user_info) {
                clickListener.onCancelClick();
            }
        }
    }

    public interface OnViewClickListener {
        void onAvatarClick(int avatarIndex);

        void onCancelClick();
    }
}
