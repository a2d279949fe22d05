/*
 * Shows a horizontal row of topic chips in a RecyclerView, each chip with a title and a delete
 * button, all backed by the shared topics list. The setData overloads and setStringData fill that
 * list and show or hide the whole view. setDefaultTopic appends one entry whose chip hides its
 * delete button. The inner adapter reads topics directly, so every change to the list is followed
 * by a notify call. A tap on delete reports the position to the registered listener before the
 * item is removed.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TopicContainerRecyclerView extends RelativeLayout {

    int wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT;

    int matchParent = LinearLayout.LayoutParams.MATCH_PARENT;

    /**
     * Backing list read by the adapter. setData(List) copies into it rather than replacing it,
     * except when it is handed this same list.
     */
    List<PageDataInfo.TopicInfo> topics = new ArrayList<>();

    /**
     * Space before every chip but the first. The first chip gets edgeSpacing on its left, and the
     * last chip also gets it on its right.
     */
    int itemSpacing = 20; //dp

    int edgeSpacing = 28; //dp

    RecyclerView recyclerView;

    RelativeLayout.LayoutParams relativeParams;

    LinearLayout.LayoutParams linearParams;

    LinearLayoutManager layoutManager;

    TopicAdapter adapter;

    String defaultTopic;

    Context context;

    OnItemDeleteListener deleteListener;

    public TopicContainerRecyclerView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public TopicContainerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public TopicContainerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews(){
        recyclerView = new RecyclerView(context);
        recyclerView.setHorizontalScrollBarEnabled(false);
        relativeParams = new LayoutParams(matchParent, wrapContent);
        this.addView(recyclerView, relativeParams);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TopicAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * A null array leaves topics as it is and redisplays it. Otherwise a fresh list is built and
     * passed on, and the identity check in setData(List) keeps it without copying.
     */
    public void setData(PageDataInfo.TopicInfo[] topicInfos){
        if(topicInfos != null){
            topics = new ArrayList<>();
            for(PageDataInfo.TopicInfo topic : topicInfos){
                topics.add(topic);
            }
        }
        setData(topics);
    }

    public void setData(List<PageDataInfo.TopicInfo> topicDataList){
        // A null or empty list only hides the view; the old items stay in topics and in the
        // adapter.
        if(topicDataList != null && topicDataList.size() > 0){
            // the list may already be the backing list; clearing it would lose the data
            if(topicDataList != topics){
                topics.clear();
                topics.addAll(topicDataList);
            }
            setVisibility(VISIBLE);
            adapter.notifyDataSetChanged();
        }else{
            setVisibility(GONE);
        }
    }

    /**
     * Wraps each string in a TopicInfo with only topicName set, then shows it through setData.
     */
    public void setStringData(List<String> topicStrings){
        if(topicStrings != null && topicStrings.size() > 0){
            setVisibility(VISIBLE);
            List<PageDataInfo.TopicInfo> topicDataList = new ArrayList<>();
            for (int i =0; i < topicStrings.size(); i++) {
                PageDataInfo.TopicInfo topicData = new PageDataInfo.TopicInfo();
                topicData.topicName = topicStrings.get(i);
                topicDataList.add(topicData);
            }
            setData(topicDataList);
        }else{
            setVisibility(GONE);
        }
    }

    /**
     * Appends a topic with this name to the end of the current list and shows the view. Each call
     * adds one more entry, and bindItem hides the delete button on every chip whose name equals
     * this one.
     */
    public void setDefaultTopic(String defaultTopic) {
        this.defaultTopic = defaultTopic;
        PageDataInfo.TopicInfo defaultTopicInfo = new PageDataInfo.TopicInfo();

        defaultTopicInfo.topicName = defaultTopic;
        topics.add(defaultTopicInfo);
        setVisibility(VISIBLE);
        adapter.notifyDataSetChanged();
    }

    class TopicAdapter extends RecyclerView.Adapter{

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((TopicViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTopicViewHolder(parent, viewType);
        }

        public TopicViewHolder createTopicViewHolder(ViewGroup parent, int viewType) {

            // Inflating with a null parent drops the root layout params of topic_item.
            // applyMargins sets fresh LinearLayout params on every bind.
            final View topicView = LayoutInflater.from(context).inflate(R.layout.topic_item, null);
            return new TopicViewHolder(topicView);

        }

        public void bindItem(final TopicViewHolder holder, final int position) {

            holder.title.setText(topics.get(position).topicName);

            // position is fixed when the chip is bound; the range notify below rebinds the later
            // chips so their listeners pick up their new positions. Nothing is removed when no
            // delete listener is set.
            holder.deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(deleteListener != null){
                        // The listener runs before removal, so the index it gets refers to the
                        // list as it was.
                        deleteListener.onItemDelete(position);
                        topics.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, topics.size() - position);
                        // Example with three chips: deleting index 2 leaves two, so position
                        // equals size, and chip 1 is rebound to gain the trailing edge margin that
                        // only the last chip has.
                        if(position > 0 && position == topics.size()){
                            adapter.notifyItemChanged(position - 1);
                        }
                    }
                }
            });

            // the default topic cannot be deleted
            if(!TextUtils.isEmpty(defaultTopic) && defaultTopic.equals(topics.get(position).topicName)){
                // Holders are recycled, so both branches set visibility and padding explicitly
                // instead of keeping the previous chip's state.
                holder.deleteButton.setVisibility(GONE);
                holder.itemView.setPadding(0, 0, Utils.scaleDp(13), 0);
            }else{
                holder.deleteButton.setVisibility(VISIBLE);
                holder.itemView.setPadding(0,0,0,0);
            }

            applyMargins(position, holder.itemView);

        }

        /**
         * Index 0 gets only the left edge margin, even when it is the only chip. With four chips,
         * index 3 gets itemSpacing on the left and edgeSpacing on the right, and indexes 1 and 2
         * get itemSpacing on the left only.
         */
        private void applyMargins(int index, View topicView) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wrapContent, wrapContent);
            if (index == 0) {
                params.setMargins(Utils.scaleDp(edgeSpacing), 0, 0, 0);
            } else if (index == topics.size() - 1) {
                params.setMargins(Utils.scaleDp(itemSpacing), 0, Utils.scaleDp(edgeSpacing), 0);
            } else {
                params.setMargins(Utils.scaleDp(itemSpacing), 0, 0, 0);
            }

            topicView.setLayoutParams(params);
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }

        class TopicViewHolder extends RecyclerView.ViewHolder {

            TextView title;

            ImageView deleteButton;

            public TopicViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.topic_title);
                deleteButton = (ImageView) itemView.findViewById(R.id.delete_btn);
            }

        }

    }

    public interface OnItemDeleteListener{

        void onItemDelete(int position);
    }

    public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener){
        this.deleteListener = onItemDeleteListener;
    }

}
