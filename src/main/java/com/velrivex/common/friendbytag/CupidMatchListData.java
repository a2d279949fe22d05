package com.velrivex.common.friendbytag;

/** One user of the cupid match and like lists, parsed from the server's answer. */
public class CupidMatchListData {
	public String userId;
	public String nickname;
	public String avatar;
	public String sex;
	public String date;
	/** "1" for a master (expert) user. */
	public String isMaster;
	/** "1" for a match not yet seen. */
	public String isNew;
}
