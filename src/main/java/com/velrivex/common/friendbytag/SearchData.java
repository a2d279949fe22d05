/*
 * Search response that extends the result message with four independent lists (user tags, foodie
 * items, circles and threads), each paired with a flag saying whether results of that kind are
 * present.
 */
package com.velrivex.common.friendbytag;

import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.common.serverapi.PageDataInfo;

import java.util.ArrayList;

public class SearchData extends PageDataInfo.ResultMessage
{
	public boolean hasUserTags;
	public ArrayList<PageDataInfo.UserTag> userTags;
	
	public boolean hasFoodies;
	public ArrayList<foodieData> foodies;
		
	public boolean hasCircles;
	public ArrayList<CircleInfo.Circlemessage> circles;
	
	public boolean hasThreads;
	public ArrayList<CircleInfo.MyThreadInfomation> threads;
}
