package com.velrivex.common.friendbytag;

import java.io.Serializable;

/** What AutoPlayActivity plays and how: handed over in the "VIDEOINFO" extra. */
public class VideoPlayInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String Path;
	public boolean VoiceVisable;
	public boolean FixTime;
	public boolean FinishBtnEnable;
}
