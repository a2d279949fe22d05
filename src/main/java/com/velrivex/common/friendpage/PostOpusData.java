package com.velrivex.common.friendpage;

import java.io.Serializable;

/** A post waiting to be published by PulishService: its text and the picture to upload first. */
public class PostOpusData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String content;
	public String imgPath;
}
