/*
 * Maps integer page ids to page views and builds a page for an id from three sources in order: a
 * module from loadModule, then a VirtualPage that downloads the module, then a built-in class from
 * the static PAGE_INFOS table. A single lazily created PageLoader supplies the module methods
 * inherited from ModuleLoader. Its constructor fills the table, and registerPage can append more
 * rows. createPage and loadPage resolve an id and store it as the view's id; getPageId and
 * getTitleResId later map a page back to its id and title resource. VirtualPage stands in while a
 * module downloads, queueing callMethod calls and replaying them on the real page when it arrives.
 */
package com.velrivex.framework.module;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.chatlist.ChatListPageNew;
import com.velrivex.common.chatlist.CircleNotice;
import com.velrivex.common.chatlist.EditSystemMsgPage;
import com.velrivex.common.chatlist.SayHelloListPage;
import com.velrivex.common.chatlist.ShowNotice;
import com.velrivex.common.chatpage.ChatPage;
import com.velrivex.common.chatpage.SayHelloPageSimple;
import com.velrivex.common.circle.ActivityDetailInfoWebPage172;
import com.velrivex.common.circle.ActivityHotPage;
import com.velrivex.common.circle.ActivityInfoPage172;
import com.velrivex.common.circle.ActivityNewlyPage;
import com.velrivex.common.circle.AllCircleV120;
import com.velrivex.common.circle.AllHotThreadPage;
import com.velrivex.common.circle.CheckCircleMember;
import com.velrivex.common.circle.CircleEstablishChooseTagPage;
import com.velrivex.common.circle.CircleEstablishV120;
import com.velrivex.common.circle.CircleInfoAndThreadListV170;
import com.velrivex.common.circle.CircleInfomation;
import com.velrivex.common.circle.CircleManager;
import com.velrivex.common.circle.CircleMember;
import com.velrivex.common.circle.CircleMemberV150;
import com.velrivex.common.circle.CirclePageV120;
import com.velrivex.common.circle.CollectThread;
import com.velrivex.common.circle.DefaultOpusPage;
import com.velrivex.common.circle.DefaultReplayPage;
import com.velrivex.common.circle.DefaultThreadPage;
import com.velrivex.common.circle.EditDescriPage;
import com.velrivex.common.circle.MessageNoticePage;
import com.velrivex.common.circle.ModifyCircle;
import com.velrivex.common.circle.ModifyCircleName;
import com.velrivex.common.circle.MoveHotThreadItemPage;
import com.velrivex.common.circle.MyThread;
import com.velrivex.common.circle.ReplayCircleNote;
import com.velrivex.common.circle.RichTextPageV7;
import com.velrivex.common.circle.SelectCircleTag;
import com.velrivex.common.circle.SelecteImage;
import com.velrivex.common.circle.ThreadDetailInfoPage;
import com.velrivex.common.circlechat.CheckMemberSnsPage;
import com.velrivex.common.circlechat.CircleChatManager;
import com.velrivex.common.circlechat.CircleChatPage;
import com.velrivex.common.circlechat.EditCircleMssagePage;
import com.velrivex.common.circlechat.ReqJionCircleChat;
import com.velrivex.common.circlechat.SearchUser;
import com.velrivex.common.friendbytag.CharacterPage;
import com.velrivex.common.friendbytag.CircleMemberSearchPage;
import com.velrivex.common.friendbytag.CommunitySearchUserInfo;
import com.velrivex.common.friendbytag.CupidMatchListPage;
import com.velrivex.common.friendbytag.CupidMatchPage;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendbytag.GetOneTagPage;
import com.velrivex.common.friendbytag.InterestingFriendPage;
import com.velrivex.common.friendbytag.LikePage;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendbytag.ManageTagPage;
import com.velrivex.common.friendbytag.MatchLikeListPage;
import com.velrivex.common.friendbytag.MyTagPage;
import com.velrivex.common.friendbytag.NearItemMorePage;
import com.velrivex.common.friendbytag.NearPage;
import com.velrivex.common.friendbytag.NearTopMorePage;
import com.velrivex.common.friendbytag.SearchPage;
import com.velrivex.common.friendbytag.SearchQuanInfo;
import com.velrivex.common.friendbytag.SearchTag;
import com.velrivex.common.friendbytag.SearchThread;
import com.velrivex.common.friendbytag.SearchTopicPage;
import com.velrivex.common.friendbytag.SearchUserInfo;
import com.velrivex.common.friendbytag.ShareFromCircleMember;
import com.velrivex.common.friendbytag.ShareFromFriendShow;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendbytag.TagItemMorePage;
import com.velrivex.common.friendpage.AddTopicpage;
import com.velrivex.common.friendpage.CommentPage;
import com.velrivex.common.friendpage.FriendPage1;
import com.velrivex.common.friendpage.OpusImageClipPage;
import com.velrivex.common.friendpage.OpusImageClipPageNew;
import com.velrivex.common.friendpage.OpusTopicNewPage;
import com.velrivex.common.friendpage.OpusTopicPageV172;
import com.velrivex.common.friendpage.PulishShowPage;
import com.velrivex.common.friendpage.PulishShowPageV2;
import com.velrivex.common.friendpage.SPage;
import com.velrivex.common.friendpage.SomeoneOpusPage;
import com.velrivex.common.gaode.SearchKeyWordPage;
import com.velrivex.common.gaode.SearchNearPage;
import com.velrivex.common.login.ChooseMyTagPageV160;
import com.velrivex.common.login.LoginPageV161;
import com.velrivex.common.login.LoginPageV161ForShare;
import com.velrivex.common.login.RegisterInformationPage;
import com.velrivex.common.login.RegisterPage;
import com.velrivex.common.login.ResetPasswordPage;
import com.velrivex.common.meetpage.MeetMorepage;
import com.velrivex.common.meetpage.MeetPageV120;
import com.velrivex.common.mypage.BindMobilePage;
import com.velrivex.common.mypage.BlacklistPage;
import com.velrivex.common.mypage.CCCoinExplainPage;
import com.velrivex.common.mypage.CareFriendListPage;
import com.velrivex.common.mypage.ChangedPasswordPage;
import com.velrivex.common.mypage.EditSignPage;
import com.velrivex.common.mypage.EditUserInfoPage2;
import com.velrivex.common.mypage.FansListPage;
import com.velrivex.common.mypage.MyCCLevelPage;
import com.velrivex.common.mypage.MyCirclePageV2;
import com.velrivex.common.mypage.MyPage;
import com.velrivex.common.mypage.NumberAndPasswordPage;
import com.velrivex.common.mypage.PrivacyManagerPage;
import com.velrivex.common.mypage.SetIndexPage;
import com.velrivex.common.mypage.SettingPage;
import com.velrivex.common.mypage.SomeOnePage;
import com.velrivex.common.mypage.VisitorsListPage;
import com.velrivex.common.setting.AboutPage2;
import com.velrivex.common.webview.WebViewPage;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.ctrls.StatusTips;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.IntroPageNew;
import com.garnefen.circle.WelcomePage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * Only getInstance constructs this class. The constructor appends every built-in row to the shared
 * static list, so a second construction would append all of them again.
 */
public class PageLoader extends ModuleLoader
{
	/**
	 * One row of the lookup table: a page id, the string resource used as the page title, and the
	 * class to instantiate. resolvePage matches rows by id; getPageId and getTitleResId match them
	 * by class.
	 */
	public static class PageInfo
	{
		int pageId = -1;
		/**
		 * Both constructors always replace this -1 default. Rows made with the two-argument
		 * constructor hold 0, so getTitleResId yields 0 for them and -1 only when no row matches.
		 */
		int titleResId = -1;
		Class<?> pageClass;
		
		public PageInfo(int pId, int rId, Class<?> pClass)
		{
			pageId = pId;
			titleResId = rId;
			pageClass = pClass;
		}
		
		/**
		 * Used for pages that have no title resource; it stores 0 as titleResId.
		 */
		public PageInfo(int pId, Class<?> pClass)
		{
			this(pId, 0, pClass);
		}
	}
	
	/**
	 * Equals 1280188, the same id the constructor gives WebViewPage as the first table row.
	 */
	public static final int WEB_VIEW_PAGE_ID = (1280 * 1000) + 188;	
	
	/**
	 * Static, so it outlives any instance and can receive registerPage rows before the loader
	 * exists. Order matters: resolvePage takes the last row with a matching id, while getPageId
	 * and getTitleResId take the first row with a matching class.
	 */
	private static ArrayList<PageInfo> PAGE_INFOS = new ArrayList<PageInfo>();
	private static PageLoader INSTANCE = null;
	
	/**
	 * Builds the loader on the first call, with a config address made from the app's version name.
	 * Later calls return the same object and ignore their context argument.
	 */
	public static PageLoader getInstance(Context context)
	{
		if(INSTANCE == null)
		{
			INSTANCE = new PageLoader("http://plugins.example/plugins/" + Utils.getVersionNameWithDebug(context) + "/update.xml");
			// init runs only once, after the constructor has already filled the built-in table.
			INSTANCE.init(context);
		}
		
		return INSTANCE;
	}
	
	/**
	 * Fills the built-in table. Constants used here are declared further down, which works because
	 * static final int fields set from literals are compile-time constants. Some ids appear in
	 * more than one row, and some classes are listed under several ids. resolvePage then uses the
	 * later row for an id, and class lookups use the earlier one.
	 */
	private PageLoader(String configUrl)
	{
		super(configUrl);
		
		// 1280 * 1000 + 188 evaluates to 1280188, the value of WEB_VIEW_PAGE_ID.
		PAGE_INFOS.add(new PageInfo(1280 * 1000 + 188, WebViewPage.class));

		//	Welcome Page
		PAGE_INFOS.add(new PageInfo(1280 * 1000 + 189, WelcomePage.class));
		// 圈子相关
		PAGE_INFOS.add(new PageInfo(1280275, R.string.页面_圈子信息管理_圈子信息_管理页面, CircleManager.class));
		PAGE_INFOS.add(new PageInfo(1280266, R.string.页面_圈子信息管理_圈子信息_管理_圈子资料页面, CircleInfomation.class));
		PAGE_INFOS.add(new PageInfo(1280307, R.string.页面_圈子信息管理_圈子信息_管理_消息提醒页面, MessageNoticePage.class));
		PAGE_INFOS.add(new PageInfo(1280269 , R.string.页面_圈子信息管理_圈子信息_管理_修改圈子资料 , ModifyCircle.class));
		PAGE_INFOS.add(new PageInfo(1280000001, CheckCircleMember.class));
		PAGE_INFOS.add(new PageInfo(1280084, R.string.页面_圈子_圈子页面, CirclePageV120.class));
		PAGE_INFOS.add(new PageInfo(1280000002, MoveHotThreadItemPage.class));
		PAGE_INFOS.add(new PageInfo(1280312, R.string.页面_圈子_全部圈子页面, AllCircleV120.class));
		PAGE_INFOS.add(new PageInfo(1280085, R.string.页面_圈子_填写圈子资料页面, CircleEstablishV120.class));
		PAGE_INFOS.add(new PageInfo(1280097, CircleMember.class));
		PAGE_INFOS.add(new PageInfo(1282016 , R.string.页面_圈子信息管理_圈子信息_管理_圈子成员_管理页面, CircleMemberV150.class));
		PAGE_INFOS.add(new PageInfo(1282018, CircleMemberSearchPage.class));
		PAGE_INFOS.add(new PageInfo(1280092, R.string.页面_帖子发布_帖子发布页面, RichTextPageV7.class));
		PAGE_INFOS.add(new PageInfo(1280091, R.string.页面_圈子主页_圈子主页页面, CircleInfoAndThreadListV170.class));
		PAGE_INFOS.add(new PageInfo(1280105, R.string.页面_帖子_帖子详情页面, ThreadDetailInfoPage.class));
		PAGE_INFOS.add(new PageInfo(1280336, R.string.页面_活动详情页面_活动详情页面, ActivityInfoPage172.class));
		PAGE_INFOS.add(new PageInfo(1280339, R.string.页面_活动详情页面_活动详情_详情页面, ActivityDetailInfoWebPage172.class));
		PAGE_INFOS.add(new PageInfo(1280114, SelecteImage.class));
		PAGE_INFOS.add(new PageInfo(1280113, ReplayCircleNote.class));
		PAGE_INFOS.add(new PageInfo(1280151, R.string.页面_我的_我的_我的收藏页面, CollectThread.class));
		PAGE_INFOS.add(new PageInfo(1280210, DefaultThreadPage.class));
		PAGE_INFOS.add(new PageInfo(1280211, DefaultReplayPage.class));
		PAGE_INFOS.add(new PageInfo(1280212, DefaultOpusPage.class));
		PAGE_INFOS.add(new PageInfo(1280270, ModifyCircleName.class));
		PAGE_INFOS.add(new PageInfo(1280272, R.string.页面_圈子_选择圈子类型页面, SelectCircleTag.class));
		PAGE_INFOS.add(new PageInfo(1280062, R.string.页面_关心_关心页面, FriendPage1.class));
		PAGE_INFOS.add(new PageInfo(1280065, R.string.页面_我的_Ta的作品or我的作品页面, SomeoneOpusPage.class));
		// 12801851 is the value of PULISH_SHOW_PAGE_ID, kept apart from 1280185 on the next line.
		// That id is PULISH_SHOW_PAGE_V2_ID and maps to PulishShowPageV2.
		PAGE_INFOS.add(new PageInfo(12801851, R.string.页面_秀发布_秀发布页面, PulishShowPage.class));
		PAGE_INFOS.add(new PageInfo(1280185, R.string.页面_秀发布_秀发布页面, PulishShowPageV2.class));
		PAGE_INFOS.add(new PageInfo(1280186, R.string.页面_秀发布_编辑图片页面, OpusImageClipPage.class));
		// OpusImageClipPage and OpusImageClipPageNew share one title resource but have separate
		// ids, 1280186 and 1280310.
		PAGE_INFOS.add(new PageInfo(1280310, R.string.页面_秀发布_编辑图片页面, OpusImageClipPageNew.class));
		PAGE_INFOS.add(new PageInfo(1280213, R.string.页面_话题主页_话题主页页面, OpusTopicPageV172.class));
		PAGE_INFOS.add(new PageInfo(1280087, R.string.页面_圈子_选择圈子类型页面, CircleEstablishChooseTagPage.class));
		PAGE_INFOS.add(new PageInfo(1280000006, EditDescriPage.class));
		PAGE_INFOS.add(new PageInfo(1280000007, CheckMemberSnsPage.class));
		PAGE_INFOS.add(new PageInfo(1280000008, R.string.页面_聊天_聊天_圈消息页面, EditCircleMssagePage.class));
		PAGE_INFOS.add(new PageInfo(1280000011, R.string.页面_我的_设置_我的_设置_首页设置页面, SetIndexPage.class));
		PAGE_INFOS.add(new PageInfo(1280000010, CircleChatManager.class));
		PAGE_INFOS.add(new PageInfo(1280000012, ReqJionCircleChat.class));
		PAGE_INFOS.add(new PageInfo(1280000014, SearchUser.class));
		
		//我的相关页面
		PAGE_INFOS.add(new PageInfo(MY_PAGE_ID, R.string.页面_我的_我的页面, MyPage.class));
		PAGE_INFOS.add(new PageInfo(SOMEONE_PAGE_ID, R.string.页面_个人空间_个人空间页面, SomeOnePage.class));
		PAGE_INFOS.add(new PageInfo(SAY_HELLO_PAGE_SIMPLE_ID, SayHelloPageSimple.class));
		PAGE_INFOS.add(new PageInfo(MEET_PAGE_V120_ID, R.string.页面_遇见_遇见页面, MeetPageV120.class));
		PAGE_INFOS.add(new PageInfo(EDIT_USER_INFO_PAGE2_ID, R.string.页面_我的_我的_个人资料页面, EditUserInfoPage2.class));
		PAGE_INFOS.add(new PageInfo(CHAT_LIST_PAGE_ID, R.string.页面_聊天_聊天页面, ChatListPageNew.class));
		PAGE_INFOS.add(new PageInfo(CARE_FRIEND_LIST_PAGE_ID, R.string.页面_我的_我的_关注页面, CareFriendListPage.class));
		PAGE_INFOS.add(new PageInfo(FANS_LIST_PAGE_ID, R.string.页面_我的_我的_粉丝页面, FansListPage.class));
		PAGE_INFOS.add(new PageInfo(CHANGED_PASSWORD_PAGE_ID, R.string.页面_注册登录_注册登录_登录_密码重置页面, ChangedPasswordPage.class));
		PAGE_INFOS.add(new PageInfo(VISITORS_LIST_PAGE_ID, R.string.页面_关心_关心_访客页面, VisitorsListPage.class));
		PAGE_INFOS.add(new PageInfo(EDIT_SIGN_PAGE_ID, EditSignPage.class));
		PAGE_INFOS.add(new PageInfo(MY_CC_LEVEL_PAGE_ID, MyCCLevelPage.class));
		PAGE_INFOS.add(new PageInfo(SETTTING_PAGE_ID, R.string.页面_我的_我的_设置页面, SettingPage.class));
		PAGE_INFOS.add(new PageInfo(CC_COIN_EXPLAIN_PAGE_ID, CCCoinExplainPage.class));
		PAGE_INFOS.add(new PageInfo(NUMBER_PASSWORD_PAGE_ID, R.string.页面_我的_设置_我的_设置_账号和密码页面, NumberAndPasswordPage.class));
		// BindMobilePage is listed under 1280164 and then 1280221. A BindMobilePage whose view id
		// is unset therefore maps back to 1280164 in getPageId, because that row comes first.
		PAGE_INFOS.add(new PageInfo(BIND_MOBILE_PAGE_ID, BindMobilePage.class));
		PAGE_INFOS.add(new PageInfo(pageid_bind_mobile_page2, BindMobilePage.class));
		// These two rows appear again in the registration block below with the same id, title and
		// class, so lookups give the same result whichever copy matches.
		PAGE_INFOS.add(new PageInfo(pageid_registerinformationage, R.string.页面_注册登录_注册登录_注册_完善信息页面, RegisterInformationPage.class));
		PAGE_INFOS.add(new PageInfo(pageid_choosemytagpage, R.string.页面_注册登录_注册登录_注册_选择标签页面, ChooseMyTagPageV160.class));
		PAGE_INFOS.add(new PageInfo(PRIVACY_MANAGER_PAGE_ID, PrivacyManagerPage.class));
		PAGE_INFOS.add(new PageInfo(BLACKLIST_PAGE_ID, BlacklistPage.class));
		PAGE_INFOS.add(new PageInfo(MY_CIRCLE_PAGE_V2_ID, R.string.页面_我的_Ta的圈子or我的圈子页面, MyCirclePageV2.class));
		
		//注册相关页面
		PAGE_INFOS.add(new PageInfo(INTRO_PAGE_ID, R.string.页面_注册登录_注册登录页面, IntroPageNew.class));
		PAGE_INFOS.add(new PageInfo(LOGIN_PAGE_ID_3, R.string.页面_注册登录_注册登录_登录页面, LoginPageV161.class));
		PAGE_INFOS.add(new PageInfo(REGISTER_PAGE_ID, R.string.页面_注册登录_注册登录_注册页面, RegisterPage.class));
		PAGE_INFOS.add(new PageInfo(pageid_registerinformationage, R.string.页面_注册登录_注册登录_注册_完善信息页面, RegisterInformationPage.class));
		PAGE_INFOS.add(new PageInfo(pageid_choosemytagpage, R.string.页面_注册登录_注册登录_注册_选择标签页面, ChooseMyTagPageV160.class));
		PAGE_INFOS.add(new PageInfo(RESET_PASSWORD_PAGE_ID, R.string.页面_注册登录_注册登录_登录_密码重置页面, ResetPasswordPage.class));
		PAGE_INFOS.add(new PageInfo(COMMENT_PAGE_ID, R.string.页面_秀_秀详情页面, CommentPage.class));
		PAGE_INFOS.add(new PageInfo(meet_morebtn_id, InterestingFriendPage.class));
		PAGE_INFOS.add(new PageInfo(pageid_gettagpage, GetOneTagPage.class));
		PAGE_INFOS.add(new PageInfo(pageid_managetagpage, ManageTagPage.class));
		// ManageTagPage here and MyTagPage on the next two rows each have two ids. Reverse lookup
		// by class returns the first one: 1280240 or 1280238.
		PAGE_INFOS.add(new PageInfo(pageid_managetagpage2, ManageTagPage.class));
		PAGE_INFOS.add(new PageInfo(pageid_mytagpage, MyTagPage.class));
		PAGE_INFOS.add(new PageInfo(pageid_mytagpage2, MyTagPage.class));
		PAGE_INFOS.add(new PageInfo(pageid_nearpage, NearPage.class));
		PAGE_INFOS.add(new PageInfo(pageid_cupidmatchpage, CupidMatchPage.class));
		PAGE_INFOS.add(new PageInfo(CIRCLE_NOTICE_PAGE_ID, R.string.页面_关心_关系_圈动态页面, CircleNotice.class));
		PAGE_INFOS.add(new PageInfo(SHOW_NOTICE_PAGE_ID, R.string.页面_关心_关系_秀动态页面, ShowNotice.class));
		PAGE_INFOS.add(new PageInfo(LIKE_PAGE_ID, LikePage.class));
		PAGE_INFOS.add(new PageInfo(sharemore, ShareMorePage.class));
		PAGE_INFOS.add(new PageInfo(search_page_id, SearchPage.class));
		PAGE_INFOS.add(new PageInfo(search_tag_page_id, SearchTag.class));
		PAGE_INFOS.add(new PageInfo(search_user_page_id, SearchUserInfo.class));
		PAGE_INFOS.add(new PageInfo(search_quan_page_id, SearchQuanInfo.class));
		PAGE_INFOS.add(new PageInfo(search_thread_page_id, SearchThread.class));
		PAGE_INFOS.add(new PageInfo(near_more_top, NearTopMorePage.class));
		PAGE_INFOS.add(new PageInfo(near_more_item, NearItemMorePage.class));
		PAGE_INFOS.add(new PageInfo(tag_more_item, TagItemMorePage.class));
		PAGE_INFOS.add(new PageInfo(MY_THREAD_PAGE_ID, R.string.页面_我的_我的_我的发言页面, MyThread.class));
		PAGE_INFOS.add(new PageInfo(ALL_HOT_THREAD_PAGE_ID, R.string.页面_圈子_圈子_精选帖页面, AllHotThreadPage.class));
		PAGE_INFOS.add(new PageInfo(SHARE_FROM_FRIEND_SHOW, ShareFromFriendShow.class));
		PAGE_INFOS.add(new PageInfo(SHARE_FROM_CIRCLE_MEMBER, ShareFromCircleMember.class));
		PAGE_INFOS.add(new PageInfo(SEARCH_NEAR_PAGE_ID, R.string.页面_秀发布_地理位置添加页面, SearchNearPage.class));
		PAGE_INFOS.add(new PageInfo(SEARCH_KEYWORD_PAGE_ID, SearchKeyWordPage.class));
		//系统消息
		PAGE_INFOS.add(new PageInfo(SYSTEM_MSG_PAGE_ID, R.string.页面_聊天_聊天_系统消息页面, EditSystemMsgPage.class));
		// EditSystemMsgPage serves both SYSTEM_MSG_PAGE_ID (1280129) and EDIT_SYSTEM_MSG_PAGE_ID
		// (1280000013) with the same title, so getTitleResId gives the same value for either.
		PAGE_INFOS.add(new PageInfo(EDIT_SYSTEM_MSG_PAGE_ID, R.string.页面_聊天_聊天_系统消息页面, EditSystemMsgPage.class));
		PAGE_INFOS.add(new PageInfo(ABOUT_PAGE_ID_2, AboutPage2.class));
		PAGE_INFOS.add(new PageInfo(CHAT_PAGE_ID, R.string.页面_聊天_聊天_聊天窗口页面, ChatPage.class));
		PAGE_INFOS.add(new PageInfo(CIRCLE_CHAT_PAGE_ID, CircleChatPage.class));
		PAGE_INFOS.add(new PageInfo(pageid_cupidmatchlistpage, CupidMatchListPage.class));
		PAGE_INFOS.add(new PageInfo(likecupidmatchlist, R.string.页面_关心_关心_丘比特页面, MatchLikeListPage.class));
		PAGE_INFOS.add(new PageInfo(character_page_free_id, CharacterPage.class));
		// CharacterPage is listed under 1280242 and 1280243. Only the view id set by resolvePage
		// tells the two apart later.
		PAGE_INFOS.add(new PageInfo(character_page_pay_id, CharacterPage.class));
		// pageid_choosemytagpage2 holds 1280327, the same value as pageid_choosemytagpage, so this
		// is a third row for that id with the same class and title.
		PAGE_INFOS.add(new PageInfo(pageid_choosemytagpage2, R.string.页面_注册登录_注册登录_注册_选择标签页面, ChooseMyTagPageV160.class));
		PAGE_INFOS.add(new PageInfo(LOGIN_PAGE_SHARE_ID_9, R.string.页面_注册登录_注册登录_登录页面, LoginPageV161ForShare.class));
		PAGE_INFOS.add(new PageInfo(firstpage, SPage.class));
		PAGE_INFOS.add(new PageInfo(CUT_VIDEO_PAGE_ID, R.string.页面_秀发布_编辑视频页面, CutVideoPage.class));
		PAGE_INFOS.add(new PageInfo(PUBLISH_ENTRY_PAGE_V2_ID, R.string.页面_秀发布_相册_相机选择页面, PublishEntryPageV2.class));
		PAGE_INFOS.add(new PageInfo(addtopicpageid, R.string.页面_添加话题_添加话题页面, AddTopicpage.class));
		PAGE_INFOS.add(new PageInfo(SEARCH_TOPIC_PAGE_ID, SearchTopicPage.class));
		PAGE_INFOS.add(new PageInfo(meetmorepage, R.string.页面_遇见_遇见_更多页面, MeetMorepage.class));
		PAGE_INFOS.add(new PageInfo(SAY_HELLO_LIST_PAGE_ID, R.string.页面_聊天_聊天_打招呼页面, SayHelloListPage.class));
		PAGE_INFOS.add(new PageInfo(MPHOTOPICK_PAGE_ID, R.string.页面_秀发布_相册选图页面, MPhotoPickerPage.class));
		PAGE_INFOS.add(new PageInfo(communitysearchuserid, R.string.页面_遇见_遇见_搜索用户页面, CommunitySearchUserInfo.class));
		PAGE_INFOS.add(new PageInfo(activitynewestid, R.string.页面_活动详情页面_活动详情_最新页面, ActivityNewlyPage.class));
		PAGE_INFOS.add(new PageInfo(topicnewpageid, R.string.页面_话题主页_话题主页_最新页面, OpusTopicNewPage.class));
		PAGE_INFOS.add(new PageInfo(activithothid, R.string.活动_活动页面_精选页面, ActivityHotPage.class));
	}
	
	/**
	 * LOGIN_PAGE_ID_3 evaluates to 1280003 and REGISTER_PAGE_ID to 1280004. Callers pass constants
	 * like these to createPage.
	 */
	public static final int LOGIN_PAGE_ID_3 = ( 1280 * 1000 ) + 3;							//登陆页
	public static final int REGISTER_PAGE_ID = ( 1280 * 1000 ) + 4;				//注册页
	public static final int LOGIN_PAGE_SHARE_ID_9 = 1280000009; 						//一键分享登陆页面
	public static final int SEARCH_NEAR_PAGE_ID = 1280010001;							//发表添加位置页
	public static final int SEARCH_KEYWORD_PAGE_ID = 1280010002;						//发表搜索位置添加页
	public static final int CUT_VIDEO_PAGE_ID = 1280010003; 																//编辑视频页
	public static final int PUBLISH_ENTRY_PAGE_V2_ID = 1280010004; 												//选择发布页
	public static final int SEARCH_TOPIC_PAGE_ID = 1280010005;
	public static final int INTRO_PAGE_ID = 1280 * 1000 + 192;				//引导页
	public static final int PAGE_ID_1280190 = 1280190;
	/**
	 * 1280097 matches the CircleMember row in the constructor, which has no title resource.
	 */
	public static final int CIRCLE_MEMBER_PAGE_ID = 1280097; 							//圈子成员页
	public static final int CHAT_LIST_PAGE_ID = 1280191; 							//聊天列表页
	public static final int MEET_PAGE_V120_ID = 1280020;									//遇见页
	public static final int ALL_CIRCLE_V120_ID = 1280312; 								//全部圈子
	public static final int CIRCLE_PAGE_V120_ID = 1280084; 								//圈子页一级页面
	public static final int CIRCLE_ESTABLISH_V120_ID = 1280085; 							//创建圈子页面
	public static final int CIRCLE_MEMBER_V150_ID = 1282016; 							//圈子成员页面
	public static final int CIRCLE_MEMBER_SEARCH_PAGE_ID = 1282018; 					//圈子成员查找页面
	public static final int RICH_TEXT_PAGE_V7_ID = 1280092; 								//帖子发布页面
	public static final int CIRCLE_INFO_THREAD_LIST_V170_ID = 1280091; 					//圈子主页
	public static final int ACTIVITY_INFO_PAGE172_ID = 1280336;								//活动详情页
	public static final int ACTIVITY_DETAIL_INFO_WEB_PAGE172_ID = 1280339;					//活动详情，最深层的活动详情页
	public static final int THREAD_DETAIL_INFO_PAGE_ID = 1280105; 						//帖子详情页
	public static final int MY_CIRCLE_PAGE_V2_ID = 1280274;									//我的我Ta的我的圈子
	public static final int SELECTE_IMAGE_PAGE_ID = 1280114; 							//选图页面
	public static final int REPLAY_CIRCLE_NOTE_PAGE_ID = 1280113;						//回复圈消息页面
	public static final int CHECK_CIRCLE_MEMBER_PAGE_ID = 1280000001;					//查看圈子成员页
	public static final int MOVE_HOT_THREAD_ITEM_PAGE_ID = 1280000002;					//精选贴移动到
	public static final int MY_THREAD_PAGE_ID = 1280153;										//我的发言页
	public static final int COLLECT_THREAD_PAGE_ID = 1280151;															//我的收藏
	
	public static final int CIRCLE_MANAGER_PAGE_ID = 1280275;
	public static final int CIRCLE_INFOMATION_PAGE_ID = 1280266;		//圈子信息页
	public static final int MODIFY_CIRCLE_PAGE_ID = 1280269;	//修改圈子信息页
	public static final int CIRCLE_NOTICE_PAGE_ID = 1280245;	//圈动态
	public static final int SHOW_NOTICE_PAGE_ID = 1280244;		//秀动态
	public static final int MESSAGE_NOTICE_PAGE_ID = 1280307;	//消息提醒
	//圈子信息管理
	public static final int MODIFY_CIRCLE_NAME_PAGE_ID = 1280270; //修改圈名页
	public static final int SELECT_CIRCLE_TAG_PAGE_ID = 1280272;  //圈类型选择页
	public static final int EDIT_DESCRI_PAGE_ID = 1280000006;		//圈描述等相关内容编辑页
	public static final int CHECK_MEMBER_SNS_PAGE_ID = 1280000007;	//查看成员私屏信息
	public static final int EDIT_CIRCLE_MESSAGE_PAGE_ID = 1280000008;			//圈消息页
	
	public static final int SOMEONE_OPUS_PAGE_ID = 1280065; 								//我的作品页面
	public static final int SET_INDEX_PAGE_ID = 1280000011; 								//首页面设置页
	public static final int CIRCLE_CHAT_MANAGER_ID = 1280000010; 								//圈聊管理页
	public static final int REQ_JOIN_CIRCLE_CHAT_PAGE_ID = 1280000012; 								//申请加入圈聊页
	public static final int EDIT_SYSTEM_MSG_PAGE_ID = 1280000013; 								//系统消息页面
	public static final int SEARCH_USER_PAGE_ID = 1280000014; 								//搜索用户页面
	
	public static final int pageid_bind_mobile_page2 = 1280221;//绑定手机号页面
	public static final int PULISH_SHOW_PAGE_ID = 12801851;	//发布秀页面									
	public static final int FRIEND_PAGE1_ID = 1280062;					//关心页面			
	
	public static final int WELCOME_PAGE_ID = 1280189;
	public static final int PULISH_SHOW_PAGE_V2_ID = 1280185;
	public static final int OPUS_IMAGE_CLIP_PAGE_ID = 1280186;
	public static final int OPUS_IMAGE_CLIP_PAGE_NEW_ID = 1280310;
	public static final int OPUS_TOPIC_PAGE_V172_ID = 1280213;
	public static final int CIRCLE_ESTABLISH_CHOOSE_TAG_PAGE_ID = 1280087;
	public static final int DEFAULT_THREAD_PAGE_ID = 1280210;
	public static final int DEFAULT_REPLAY_PAGE_ID = 1280211;
	public static final int DEFAULT_OPUS_PAGE_ID = 1280212;
	public static final int ALL_HOT_THREAD_PAGE_ID = 1280306;
	
	public static final int MY_PAGE_ID = 1280137;
	public static final int SOMEONE_PAGE_ID = 1280175;
	public static final int SAY_HELLO_PAGE_SIMPLE_ID = 1280195;
	public static final int EDIT_USER_INFO_PAGE2_ID = 1280138;
	public static final int CARE_FRIEND_LIST_PAGE_ID = 1280140;
	public static final int FANS_LIST_PAGE_ID = 1280143;
	public static final int CHANGED_PASSWORD_PAGE_ID = 1280161;
	public static final int VISITORS_LIST_PAGE_ID = 1280146;
	public static final int EDIT_SIGN_PAGE_ID = 1280199;
	public static final int MY_CC_LEVEL_PAGE_ID = 1280154;
	public static final int SETTTING_PAGE_ID = 1280158;
	public static final int CC_COIN_EXPLAIN_PAGE_ID = 72;
	public static final int NUMBER_PASSWORD_PAGE_ID = 1280160;
	public static final int BIND_MOBILE_PAGE_ID = 1280164;
	public static final int pageid_registerinformationage = 1280334;
	public static final int pageid_choosemytagpage = 1280327;
	/**
	 * These carry the same values as pageid_registerinformationage (1280334) and
	 * pageid_choosemytagpage (1280327), so they resolve to the same table rows.
	 */
	public static final int pageid_registerinformationage2 = 1280334;
	public static final int pageid_choosemytagpage2 = 1280327;
	public static final int pageid_choosemytagpage3 = 1280327;
	public static final int PRIVACY_MANAGER_PAGE_ID = 1280308;
	public static final int BLACKLIST_PAGE_ID = 1280247;
	public static final int RESET_PASSWORD_PAGE_ID = 1280014;
	
	public static final int COMMENT_PAGE_ID = 1280073;
	public static final int meet_morebtn_id = 1280026;
	public static final int pageid_gettagpage = 1280053;
	public static final int pageid_managetagpage = 1280240;
	public static final int pageid_managetagpage2 = 1280241;
	public static final int pageid_mytagpage = 1280238;
	public static final int pageid_mytagpage2 = 1280239;
	public static final int pageid_nearpage = 1280025;
	public static final int pageid_cupidmatchpage = 1280024;
	public static final int LIKE_PAGE_ID = 1280311;
	public static final int sharemore = 1280187;
	public static final int search_page_id = 1280027;
	public static final int search_tag_page_id = 1280200;
	public static final int search_user_page_id = 1280201;
	public static final int search_quan_page_id = 1280202;
	public static final int search_thread_page_id = 1280203;
	public static final int near_more_top = 1280204;
	public static final int near_more_item = 1280205;
	public static final int tag_more_item = 1280206;
	public static final int SHARE_FROM_FRIEND_SHOW = 1280207;
	public static final int SHARE_FROM_CIRCLE_MEMBER = 1280208;
	
	public static final int SYSTEM_MSG_PAGE_ID = 1280129;
	public static final int ABOUT_PAGE_ID_2 = 1280168;
	public static final int CHAT_PAGE_ID = 1280127;
	public static final int CIRCLE_CHAT_PAGE_ID = 1280314;
	public static final int pageid_cupidmatchlistpage = 1280214;
	/**
	 * 128021410 is its own nine-digit id, separate from pageid_cupidmatchlistpage (1280214) even
	 * though it starts with the same digits.
	 */
	public static final int likecupidmatchlist = 128021410;
	public static final int character_page_free_id = 1280242;
	public static final int character_page_pay_id = 1280243;
	public static final int firstpage = 128313;
	public static final int addtopicpageid = 128248;
	public static final int meetmorepage = 128249;
	public static final int SAY_HELLO_LIST_PAGE_ID = 128250;
	/**
	 * These ten-digit ids still fit in an int, whose maximum is 2147483647.
	 */
	public static final int MPHOTOPICK_PAGE_ID = 1280021111;
	public static final int communitysearchuserid = 1280021112;
	public static final int activitynewestid = 1280021113;
	public static final int topicnewpageid = 1280021114;
	public static final int activithothid = 1280021115;
	
	/**
	 * None of these four ids has a row in the built-in table. resolvePage can return a page for
	 * them only through loadModule, the placeholder path, or a row added by registerPage;
	 * otherwise it returns null.
	 */
	public static final int PAGE_ID_1280023 = 1280023;
	public static final int PAGE_ID_1280209 = 1280209;
	public static final int PAGE_ID_1280070 = 1280070;
	public static final int PAGE_ID_33 = 33;
	
	/**
	 * Placeholder shown while a page module is downloaded; calls made meanwhile are
	 * queued and replayed on the real page once it is loaded.
	 */
	private class VirtualPage extends BasePage
	{
		/**
		 * The real page once it has loaded. While it is null, callMethod queues calls instead of
		 * forwarding them.
		 */
		private IPage page = null;
		/**
		 * Loading and failure indicator. showPage removes it from the view tree when it shows the
		 * real page.
		 */
		private StatusTips statusTips = null;
		/**
		 * Calls received before the real page exists, kept in arrival order with their argument
		 * arrays. showPage replays them and then clears the list.
		 */
		private ArrayList<Pair<String, Object[]>> pendingCalls = new ArrayList<Pair<String, Object[]>>();
		/**
		 * -1 means no id has been set yet. Until setPid supplies one, loadPage only shows the
		 * loading state.
		 */
		private int pageId = -1;
		
		/**
		 * Shows the loading indicator at once. No download starts until setPid is called.
		 */
		public VirtualPage(Context context)
		{
			super(context);
			
			initViews();
		}
		
		private void initViews()
		{
			// Centres a StatusTips over the app background colour. Its retry listener reruns
			// loadPage with the stored pageId, so a failed download can be retried without
			// building a new placeholder.
			setBackgroundColor(getResources().getColor(R.color.app_bg_color));
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			statusTips = new StatusTips(getContext());
			this.addView(statusTips, params);
			statusTips.showLoading();
			statusTips.setOnRetryListener(new StatusTips.OnRetryListener(){
				@Override
				public void onRetry()
				{
					// This resolves to VirtualPage's own no-argument loadPage. An inner class
					// method of that name hides the static loadPage of the outer class.
					loadPage();
				}
				
			});
		}
		
		/**
		 * Must be called after construction for anything to load; resolvePage calls it right after
		 * creating the placeholder. Calling it again starts a new download for the new id.
		 */
		public void setPid(int pid)
		{
			pageId = pid;
			
			loadPage();
		}
		
		private void loadPage()
		{
			// Resets the indicator to loading before each attempt, which also replaces a failure
			// state left by an earlier attempt.
			statusTips.showLoading();
			if(pageId != -1)
			{
				// The listener only reports success or failure. On success, loadModule is asked
				// again for the same id, and a null result is handled by showPage the same way as
				// a failed download.
				downloadModule(pageId, getContext(), new OnDownloadListener(){
					
					@Override
					public void onDownloaded(boolean success)
					{
						if(success)
						{
							IPage p = (IPage)loadModule(pageId, getContext());
							showPage(p);
						}
						else
						{
							showPage(null);
						}
					}
				});
			}
		}
		
		/**
		 * A non-null page replaces everything in this view, including the status indicator, fills
		 * the parent, and receives the queued calls. A null page leaves the queue intact and shows
		 * the failure state, so a later successful retry still delivers those calls.
		 */
		private void showPage(IPage p)
		{
			page = p;			
			
			if(page != null)
			{
				this.removeAllViews();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				addView((View)page, params);
				
				// Replayed in the order they were queued. Their return values are dropped, because
				// each original caller already received null.
				for(int i = 0; i < pendingCalls.size(); i++)
				{
					Pair<String, Object[]> pair = pendingCalls.get(i);
					page.callMethod(pair.first, pair.second);
				}
				pendingCalls.clear();
			}
			else
			{
				statusTips.showFail();
			}
		}
		
		/**
		 * Forwards to the real page once it exists and returns its result. Before that, the call
		 * is queued and null is returned, so a caller gets no real result from a page that is
		 * still downloading.
		 */
		@Override
		public Object callMethod(String methodName, Object... params)
		{
			Object ret = null;
			
			if(page != null)
			{
				ret = page.callMethod(methodName, params);
			}
			else
			{
				pendingCalls.add(new Pair<String, Object[]>(methodName, params));
			}
			
			return ret;
		}
	}
	
	/**
	 * Returns null when all three sources fail. For example, an id with no module, no
	 * force-updatable jar entry and no table row yields null.
	 */
	private IPage resolvePage(int pageId, Context context)
	{
		IPage page = (IPage)loadModule(pageId, context);
		
		if(page == null)
		{
			// A placeholder is made only when findJarInfo has an entry for this id with
			// canForceUpdate set. Otherwise the built-in table is tried next.
			JarInfo info = findJarInfo(pageId);
			if(info != null && info.canForceUpdate)
			{
				VirtualPage virtualPage = new VirtualPage(context);
				virtualPage.setPid(pageId);
				page = virtualPage;
			}
		}
		
		if(page == null)
		{
			Class<?> cls = null;
			for(PageInfo pi : PAGE_INFOS)
			{
				// The loop never breaks, so the last row with this id wins. A class added by
				// registerPage after the loader exists therefore replaces the built-in class for
				// that id. One added before getInstance does not, because the constructor's rows
				// are appended after it.
				cls = pageId == pi.pageId ? pi.pageClass : cls;
			}
			if(cls != null)
			{
				try
				{
					// createModule throws when the class has no public constructor taking a
					// Context, or when that constructor fails. The exception is printed and page
					// stays null.
					page = (IPage)createModule(cls, context);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Storing the id as the view id lets getPageId read it back without scanning the table.
		// This cast, like the one in getPageId, requires every page object to be a View.
		if(page != null)
		{
			((View)page).setId(pageId);
		}
		
		return page;
	}	
	
	/**
	 * Instantiates the class through its public one-argument Context constructor using reflection.
	 * getConstructor throws NoSuchMethodException when no such constructor exists, and newInstance
	 * wraps an exception thrown by the constructor in InvocationTargetException. Both propagate to
	 * the caller.
	 */
	@Override
	public IModule createModule(Class<?> cls, Context context) throws Exception
	{
		Constructor<?> con = cls.getConstructor(new Class[] { Context.class });
		
		IModule p = null;
		if(con != null)
		{
			p = (IModule)con.newInstance(new Object[] { context });
		}
		
		return p;
	}
	
	/**
	 * Appends a row with title 0 and can run before getInstance because the list is static.
	 * Whether it overrides a built-in class for the same id depends on the call order described in
	 * resolvePage. getPageId and getTitleResId, which match by class, still prefer the earliest
	 * row.
	 */
	public static void registerPage(int pageId,Class<?> pageClass)
	{
		PAGE_INFOS.add(new PageInfo(pageId, pageClass));
	}
	
	/**
	 * Prefers the id that resolvePage set on the view. -1, the View value for no id, means the
	 * page was made some other way; in that case the first row whose class exactly equals the
	 * page's class supplies the id. A subclass of a registered class does not match. Returns -1
	 * for a null page or an unmatched class.
	 */
	public static int getPageId(IPage page)
	{
		int pageId = -1;
		
		if(page != null)
		{
			pageId = ((View)page).getId();
			
			if(pageId == -1)
			{
				Class<?> cls = page.getClass();
				for(PageInfo pi : PAGE_INFOS)
				{
					if(pi.pageClass.equals(cls))
					{
						pageId = pi.pageId;
						break;
					}
				}
			}
		}
		
		return pageId;
	}
	
	/**
	 * Matches by class only and ignores the view id, so a class listed under several ids always
	 * gets the title of its first row. Returns -1 for null or an unmatched class such as
	 * VirtualPage, and 0 for rows made without a title.
	 */
	public static int getTitleResId(IPage page)
	{
		int resId = -1;
		
		if(page != null)
		{
			Class<?> cls = page.getClass();
			for(PageInfo pi : PAGE_INFOS)
			{
				if(pi.pageClass.equals(cls))
				{
					resId = pi.titleResId;
					break;
				}
			}
		}
		
		return resId;
	}
	
	/** The pages' other name for createPage. */
	public static IPage loadPage(int pageId, Context context)
	{
		return createPage(pageId, context);
	}

	/**
	 * Goes through getInstance, so the first page request is what creates the loader and
	 * initialises it with this context.
	 */
	public static IPage createPage(int pageId, Context context)
	{
		return getInstance(context).resolvePage(pageId, context);
	}
	
	public static final String BRAND_MEIZU = "MEIZU";
	public static final String BRAND_OPPO = "OPPO";
	public static final String BRAND_SMARTISAN = "SMARTISAN";
	public static final String BRAND_LEECO = "LEECO";
	public static final String BRAND_VIVO = "VIVO";

}
