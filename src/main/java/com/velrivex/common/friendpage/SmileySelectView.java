/*
 * Builds an emoji panel from two SmileyPage pagers fed by SmileyParser. They are stacked at the
 * top of a content area with only one visible at a time, above a bottom bar that holds two tab
 * buttons and a send button. The tab listener swaps which pager is visible and marks the chosen
 * tab with a grey background. Emoji taps go to the listener set for each pager. The send button
 * calls MyOnClickListener only while setSendBtnSendable(true) is in effect.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;

import java.util.ArrayList;

public class SmileySelectView extends BasePage {

	public SmileySelectView(Context context) {
		super(context);
		loadPids(context);
	}

	public SmileySelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPids(context);
	}
	
	public SmileySelectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadPids(context);
	}

	/**
	 * Builds the whole view tree. The tm set is shown first and the bm set starts GONE, which
	 * matches the grey highlight given to tmButton.
	 */
	private void loadPids(Context context) {
		this.setBackgroundColor(0xfff0f0f0);
		SmileyParser smileyParser = new SmileyParser(context);

		RelativeLayout.LayoutParams rlParams;

		RelativeLayout contentLayout = new RelativeLayout(getContext());
		contentLayout.setBackgroundColor(Color.WHITE);
		// This id lets bottomLayout be placed BELOW this layout.
		contentLayout.setId(R.id.chatpage_emoji_contant);
		rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(contentLayout, rlParams);

		// Both pagers get the same scaled height of 440 and ALIGN_PARENT_TOP, so they overlap and
		// visibility decides which one shows.
		rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleDp(440));
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tmPage = new SmileyPage(context, smileyParser.getTmEmojis());
		contentLayout.addView(tmPage, rlParams);

		rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleDp(440));
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ArrayList<EmojiInfo> list = smileyParser.getBmEmojis();
		// 移除喵会玩这个表情
		for(int i = 0; i < list.size(); ++i) {
			if("[喵会玩]".equals(list.get(i).text)) {
				list.remove(i);
			}
		}
		// The filtered list is copied into the array that the SmileyPage constructor takes.
		bmPage = new SmileyPage(context, list.toArray(new EmojiInfo[list.size()]));
		bmPage.setVisibility(GONE);
		contentLayout.addView(bmPage, rlParams);

		bottomLayout = new RelativeLayout(getContext());
		bottomLayout.setBackgroundColor(Color.WHITE);
		rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlParams.addRule(RelativeLayout.BELOW, contentLayout.getId());
		// The 1-unit top margin leaves a strip of the grey panel background showing as a divider.
		rlParams.setMargins(0, Utils.scaleDp(1), 0, 0);
		addView(bottomLayout, rlParams);

		rlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tmButton = new ImageView(context);
		// This id lets bmButton be placed RIGHT_OF this button.
		tmButton.setId(R.id.chatpage_emoji_choose);
		tmButton.setBackgroundColor(0xffeaeaea);
		tmButton.setImageResource(R.drawable.comment_page_tm_choose_btn);
		tmButton.setOnClickListener(tabClickListener);
		bottomLayout.addView(tmButton, rlParams);

		rlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlParams.addRule(RelativeLayout.RIGHT_OF, tmButton.getId());
		bmButton = new ImageView(context);
		bmButton.setImageResource(R.drawable.comment_page_bm_choose_btn);
		bmButton.setOnClickListener(tabClickListener);
		bottomLayout.addView(bmButton, rlParams);

		sendButton = new TextView(context);
		sendButton.setGravity(Gravity.CENTER);
		sendButton.setBackgroundResource(R.drawable.chatpage_emoji_sendbtn_normal);
		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		sendButton.setTextColor(0xffcccccc);
		sendButton.setText("发送");
		// The send button starts hidden and in its disabled style; sendable stays false until
		// setSendBtnSendable(true) is called.
		sendButton.setVisibility(GONE);
		sendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Taps do nothing while sendable is false or no MyOnClickListener is set.
				if(sendable && myOnClickListener != null) {
					myOnClickListener.onSendClick();
				}
			}
		});
		rlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
		bottomLayout.addView(sendButton, rlParams);
		
	}

	/**
	 * Each pager needs its own listener; this one covers only the tm set.
	 */
	public void setTMOnItemChooseListener(OnSmileyItemChooseListener listener) {
		if (tmPage != null) {
			tmPage.setOnItemChooseListener(listener);
		}
	}

	public void setBMOnItemChooseListener(OnSmileyItemChooseListener listener) {
		if (bmPage != null) {
			bmPage.setOnItemChooseListener(listener);
		}
	}
	
	/**
	 * Stores the flag read by the send click handler and switches between the sendable style with
	 * white text and the normal style with grey text.
	 */
	public void setSendBtnSendable(boolean sendable) {
		this.sendable = sendable;
		if (sendable) {
			sendButton.setBackgroundResource(R.drawable.chatpage_emoji_sendbtn_sendable);
			sendButton.setTextColor(Color.WHITE);
		} else {
			sendButton.setBackgroundResource(R.drawable.chatpage_emoji_sendbtn_normal);
			sendButton.setTextColor(0xffcccccc);
		}
	}

	public void setMyOnClickListener(MyOnClickListener listener) {
		myOnClickListener = listener;
	}

	/**
	 * Shared by both tab buttons, which it tells apart by identity; clicking the tab that is
	 * already selected just applies the same state again.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == tmButton) {
				tmPage.setVisibility(VISIBLE);
				tmButton.setBackgroundColor(0xffeaeaea);
				bmPage.setVisibility(GONE);
				bmButton.setBackgroundColor(0xffffffff);
			} else if (v == bmButton) {
				tmPage.setVisibility(GONE);
				tmButton.setBackgroundColor(0xffffffff);
				bmPage.setVisibility(VISIBLE);
				bmButton.setBackgroundColor(0xffeaeaea);
			}
		}
	};
	
	private SmileyPage tmPage;
	private SmileyPage bmPage;
	private RelativeLayout bottomLayout;
	private ImageView tmButton;
	private ImageView bmButton;
	private TextView sendButton;
	private MyOnClickListener myOnClickListener;
	private boolean sendable = false;
	
	/**
	 * Callback fired by the send button.
	 */
	public interface MyOnClickListener {
		public void onSendClick();
	}
}
