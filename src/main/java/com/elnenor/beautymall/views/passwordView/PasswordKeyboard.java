/*
 * Inflates the keyboard layout into itself and walks the view tree recursively, registering itself
 * as the click handler of every leaf view. onClick turns a click on a TextView with non-empty text
 * into onKeyClick with that text. A click on an ImageView becomes onDeleteClick. Other leaves and
 * empty labels do nothing, and nothing is reported until a listener is set.
 */
package com.elnenor.beautymall.views.passwordView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;

/**
 * 密码键盘
 */
public class PasswordKeyboard extends LinearLayout implements View.OnClickListener {
	private OnCustomerKeyboardClickListener clickListener;

	public PasswordKeyboard(Context context) {
		this(context, null);
	}

	public PasswordKeyboard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PasswordKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.view_keyboard_password, this);
		setChildViewOnclick(this);
	}

	/**
	 * 设置所有的子View点击事件
	 */
	private void setChildViewOnclick(ViewGroup viewGroup) {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childAt = viewGroup.getChildAt(i);
			// Containers are descended into; only leaves that are not ViewGroups get the listener.
			if (childAt instanceof ViewGroup) {
				setChildViewOnclick((ViewGroup) childAt);
			} else {
				childAt.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// TextView is checked first and returns, so the ImageView branch only sees views that are
		// not text views.
		if (v instanceof TextView) {
			String text = ((TextView) v).getText().toString();
			if (TextUtils.isEmpty(text)) {
				return;
			}
			if (clickListener != null) {
				clickListener.onKeyClick(text);
			}
			return;
		}
		if (v instanceof ImageView) {
			if (clickListener != null) {
				clickListener.onDeleteClick();
			}
		}
	}

	public void setOnCustomerKeyboardClickListener(OnCustomerKeyboardClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface OnCustomerKeyboardClickListener {
		/**
		 * 按键按压事件
		 *
		 * @param key 输入文字
		 */
		void onKeyClick(String key);

		/**
		 * 删除键按压事件
		 */
		void onDeleteClick();
	}

}
