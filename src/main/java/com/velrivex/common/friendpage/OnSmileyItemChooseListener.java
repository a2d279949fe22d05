/*
 * Callback for an emoji picker, fired when an emoji is chosen or delete is pressed.
 */
package com.velrivex.common.friendpage;

import com.velrivex.common.emoji.EmojiInfo;

public interface OnSmileyItemChooseListener {
    void onEmojiChosen(EmojiInfo emojiInfo);

    void onDeleteClick();
}
