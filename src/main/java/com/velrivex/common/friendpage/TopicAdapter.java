/*
 * Builds one tag chip per string for a FlowLayout, styled by the options set on the adapter. Each
 * getView call inflates a new chip and colours its text by whether the tag is in selectedTags. It
 * then shows or hides the delete and topic icons and attaches click listeners that report the tag
 * text or its position to the two listener interfaces. The setters only store values, which take
 * effect the next time getView runs.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

class TopicAdapter extends TagAdapter {

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALT = 0;
    private ImageView deleteIcon;
    private ImageView topicIcon;

    private int tagTextColor;
    private List<String> tags;
    private List<String> selectedTags;
    private boolean deletable;
    private boolean showTopicIcon;
    private Context context;
    private OnTagClickListener tagClickListener;
    private OnTagDeleteClickListener tagDeleteListener;
    private String selectedTag;

    public TopicAdapter(Context context, List<String> tagList, boolean deletable) {
        super(tagList);
        this.context = context;
        this.tags = tagList;
        this.deletable = deletable;
    }

    /**
     * This form leaves deletable false, so chips show no delete icon until setDeletable(true) is
     * called.
     */
    public TopicAdapter(Context context, List<String> tagList) {
        super(tagList);
        this.context = context;
        this.tags = tagList;
    }

    @Override
    public View getView(FlowLayout parent, final int position, Object o) {

        // The chip is inflated without a parent, so its XML layout params are not applied; they
        // are replaced by hand below.
        LinearLayout resView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.addtopic_tag, null);

        // With a null or empty tag list, the bare inflated chip is returned with no text and no
        // listeners.
        if (tags != null && tags.size() > 0) {
            TextView name = (TextView) resView.findViewById(R.id.tag_name);
            name.setText(tags.get(position));

            // Membership is by string equality. The chosen colour is stored in tagTextColor,
            // replacing any value given through setTagTextColor.
            if (selectedTags != null && selectedTags.contains(tags.get(position))) {
                tagTextColor = context.getResources().getColor(R.color.addtopic_tag_txt_color_select);
            } else {
                tagTextColor = context.getResources().getColor(R.color.addtopic_tag_txt_color_normal);
            }
            name.setTextColor(tagTextColor);


            deleteIcon = (ImageView) resView.findViewById(R.id.tag_delete_img);
            topicIcon = (ImageView) resView.findViewById(R.id.tag_topic_icon);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            resView.setLayoutParams(lp);
            // lp is already attached to resView, so setting margins afterwards still changes the
            // chip's params: 15 scaled px to the right and below.
            lp.setMargins(0, 0, Utils.scaleWidthPx(15), Utils.scaleWidthPx(15));

            // A deletable chip pads only its left side by 24 scaled dp. The first chip, when its
            // text equals selectedTag, drops the icon and gets 24 on both sides, like a
            // non-deletable chip.
            if (deletable) {
                deleteIcon.setVisibility(View.VISIBLE);
                resView.setPadding(Utils.scaleDp(24), 0, 0, 0);
                if (position == 0 && !TextUtils.isEmpty(selectedTag) && selectedTag.equals(tags.get(0))) {
                    deleteIcon.setVisibility(View.GONE);
                    resView.setPadding(Utils.scaleDp(24), 0, Utils.scaleDp(24), 0);
                }
            } else {
                deleteIcon.setVisibility(View.GONE);
                resView.setPadding(Utils.scaleDp(24), 0, Utils.scaleDp(24), 0);
            }

            if (showTopicIcon) {
                topicIcon.setVisibility(View.VISIBLE);
            } else {
                topicIcon.setVisibility(View.GONE);
            }

            // The listeners capture position: onTagClick receives tags.get(position) read at click
            // time, and onTagDelete receives the index itself.
            resView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(tags.get(position));
                    }
                }
            });

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagDeleteListener != null) {
                        tagDeleteListener.onTagDelete(position);
                    }
                }
            });

        }
        return resView;
    }

    public void setSelectedTag(String selectedTag) {
        this.selectedTag = selectedTag;
    }

    public void setTagTextColor(int tagTextColor) {
        this.tagTextColor = tagTextColor;
    }

    public void setSelectedTags(List<String> selectedTags) {
        this.selectedTags = selectedTags;
    }

    public void setShowTopicIcon(boolean showTopicIcon) {
        this.showTopicIcon = showTopicIcon;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public void setOnTagClickListener(OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public void setOnTagDeleteClickListener(OnTagDeleteClickListener tagDeleteListener) {
        this.tagDeleteListener = tagDeleteListener;
    }

    public interface OnTagClickListener {
        void onTagClick(String topicTitle);
    }

    public interface OnTagDeleteClickListener {
        void onTagDelete(int position);
    }
}
