package com.velrivex.common.emoji;

/** One emoji or sticker: the text it stands for in a message, its code and its picture (0 for none). */
public class EmojiInfo {
	public String text;
	public String code;
	public int resId;
}
