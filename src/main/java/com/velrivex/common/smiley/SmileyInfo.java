package com.velrivex.common.smiley;

/** A sticker the user added: its picture file. */
public class SmileyInfo {
	public String path;
}
