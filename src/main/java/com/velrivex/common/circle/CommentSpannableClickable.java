/*
 * Base for clickable text spans drawn bold in one color, with no underline or shadow; subclasses
 * supply onClick. The no-argument constructor reads the color from CommunityLayout.instance
 * resources, so that instance must exist, while the other constructor takes a resolved color.
 */
package com.velrivex.common.circle;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.garmevio.communitylib.R;

import com.garnefen.circle.CommunityLayout;

/**
 * <p>Title: CommentSpannableClickable</p>
 * <p>Description：ClickableSpan</p>
 */
public abstract class CommentSpannableClickable extends ClickableSpan implements View.OnClickListener {
	private int color ; //文字颜色
	private int defaultColorId = R.color.praise_item_default;
	
	public CommentSpannableClickable () {
		color = CommunityLayout.instance.getResources().getColor(defaultColorId);
	}

	public CommentSpannableClickable (int color) {
		this.color = color;
	}

	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(color);
		//去掉下划线
		ds.setUnderlineText(false);
		//去掉阴影
		ds.clearShadowLayer();
		//粗体
		ds.setFakeBoldText(true);
	}

}
