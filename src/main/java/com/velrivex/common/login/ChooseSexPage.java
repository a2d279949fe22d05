/*
 * Shows a popup page for picking a sex. It inflates its layout and attaches one shared click
 * listener to the male, female and cancel rows. A male or female click dispatches a CHOOSE_SEX_TXT
 * event with that label and then asks the community layout to hide this page. Cancel only hides
 * it.
 */
package com.velrivex.common.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.garnefen.circle.CommunityLayout;

public class ChooseSexPage extends BasePage {

	public ChooseSexPage(Context context) {
		super(context);		
		// The context is stored before initViews because inflation reads it, and each constructor
		// keeps this order.
		this.context = context;
		initViews();
	}
	
	public ChooseSexPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public ChooseSexPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	LinearLayout maleView;
	LinearLayout femaleView;
	LinearLayout cancelView;
	Context context;
	void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated without a parent and then added to this page, so the lookups
		// below find its rows only after addView.
		RelativeLayout root_layout = (RelativeLayout) inflater.inflate(R.layout.choose_sex, null);
		addView(root_layout);
		Mylistener listener = new Mylistener();
		maleView = (LinearLayout) findViewById(R.id.male);
		femaleView = (LinearLayout) findViewById(R.id.female);
		cancelView = (LinearLayout) findViewById(R.id.cancel);
		maleView.setOnClickListener(listener);
		femaleView.setOnClickListener(listener);
		cancelView.setOnClickListener(listener);
	}
	
	/**
	 * One listener serves all three rows and tells them apart by view id.
	 */
	class Mylistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The enclosing page is what hidePopup is asked to remove.
			ChooseSexPage stub = ChooseSexPage.this;
			// Library R.id values are not constants, so no switch here
			int id = v.getId();
			if (id == R.id.male) {
				Event.dispatch(EventId.CHOOSE_SEX_TXT, "男");
				CommunityLayout.instance.hidePopup(stub);
			} else if (id == R.id.female) {
				Event.dispatch(EventId.CHOOSE_SEX_TXT, "女");
				CommunityLayout.instance.hidePopup(stub);
			} else if (id == R.id.cancel) {
				CommunityLayout.instance.hidePopup(stub);
			}
		}
	};
}
