package com.velrivex.common.smiley;

/** Hears the user's own sticker chosen on the custom sticker page. */
public interface OnCustomSmileyItemChooseListener {
	void onCustomSmileyChosen(SmileyInfo info);
}
