/*
 * Builds a smiley picker panel. A white content area holds three stacked smiley pages (emoji, GIF,
 * custom), and only one is visible at a time. Below it sits a bottom bar with tab buttons and a
 * send button. Every tab click goes through one shared listener, which shows the chosen page,
 * hides the others and marks the chosen tab grey. Choices made on a page reach the caller through
 * setters that forward straight to that page, and send clicks reach it through MyOnClickListener
 * only after setSendBtnSendable(true).
 */
package com.velrivex.common.chatpage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.EmojiSmileyPage;
import com.velrivex.common.friendpage.GifSmileyPage;
import com.velrivex.common.friendpage.OnSmileyItemChooseListener;
import com.velrivex.common.smiley.CustomSmileyPage;
import com.velrivex.common.smiley.OnCustomSmileyItemChooseListener;
import com.velrivex.common.smiley.SmileyInfo;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;

public class EmotIconPage extends BasePage{

	private RelativeLayout bottomBar;
	private ImageView emojiButton, gifButton, customButton;
	private TextView sendButton;
	private EmojiSmileyPage emojiPage;
	private GifSmileyPage gifPage;
	private CustomSmileyPage customPage;
	private boolean enabled = true;
	/**
	 * All three tab buttons share this listener, which matches the clicked view by identity, so
	 * any other view changes nothing. Each branch sets all three pages and all three backgrounds,
	 * which clears the earlier selection whatever it was. The custom branch also calls refresh on
	 * its page every time that tab is chosen.
	 */
	private OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick (View v) {
			if (v == emojiButton) {
				emojiPage.setVisibility(View.VISIBLE);
				emojiButton.setBackgroundColor(0xffeaeaea);
				gifPage.setVisibility(View.GONE);
				gifButton.setBackgroundColor(0xffffffff);
				customPage.setVisibility(View.GONE);
				customButton.setBackgroundColor(0xffffffff);
			} else if (v == gifButton) {
				emojiPage.setVisibility(View.GONE);
				emojiButton.setBackgroundColor(0xffffffff);
				gifPage.setVisibility(View.VISIBLE);
				gifButton.setBackgroundColor(0xffeaeaea);
				customPage.setVisibility(View.GONE);
				customButton.setBackgroundColor(0xffffffff);
			} else if (v == customButton) {
				emojiPage.setVisibility(View.GONE);
				emojiButton.setBackgroundColor(0xffffffff);
				gifPage.setVisibility(View.GONE);
				gifButton.setBackgroundColor(0xffffffff);
				customPage.setVisibility(View.VISIBLE);
				customButton.setBackgroundColor(0xffeaeaea);
				customPage.refresh();
			}
		}
	};
	/**
	 * Send clicks go to sendListener only while sendable is true. It starts false, so the button
	 * does nothing until setSendBtnSendable(true).
	 */
	private MyOnClickListener sendListener;
	private boolean sendable = false;
	
	/**
	 * Callback for the send button, called from the click handler on the UI thread.
	 */
	public interface MyOnClickListener {
		public void onSend();
	}

	/**
	 * All three constructors build the same view tree through loadPids, so the page works
	 * whichever one is used.
	 */
	public EmotIconPage(Context context) {
		super(context);
		loadPids(context);
	}

	public EmotIconPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPids(context);
	}
	
	public EmotIconPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadPids(context);
	}
	
	/**
	 * Builds the whole panel. contant needs a resource id because bottomBar is placed BELOW it by
	 * id, and without the id that rule has nothing to anchor to. Emoji starts visible and the GIF
	 * and custom pages start GONE, which matches the emoji tab's grey starting background.
	 */
	private void loadPids(Context context) {
		this.setBackgroundColor(0xfff0f0f0);
		
		RelativeLayout contant = new RelativeLayout(getContext());
		contant.setBackgroundColor(0xffffffff);
		contant.setId(R.id.chatpage_emoji_contant);
		RelativeLayout.LayoutParams contant_rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contant_rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(contant, contant_rlp);
		
		// Each page gets the same fixed height from Utils.getRealPixel2(420) and is aligned to the
		// top, so the pages overlap and visibility alone decides which one shows.
		RelativeLayout.LayoutParams emojirlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(420));
		emojirlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		emojiPage = new EmojiSmileyPage(context);
		contant.addView(emojiPage, emojirlp);
		
		RelativeLayout.LayoutParams gifRlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(420));
		gifRlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		gifPage = new GifSmileyPage(context);
		gifPage.setVisibility(View.GONE);
		contant.addView(gifPage, gifRlp);
		
		RelativeLayout.LayoutParams customRlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(420));
		customRlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		customPage = new CustomSmileyPage(context);
		customPage.setVisibility(View.GONE);
		
		bottomBar = new RelativeLayout(getContext());
		bottomBar.setBackgroundColor(0xffffffff);
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp2.addRule(RelativeLayout.BELOW, contant.getId());
		// The one-unit top margin lets the panel's 0xfff0f0f0 background show through as a divider
		// between the content and the bar.
		rlp2.setMargins(0, Utils.getRealPixel2(1), 0, 0);
		addView(bottomBar, rlp2);
		
		RelativeLayout.LayoutParams ebrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ebrlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ebrlp.addRule(RelativeLayout.CENTER_VERTICAL);
		emojiButton = new ImageView(context);
		emojiButton.setId(R.id.chatpage_emoji_choose);
		emojiButton.setBackgroundColor(0xffeaeaea);
		emojiButton.setImageResource(R.drawable.chat_page_emoji_choose_btn);
		emojiButton.setOnClickListener(tabClickListener);
		bottomBar.addView(emojiButton, ebrlp);
		
		RelativeLayout.LayoutParams gbrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Tabs are chained left to right with RIGHT_OF, which is why emojiButton and gifButton
		// need ids.
		gbrlp.addRule(RelativeLayout.RIGHT_OF, emojiButton.getId());
		gifButton = new ImageView(context);
		gifButton.setId(2);
		gifButton.setImageResource(R.drawable.chat_page_gif_choose_btn);
		gifButton.setOnClickListener(tabClickListener);
		bottomBar.addView(gifButton, gbrlp);
		
		RelativeLayout.LayoutParams cbrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cbrlp.addRule(RelativeLayout.RIGHT_OF, gifButton.getId());
		customButton = new ImageView(context);
		customButton.setImageResource(R.drawable.chat_page_gif_choose_btn);
		customButton.setOnClickListener(tabClickListener);
		
		sendButton = new TextView(context);
		sendButton.setGravity(Gravity.CENTER);
		sendButton.setBackgroundResource(R.drawable.chatpage_emoji_sendbtn_normal);
		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		sendButton.setTextColor(0xffcccccc);
		sendButton.setText("发送");
		// The send button starts hidden and in its non-sendable look: normal background and
		// 0xffcccccc grey text.
		sendButton.setVisibility(View.GONE);
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(sendable) {
					if(sendListener != null) sendListener.onSend();
				}
			}
		});
		RelativeLayout.LayoutParams SendLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		SendLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		SendLp.addRule(RelativeLayout.CENTER_VERTICAL);
		bottomBar.addView(sendButton, SendLp);
	}
	
	/**
	 * Forwards to the emoji page so chosen emoji reach the caller directly; this panel keeps no
	 * copy of the listener.
	 */
	public void setEmojiOnItemChooseListener(OnSmileyItemChooseListener l) {
		if (emojiPage != null) {
			emojiPage.setOnItemChooseListener(l);
		}
	}

	public void setGifOnItemChooseListener(OnSmileyItemChooseListener l) {
		if (gifPage != null) {
			gifPage.setOnItemChooseListener(l);
		}
	}
	
	public void setCustomChooseListener(OnCustomSmileyItemChooseListener l) {
		if (customPage != null) {
			customPage.setOnItemChooseListener(l);
		}
	}
	
	/**
	 * Stores the flag that the send click handler checks and swaps the button look. Sendable uses
	 * the sendable background with white text; otherwise it uses the normal background with grey
	 * text.
	 */
	public void setSendBtnSendable(boolean sendable) {
		this.sendable = sendable;
		if (sendable) {
			sendButton.setBackgroundResource(R.drawable.chatpage_emoji_sendbtn_sendable);
			sendButton.setTextColor(0xffffffff);
		} else {
			sendButton.setBackgroundResource(R.drawable.chatpage_emoji_sendbtn_normal);
			sendButton.setTextColor(0xffcccccc);
		}
	}
	
	public void setMyOnClickListener(MyOnClickListener l) {
		this.sendListener = l;
	}
	
	/**
	 * Passes the SmileyInfo on to the custom page; this panel keeps no copy of it.
	 */
	public void addToView(SmileyInfo info) {
		if (customPage != null) {
			customPage.addToView(info);
		}
	}
	
	public void closeBuilder() {
		if (customPage != null) {
			customPage.closeBuilder();
		}
	}
	
}
