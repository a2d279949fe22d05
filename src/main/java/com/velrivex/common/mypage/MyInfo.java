/*
 * Holds a user's profile data on top of a result message: identity, counts, visitors, follow id
 * lists, level, tags, badges, images and nested info objects, all as public fields.
 */
package com.velrivex.common.mypage;

import com.velrivex.common.serverapi.PageDataInfo;

import java.util.ArrayList;
import java.util.List;

public class MyInfo extends PageDataInfo.ResultMessage {
    public String avatarUrl;
    public String nickname;
    public String signature;

    public boolean isVip;

    public int fansCount;
    public int followCount;
    public int postCount;

    public List<PageDataInfo.VisitorInfo> visitors = new ArrayList<>();
    public int visitCount;

    public List<String> followingIds = new ArrayList<>();
    public List<String> followerIds = new ArrayList<>();

    public int level;
    /**
     * badges and circleImages start as null, unlike the other list fields, so readers must check
     * them for null before use.
     */
    public List<String> badges;
    public List<PageDataInfo.UserTag> userTags = new ArrayList<>();

    public List<PageDataInfo.CircleImagesInfo> circleImages;

    public List<String> labels = new ArrayList<>();

    public List<PageDataInfo.UserTag> interestTags = new ArrayList<>();

    public PageDataInfo.UserInfo userInfo;
    public PageDataInfo.FollowStateInfo followState;
    public PageDataInfo.CreditInfo creditInfo;
    public PageDataInfo.UiMineElement uiMineElement;
    public List<String> albumUrls = new ArrayList<>();
    public PageDataInfo.AppShareInfo shareInfo;


}
