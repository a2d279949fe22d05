package com.velrivex.common.meetpage;

import com.velrivex.common.serverapi.PageDataInfo;

import java.util.ArrayList;

/**
 * One user as the meet, near-by, tag and search lists show it, parsed from the server's answer.
 * code and message tell a failed request; the follow and say-hello fields change as the user acts.
 */
public class foodieData {
	public int code;
	public String message;

	public String userId;
	public String nickname;
	public String icon;
	public String sex;
	public String level;
	public String signature;
	public String city;
	public String distance;
	/** "1" for a master (expert) user. */
	public String master;
	public String[] images = new String[0];
	public ArrayList<PageDataInfo.UserTag> tags = new ArrayList<PageDataInfo.UserTag>();

	public boolean followed;
	public String followText;
	/** The say-hello state as the server numbers it ("1" ... "4"). */
	public String sayHelloState;
	public boolean saidHello;
}
