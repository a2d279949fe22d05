/*
 * Shows topics as a row of styled TextViews inside a HorizontalScrollView, and rebuilds every
 * child on each non-empty setData. A tap reports its index to the item click listener. When that
 * topic has a non-empty topicIcon, the tap also hands that string to
 * CommunityLayout.instance.handleUrl. A shared touch listener dims a chip while it is pressed, and
 * the whole view is hidden when there is nothing to show.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;

import java.util.ArrayList;
import java.util.List;

public class TopicContainerView extends RelativeLayout
{
	int wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT;
	int matchParent = LinearLayout.LayoutParams.MATCH_PARENT;
	int textColor = 0xff737373;

	/**
	 * Holds the very list passed to setData, not a copy. Click handlers read it at tap time, so
	 * later changes made by the caller show up there.
	 */
	List<PageDataInfo.TopicInfo> topics;
	int itemSpacing = 10; //dp
	int edgeSpacing = 28; //dp
	int paddingLeft = 18;
	int paddingRight = 20;
	Context context;
	HorizontalScrollView scrollView;
	LinearLayout container;
	RelativeLayout.LayoutParams scrollParams;
	LinearLayout.LayoutParams childParams;

	public TopicContainerView(Context context)
	{
		super(context);
		this.context = context;
		initViews();
	}

	public TopicContainerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public TopicContainerView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
	}

	private void initViews()
	{

		scrollView = new HorizontalScrollView(context);
		scrollView.setFillViewport(true);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollParams = new LayoutParams(wrapContent, wrapContent);
		this.addView(scrollView, scrollParams);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		childParams = new LinearLayout.LayoutParams(matchParent, wrapContent);
		scrollView.addView(container, childParams);
	}
	
	/**
	 * With a null array the current topics, possibly null, are passed on, which hides the view if
	 * none were ever set.
	 */
	public void setData(PageDataInfo.TopicInfo[] topicInfos)
	{
		if (topicInfos != null) {
			topics = new ArrayList<>();
			for (PageDataInfo.TopicInfo topic : topicInfos) {
				topics.add(topic);
			}
		}
		setData(topics);
	}

	public void setData(List<PageDataInfo.TopicInfo> topicDatas)
	{
		this.topics = topicDatas;
		if (this.topics != null && this.topics.size() > 0) {
			setVisibility(VISIBLE);
			buildTopicViews();
		}
		else {
			setVisibility(GONE);
		}
	}

	/**
	 * The value is in dp and only takes effect from the next rebuild of the children.
	 */
	public void setContainerMargin(int margin)
	{
		edgeSpacing = margin;
	}

	private void buildTopicViews()
	{

		// Returns to the start and drops every old child, so each call builds the whole row from
		// scratch.
		scrollView.scrollTo(0, 0);
		container.removeAllViews();

		for (int i = 0; i < topics.size(); i++)
		{
			TextView topicView = new TextView(this.context);
			topicView.setGravity(Gravity.CENTER);
			topicView.setTextColor(textColor);
			topicView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

			Drawable icon = context.getResources().getDrawable(R.drawable.topic_icon);
			// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
			// set to its minimum size.
			icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());

			topicView.setBackgroundResource(R.drawable.topic_bgk);
			topicView.setCompoundDrawables(icon,null,null,null);
			topicView.setCompoundDrawablePadding(Utils.scaleDp(4));
			topicView.setLines(1);

			childParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
			// Same margin rule as the first and last chips elsewhere; a single topic gets only the
			// left edge margin.
			if (i == 0) {
				childParams.setMargins(Utils.scaleDp(edgeSpacing), 0, 0, 0);
			} else if (i == topics.size() - 1) {
				childParams.setMargins(Utils.scaleDp(itemSpacing), 0, Utils.scaleDp(edgeSpacing), 0);
			} else {
				childParams.setMargins(Utils.scaleDp(itemSpacing), 0, 0, 0);
			}

			topicView.setPadding(Utils.scaleDp(paddingLeft),0, Utils.scaleDp(paddingRight), 0);

			// String concatenation turns a null topicName into the visible text null.
			topicView.setText("" + topics.get(i).topicName);
			// Copied to a final local so each listener keeps its own index.
			final int position = i;
			topicView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(itemClickListener != null){
						itemClickListener.onItemClick(position);
					}
					String iconUrl = topics.get(position).topicIcon;
					if(!TextUtils.isEmpty(iconUrl)){
						CommunityLayout.instance.handleUrl(iconUrl);
					}
				}
			});

			topicView.setOnTouchListener(touchListener);

			container.addView(topicView, childParams);
		}
	}

	/**
	 * Dims the pressed chip to half alpha and restores it on up, cancel or outside. Returning
	 * false lets the click listener still receive the tap.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(0.5f);
					break;
				case MotionEvent.ACTION_UP:
					v.setAlpha(1.0f);
					break;
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1.0f);
					break;
				case MotionEvent.ACTION_OUTSIDE:
					v.setAlpha(1.0f);
					break;
			}
			return false;
		}
	};

	OnItemClickListener itemClickListener;

	public interface OnItemClickListener{
		void onItemClick(int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener){
		itemClickListener = listener;
	}

}
