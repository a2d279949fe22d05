package com.velrivex.common.friendbytag;

import com.velrivex.common.serverapi.PageDataInfo;

import java.util.ArrayList;

/**
 * Plain data holder for one result item; fields are public and filled by the caller.
 */
public class CupidData extends PageDataInfo.ResultMessage {
	public String title;
	public String imageUrl;
	public String link;
	public String[] tags;
	public String description;
	public boolean isSelected;
	/**
	 * Defaults to an empty string, so type is never null unless it is set to null.
	 */
	public String type = "";
	public String subtitle;
	public String startTime;
	public String endTime;
	public String note;
	public String remark;
	public String status;
	public String category;
	public String source;
	/** extra1: the tip shown over the cards; extra2: the city; extra3 and extra4: the state and extra flags; extra5: "1" for a master (expert) user. */
	public String extra1, extra2, extra3, extra4, extra5;
	
	public ArrayList<PageDataInfo.UserTag> userTags;
	/**
	 * Plain holder for one named state with its description, value, link, image and label.
	 */
	public static class cupidstate{
		public String	stateName;
		public String	stateDesc;
		public String	stateValue;
		public String	stateLink;
		public String	stateImage;
		public String	stateLabel;
	}
}
